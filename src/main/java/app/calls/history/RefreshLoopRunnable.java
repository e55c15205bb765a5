/*
 * Runs as the background loop for the contacts fragment. On each pass it makes sure the
 * residential status is cached and starts a server contact load unless one is pending or running.
 * It also posts a sort of the server list to the UI thread.
 */
package app.calls.history;

import android.os.AsyncTask;

import app.calls.ResidentialStatus;
import app.calls.ServerContact;
import app.tabs.TabsFragment;

class RefreshLoopRunnable implements Runnable {
    final ContactsFragment owner;
    RefreshLoopRunnable(ContactsFragment owner) {
        this.owner = owner;
    }
    /**
     * Reloads server contacts about once a minute. Stops when the fragment's state returns to
     * START or owner.getActivity() returns null, and blocks while owner.paused is set.
     */
    public void run()  {
        while (ContactsFragment.state != TabsFragment.LoadState.START && owner.getActivity() != null) {
            if (ResidentialStatus.getInstance() == null) {
                new ResidentialStatus();
            }
            if (ResidentialStatus.getInstance().getCachedResidential() == null) {
                ResidentialStatus.getInstance().isResidential();
            }
            // A new load starts only when no task exists or the last one is FINISHED, so a slow
            // load never gets a second copy running beside it.
            if(ContactsFragment.loadTask == null || (ContactsFragment.loadTask.getStatus() != AsyncTask.Status.RUNNING && ContactsFragment.loadTask.getStatus() != AsyncTask.Status.PENDING)) {
                // Each pass reads the contacts again from the first page.
                ServerContact.resetPaging();
                ContactsFragment.loadTask = new ServerContact.ServerContactLoadTask().execute(null, ResidentialStatus.getInstance().getCachedResidential());
                android.app.Activity host = owner.getActivity();
                if (host != null) {
                    // Posted right after the task starts, so it sorts and redraws whatever the
                    // list holds at that moment.
                    host.runOnUiThread(new SortRefreshRunnable(this));
                }
            }
            try {
                // Sleeps 60000 ms. An interrupt only cuts the sleep short, and the loop goes on.
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Blocks for as long as the fragment is paused. The stop conditions are checked again
            // only after the sleep and any pause, so a stop can come up to a minute late.
            synchronized (owner.stateLock) {
                while (owner.paused) {
                    try {
                        owner.stateLock.wait();
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
