/*
 * Cancel button of the forward voicemail dialog. It clears the contact search filter and refreshes
 * the voicemail screen; the dialog then closes as AlertDialog buttons do.
 */
package app.chat.detail;

import android.content.DialogInterface;

import app.calls.history.VoicemailFragment;
import app.greeting.SectionedContactAdapter;

class ClearFilterDialogListener implements DialogInterface.OnClickListener {
	final ForwardVoicemailClickListener owner;
	final SectionedContactAdapter adapter;

	ClearFilterDialogListener(ForwardVoicemailClickListener forwardVoicemailClickListener, SectionedContactAdapter contactAdapter) {
		owner = forwardVoicemailClickListener;
		adapter = contactAdapter;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// An empty query restores the full contact list for the next time the dialog opens.
		adapter.getFilter().filter("");
		VoicemailFragment.updateVisibility();
	}
}
