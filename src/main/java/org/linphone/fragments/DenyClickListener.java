package org.linphone.fragments;

import android.view.View;

import com.onecloud.onecloudmobile.R;

import org.linphone.core.Call;

/**
 * ZRTP dialog "deny": the two SAS halves did not match, so the call stays unverified and the lock
 * shows it as not secure.
 */
class DenyClickListener implements View.OnClickListener {
    final StatusFragment fragment;
    final Call call;

    DenyClickListener(StatusFragment fragment, Call call) {
        this.fragment = fragment;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        call.setAuthenticationTokenVerified(false);
        fragment.encryptionIcon.setImageResource(R.drawable.security_ko);
        fragment.zrtpDialog.dismiss();
    }
}
