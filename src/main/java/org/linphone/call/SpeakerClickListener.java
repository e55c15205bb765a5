/*
 * Click handler that toggles the speaker through CallActivity.toggleSpeaker; the clicked view is
 * ignored.
 */
package org.linphone.call;

import android.view.View;

class SpeakerClickListener implements View.OnClickListener {
    final CallActivity activity;

    SpeakerClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSpeaker();
    }
}
