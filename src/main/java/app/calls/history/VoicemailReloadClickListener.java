/*
 * Forwards a click on the voicemail reload button to the fragment's reloadList.
 */
package app.calls.history;

import android.view.View;

class VoicemailReloadClickListener implements View.OnClickListener {

    final VoicemailFragment fragment;

    VoicemailReloadClickListener(VoicemailFragment voicemailFragment) {
        fragment = voicemailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.reloadList();
    }

}
