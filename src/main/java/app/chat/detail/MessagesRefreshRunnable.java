/*
 * Drives the chat screen's periodic refresh. Each pass calls fragment.refreshMessages() unless the
 * static ChatMessageFragment.refreshTask is still pending or running. It then sleeps, and then
 * waits on fragment.lock for as long as fragment.paused is true.
 */
package app.chat.detail;

import android.os.AsyncTask;

import app.helpers.LogHelper;

/**
 * Polls for new messages every 10 seconds until fragment.getActivity() returns null. Its sleeps and waits
 * block the thread it runs on.
 */
class MessagesRefreshRunnable implements Runnable{

    final ChatMessageFragment fragment;

    MessagesRefreshRunnable(ChatMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        while (fragment.getActivity()!= null) {
            LogHelper.debug("ChatAndSMSDetailsFrag", "checking recentMEssagesTask");
            // A null or finished task lets a new refresh start. A pending or running one skips
            // this pass and leaves the refresh to the next one.
            if (ChatMessageFragment.refreshTask!= null && (ChatMessageFragment.refreshTask.getStatus() == AsyncTask.Status.RUNNING || ChatMessageFragment.refreshTask.getStatus() == AsyncTask.Status.PENDING)) {
                LogHelper.debug("ChatAndSMSDetailsFrag", "check failed. no call. refreshMessages.");
            } else {
                LogHelper.debug("ChatAndSMSDetailsFrag", "calling refreshMessages.");
                fragment.refreshMessages();
            }
            try {
                // An interrupt only ends the sleep early; it is logged and the loop carries on.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Block while the fragment is paused
            synchronized (fragment.lock) {
                // paused is checked again after each wakeup, so a spurious wakeup does not resume
                // the loop. Whatever clears paused must notify on fragment.lock, or this thread
                // stays parked.
                while (fragment.paused) {
                    try {
                        fragment.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
