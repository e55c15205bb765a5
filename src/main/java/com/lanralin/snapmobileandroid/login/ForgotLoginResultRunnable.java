/*
 * Runs on the UI thread with the outcome of a forgot-login check. It closes the progress dialog,
 * then hands off to the activity, shows a confirmation dialog, or shows an error toast.
 */
package com.lanralin.snapmobileandroid.login;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.onecloud.onecloudmobile.R;

class ForgotLoginResultRunnable implements Runnable {
    final ForgotLoginRequestRunnable request;
    final boolean success;

    ForgotLoginResultRunnable(ForgotLoginRequestRunnable request, boolean result) {
        this.request = request;
        this.success = result;
    }

    @Override
    public void run() {
        request.progressDialog.dismiss();
        if (success) {

            // Without PSU support, the activity's onForgotRequestSent decides the next step. With
            // it, a dialog is kept in resultDialog, and its OK button returns to login through
            // ForgotLoginOkListener.
            if (!DeviceLoginManager.supportsPsu()) {
                request.activity.onForgotRequestSent();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(request.context);
                builder.setTitle(R.string.request_sent);
                builder.setMessage(request.activity.getString(R.string.forgot_login_sent));
                builder.setPositiveButton(R.string.okay, new ForgotLoginOkListener(this));
                request.activity.resultDialog = builder.create();
                request.activity.resultDialog.show();
            }
        } else {
            Toast.makeText(request.context, "Please enter a valid Host/ID", Toast.LENGTH_LONG).show();
        }
    }
}
