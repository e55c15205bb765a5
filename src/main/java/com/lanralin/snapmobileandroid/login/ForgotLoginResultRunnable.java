package com.lanralin.snapmobileandroid.login;

import android.widget.Toast;

import com.onecloud.onecloudmobile.R;

class ForgotLoginResultRunnable implements Runnable {
    final ForgotLoginRequestRunnable request;
    final boolean success;

    ForgotLoginResultRunnable(ForgotLoginRequestRunnable forgotLoginRequestRunnable, boolean result) {
        this.request = forgotLoginRequestRunnable;
        this.success = result;
    }

    @Override
    public void run() {
        request.progressDialog.dismiss();
        if (success) {

            if (!DeviceLoginManager.supportsPsu()) {
                request.activity.onForgotRequestSent();
            } else {
                androidx.appcompat.app.l.a_2 builder;
                builder = new androidx.appcompat.app.l.a_2(request.context);
                builder.b(R.string.request_sent);
                builder.a(request.activity.getString(R.string.forgot_login_sent));
                builder.c(R.string.okay, new ForgotLoginOkListener(this));
                request.activity.resultDialog = builder.a();
                request.activity.resultDialog.show();
            }
        } else {
            Toast.makeText(request.context, "Please enter a valid Host/ID", Toast.LENGTH_LONG).show();
        }
    }
}
