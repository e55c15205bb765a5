/*
 * Background job for a forgot-login request. It checks the entered login through
 * DeviceLoginManager, posts the outcome to the UI thread as a ForgotLoginResultRunnable, and sends
 * params to the "email" "create" API only when the check succeeded.
 */
package com.lanralin.snapmobileandroid.login;

import android.app.ProgressDialog;
import android.content.Context;

import app.api.ApiManager;

class ForgotLoginRequestRunnable implements Runnable {
    final LoginActivity activity;
    final String login;
    final Context context;
    final ProgressDialog progressDialog;
    final String params;

    ForgotLoginRequestRunnable(LoginActivity loginActivity, String str, Context context, ProgressDialog progressDialog, String params) {
        this.activity = loginActivity;
        this.login = str;
        this.context = context;
        this.progressDialog = progressDialog;
        this.params = params;
    }

    @Override
    public void run() {
        boolean result = DeviceLoginManager.instance.login("1", "1", this.login, this.context);
        // The UI update is queued before the API call starts, so feedback can appear while the
        // email request is still running.
        activity.runOnUiThread(new ForgotLoginResultRunnable(this, result));
        if (result) {
            ApiManager.callApi("email", "create", params);
        }
    }
}
