/*
 * Handles the Cancel button of the delete-voicemail dialog without any action, so the dialog just
 * closes.
 */
package app.greeting;

import android.content.DialogInterface;

class DeleteCancelClickListener implements DialogInterface.OnClickListener {
    final DeleteClickListener holder;
    DeleteCancelClickListener(DeleteClickListener holder){
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {}
}
