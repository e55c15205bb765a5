/*
 * Focus handler that sets the host window's soft input mode so the keyboard stays visible when its
 * view gains focus; losing focus changes nothing.
 */
package org.linphone.call;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {
    final CallActivity activity;

    SoftInputFocusListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
