package org.linphone.fragments;

import android.view.View;

import org.linphone.core.Call;

/**
 * A tap on the ZRTP lock opens the SAS dialog again.
 */
class EncryptionClickListener implements View.OnClickListener {
    final StatusFragment fragment;
    final Call call;

    EncryptionClickListener(StatusFragment fragment, Call call) {
        this.fragment = fragment;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        fragment.showZrtpDialog(call);
    }
}
