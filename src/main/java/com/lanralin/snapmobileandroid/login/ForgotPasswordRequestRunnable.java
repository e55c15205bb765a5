/*
 * Background job for a forgot-password request. DeviceLoginManager checks the entered login, the
 * outcome goes to the UI thread as a ForgotPasswordResultRunnable, and on success params are sent
 * to the "email" "create" API.
 */
package com.lanralin.snapmobileandroid.login;

import android.app.ProgressDialog;
import android.content.Context;

import app.api.ApiManager;

class ForgotPasswordRequestRunnable implements Runnable {
    final LoginActivity activity;
    final String login;
    final Context context;

    final ProgressDialog progressDialog;
    final String params;

    ForgotPasswordRequestRunnable(LoginActivity loginActivity, String str, Context context, ProgressDialog progressDialog, String params) {
        this.activity = loginActivity;
        this.login = str;
        this.context = context;
        this.progressDialog = progressDialog;
        this.params = params;
    }

    @Override
    public void run() {

        boolean result = DeviceLoginManager.instance.login("1", "1", login, context);
        // The result is posted before the email call begins, so the UI can react while that call
        // is still in progress.
        activity.runOnUiThread(new ForgotPasswordResultRunnable(this, result));
        if (result) {
            ApiManager.callApi("email", "create", params);
        }
    }
}
