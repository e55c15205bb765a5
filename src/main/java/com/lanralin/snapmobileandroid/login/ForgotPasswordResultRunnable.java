package com.lanralin.snapmobileandroid.login;

import android.widget.Toast;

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

            if (!DeviceLoginManager.instance.supportsPsu()) {
                request.activity.onForgotRequestSent();
            } else {
                androidx.appcompat.app.l.a_2 builder = new androidx.appcompat.app.l.a_2(request.context);
                builder.b(R.string.forgot_password);
                builder.a(request.activity.getString(R.string.forgot_password_sent));
                builder.c(R.string.okay, new ForgotPasswordOkListener(this));
                request.activity.resultDialog = builder.a();
                request.activity.resultDialog.show();
            }
        } else {
            Toast.makeText(request.context, "Please enter a valid Host/ID", Toast.LENGTH_LONG).show();
        }
    }
}
