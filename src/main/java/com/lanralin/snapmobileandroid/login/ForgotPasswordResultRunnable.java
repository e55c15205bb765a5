/*
 * UI-thread follow-up to a forgot-password check. It closes the progress dialog, then on success
 * either calls onForgotRequestSent or shows a confirmation dialog; on failure it shows a toast.
 */
package com.lanralin.snapmobileandroid.login;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.onecloud.onecloudmobile.R;

class ForgotPasswordResultRunnable implements Runnable {
    final ForgotPasswordRequestRunnable request;
    final boolean success;

    ForgotPasswordResultRunnable(ForgotPasswordRequestRunnable request, boolean result) {
        this.request = request;
        success = result;
    }

    @Override
    public void run() {
        request.progressDialog.dismiss();
        if (success) {

            // With PSU support, the dialog is stored in resultDialog and its OK button leads back
            // to the login fragment through ForgotPasswordOkListener; otherwise the activity
            // handles what follows.
            if (!DeviceLoginManager.instance.supportsPsu()) {
                request.activity.onForgotRequestSent();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(request.context);
                builder.setTitle(R.string.forgot_password);
                builder.setMessage(request.activity.getString(R.string.forgot_password_sent));
                builder.setPositiveButton(R.string.okay, new ForgotPasswordOkListener(this));
                request.activity.resultDialog = builder.create();
                request.activity.resultDialog.show();
            }
        } else {
            Toast.makeText(request.context, "Please enter a valid Host/ID", Toast.LENGTH_LONG).show();
        }
    }
}
