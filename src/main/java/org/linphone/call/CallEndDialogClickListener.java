package org.linphone.call;

import android.view.View;

class CallEndDialogClickListener implements View.OnClickListener {
    final CallActivity activity;

    CallEndDialogClickListener(CallActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps video off, then resets the shown flag and drops the dismissed dialog reference.
     */
    @Override
    public void onClick(View v) {
        activity.setVideoEnabled(false);
        activity.endCallDialogShown = false;
        activity.endCallDialog.dismiss();
        activity.endCallDialog = null;
    }
}
