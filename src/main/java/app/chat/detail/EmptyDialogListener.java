/*
 * Placeholder for the forward dialog's positive button. After the dialog is shown,
 * ForwardVoicemailClickListener replaces the button's click handler, so this is never the real
 * action.
 */
package app.chat.detail;

import android.content.DialogInterface;

// These handle interactions with the Forward Voicemail dialog
class EmptyDialogListener implements DialogInterface.OnClickListener {
	final ForwardVoicemailClickListener owner;

	EmptyDialogListener(ForwardVoicemailClickListener forwardVoicemailClickListener) {
		owner = forwardVoicemailClickListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

	}
}
