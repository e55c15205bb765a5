package app.calls.history;

import android.view.View;

class ReloadClickListener2 implements View.OnClickListener {

    final VoicemailFragment fragment;

    ReloadClickListener2(VoicemailFragment voicemailFragment) {
        fragment = voicemailFragment;
    }

    @Override
    public void onClick(View v) {
        // Reloads the voicemail list from the fragment when clicked.
        fragment.reloadList();
    }

}
