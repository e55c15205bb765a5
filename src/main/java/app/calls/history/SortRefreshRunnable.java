/*
 * Sorts the shared server contact list by its natural order and tells the server adapter to
 * redraw. RefreshLoopRunnable posts it to the UI thread.
 */
package app.calls.history;

import java.util.Collections;

import app.calls.ServerContact;

class SortRefreshRunnable implements Runnable {
    final RefreshLoopRunnable owner;
    SortRefreshRunnable(RefreshLoopRunnable owner) {
        this.owner = owner;
    }
    public void run()  {
        Collections.sort(ServerContact.serverContacts);
        ContactsFragment.serverAdapter.notifyDataSetChanged();
    }
}
