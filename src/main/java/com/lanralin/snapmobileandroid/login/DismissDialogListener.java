/*
 * Dialog button listener that closes the dialog whose button was pressed, whatever button index is
 * passed in.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    DismissDialogListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
