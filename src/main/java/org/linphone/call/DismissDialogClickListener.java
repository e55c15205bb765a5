/*
 * Dialog button handler that dismisses the dialog it is attached to; the stored activity is not
 * read.
 */
package org.linphone.call;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final CallActivity activity;

    DismissDialogClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
