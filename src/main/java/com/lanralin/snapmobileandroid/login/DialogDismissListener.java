/*
 * Tells the LoginActivity, through setDialogShown(false), that no dialog is shown once a dialog
 * closes for any reason.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    DialogDismissListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.setDialogShown(false);
    }
}
