package org.linphone.fragments;

import android.view.View;

import org.linphone.core.Call;

/**
 * ZRTP dialog "accept": the SAS halves matched, so the token is marked verified and the lock
 * turns secure.
 */
class AcceptClickListener implements View.OnClickListener {
    final StatusFragment fragment;
    final Call call;

    AcceptClickListener(StatusFragment fragment, Call call) {
        this.fragment = fragment;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        call.setAuthenticationTokenVerified(true);
        fragment.updateEncryptionIcon(call);
        fragment.zrtpDialog.dismiss();
    }
}
