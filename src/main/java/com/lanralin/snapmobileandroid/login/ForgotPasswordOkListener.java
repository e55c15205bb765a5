/*
 * OK-button handler for the forgot-password result dialog. It goes through the result runnable to
 * its request's activity, swaps in the login fragment and sets the state back to LOGIN.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class ForgotPasswordOkListener implements DialogInterface.OnClickListener {
    final ForgotPasswordResultRunnable result;

    ForgotPasswordOkListener(ForgotPasswordResultRunnable forgotPasswordResultRunnable) {
        this.result = forgotPasswordResultRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LoginActivity activity = this.result.request.activity;
        activity.changeCurrentFragment(activity.loginFragment);
        result.request.activity.currentState = AssistantState.LOGIN;
    }
}
