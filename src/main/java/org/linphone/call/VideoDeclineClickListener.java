/*
 * Decline button of the accept-video dialog: it turns video off, clears videoDialogShown, and
 * dismisses videoDialog before setting it to null.
 */
package org.linphone.call;

import android.view.View;

class VideoDeclineClickListener implements View.OnClickListener {
    final CallActivity activity;

    VideoDeclineClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setVideoEnabled(false);
        activity.videoDialogShown = false;
        activity.videoDialog.dismiss();
        activity.videoDialog = null;
    }
}
