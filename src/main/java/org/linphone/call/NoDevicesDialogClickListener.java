/*
 * OK-button handler of the dialog shown when no switchable device was found; it cancels that
 * dialog.
 */
package org.linphone.call;

import android.content.DialogInterface;

class NoDevicesDialogClickListener implements DialogInterface.OnClickListener {
    final ShowDevicesDialogTask parent;

    NoDevicesDialogClickListener(ShowDevicesDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
