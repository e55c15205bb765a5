/*
 * Dialog button listener holding a LoginActivity whose click handler takes no action, whichever
 * button index arrives.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    CancelClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
