/*
 * Handles the OK button of the forgot-login result dialog. It reaches the activity through the
 * result runnable's request, switches back to the login fragment and sets the state to LOGIN.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

class ForgotLoginOkListener implements DialogInterface.OnClickListener {
    final ForgotLoginResultRunnable result;

    ForgotLoginOkListener(ForgotLoginResultRunnable runnable) {
        result = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LoginActivity activity = result.request.activity;
        activity.changeCurrentFragment(activity.loginFragment);
        result.request.activity.currentState = AssistantState.LOGIN;
    }
}
