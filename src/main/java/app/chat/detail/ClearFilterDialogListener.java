package app.chat.detail;

import android.content.DialogInterface;

import app.calls.history.VoicemailFragment;
import app.greeting.ContactAdapter2;

class ClearFilterDialogListener implements DialogInterface.OnClickListener {
	final ForwardVoicemailClickListener owner;
	final ContactAdapter2 adapter;

	ClearFilterDialogListener(ForwardVoicemailClickListener forwardVoicemailClickListener, ContactAdapter2 contactAdapter) {
		owner = forwardVoicemailClickListener;
		adapter = contactAdapter;
	}

	/**
	 * Cancel resets the contact filter so every entry shows again, and refreshes the voicemail
	 * list's visibility.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		adapter.getFilter().filter("");
		VoicemailFragment.updateVisibility();
	}
}
