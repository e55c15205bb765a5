/*
 * Dialog button listener whose click handler does nothing; it only keeps a reference to the
 * LoginActivity.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    NoOpClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
