/*
 * Deletes the displayed contact by sending a delete request to the server. It then removes the
 * contact from the shared list, re-sorts the list and refreshes its adapter.
 */
package app.chat.detail;

import app.calls.ServerContact;
import app.calls.history.ContactsFragment;

import java.util.Collections;

class ContactDeleter implements Runnable {
    final DeleteConfirmListener confirmListener;

    ContactDeleter(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        new ServerContact.ContactUpdateTask().execute("delete", confirmListener.detailView.contact, "notUpdating");

        ServerContact.serverContacts.remove(confirmListener.detailView.contact);
        Collections.sort(ServerContact.serverContacts);
        ContactsFragment.serverAdapter.notifyDataSetChanged();

        // The toast and back navigation are posted to the UI thread.
        confirmListener.detailView.getActivity().runOnUiThread(new ContactDeletedNotifier(this));
    }
}
