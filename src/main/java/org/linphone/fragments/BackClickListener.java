/*
 * Each click calls onDialerBackClicked() on the LinphoneActivity instance returned by
 * getInstance(), whatever view was clicked.
 */
package org.linphone.fragments;

import android.view.View;

import org.linphone.LinphoneActivity;

class BackClickListener implements View.OnClickListener {
    final DialerFragment dialerFragment;

    BackClickListener(DialerFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View view) {
        LinphoneActivity.getInstance().onDialerBackClicked();
    }
}
