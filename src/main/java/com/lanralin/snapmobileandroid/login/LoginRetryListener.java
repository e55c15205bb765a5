/*
 * Dialog button listener that calls the activity's onLoginSuccess whatever button index arrives,
 * continuing the same path a successful registration takes.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class LoginRetryListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginRetryListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onLoginSuccess();
    }
}
