/*
 * Negative-button handler of the device-switch dialog; it cancels the dialog and does not use its
 * parent task.
 */
package org.linphone.call;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final ShowDevicesDialogTask parent;

    CancelDialogClickListener(ShowDevicesDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
