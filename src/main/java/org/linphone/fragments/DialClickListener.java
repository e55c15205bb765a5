/*
 * Dials the address field's current text through the LinphoneActivity instance's dial(), passing
 * the text unchanged, even when it is empty.
 */
package org.linphone.fragments;

import android.view.View;

import org.linphone.LinphoneActivity;

class DialClickListener implements View.OnClickListener {
    final DialerFragment dialerFragment;

    DialClickListener(DialerFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View v) {
        LinphoneActivity.getInstance().dial(dialerFragment.addressField.getText().toString());
    }
}
