/*
 * A dialog click handler that holds the contact details fragment and does nothing when clicked.
 */
package app.chat.detail;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ContactDetailsFragment detailView;

    CancelDialogListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
