package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class ForgotPasswordOkListener implements DialogInterface.OnClickListener {
    final ForgotPasswordResultRunnable request;

    ForgotPasswordOkListener(ForgotPasswordResultRunnable forgotPasswordResultRunnable) {
        this.request = forgotPasswordResultRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LoginActivity e = this.request.request.activity;
        e.changeCurrentFragment(e.loginFragment);
        request.request.activity.currentState = AssistantState.LOGIN;
    }
}
