/*
 * Cancel button of the delete confirmation. It does nothing itself; the dialog closes on its own,
 * and nothing is deleted.
 */
package app.chat.detail;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final DeleteClickListener owner;

	DeleteCancelListener(DeleteClickListener deleteClickListener) {
		owner = deleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

	}
}
