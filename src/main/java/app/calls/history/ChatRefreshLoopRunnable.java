package app.calls.history;

import android.os.AsyncTask;

/**
 * Refreshes every 120000 ms (two minutes) for as long as owner.getActivity() is non-null, blocking while
 * paused.
 */
class ChatRefreshLoopRunnable implements Runnable {
    final ChatAndSmsFragment owner;
    ChatRefreshLoopRunnable(ChatAndSmsFragment owner) {
        this.owner = owner;
    }
    public void run() {
        while(owner.getActivity() != null) {
            //Start a refresh unless one is already pending or running.
            if(ChatAndSmsFragment.refreshTask==null || ChatAndSmsFragment.refreshTask.getStatus() !=AsyncTask.Status.RUNNING && ChatAndSmsFragment.refreshTask.getStatus() !=AsyncTask.Status.PENDING )
            {
                owner.refreshMessages();
            }

            try {
                Thread.sleep(120000);
            } catch (InterruptedException e) {
                // Interrupts are only logged, so they do not end the loop.
                e.printStackTrace();
            }
            synchronized(owner.pauseLock) {
                while (owner.paused) {
                    try {
                        owner.pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
