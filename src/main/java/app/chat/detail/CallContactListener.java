package app.chat.detail;

import android.view.View;

import org.linphone.LinphoneActivity;

/**
 * Sends the shown voicemail's number and name to the hosting activity.
 */
class CallContactListener implements View.OnClickListener {
	final VoicemailDetailsFragment fragment;

	CallContactListener(VoicemailDetailsFragment voicemailDetailsFragment) {
		fragment = voicemailDetailsFragment;
	}

	@Override
	public void onClick(View view) {
		((LinphoneActivity) fragment.getActivity()).call(fragment.voicemail.number, fragment.voicemail.name);
	}
}
