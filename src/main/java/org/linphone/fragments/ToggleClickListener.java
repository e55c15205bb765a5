package org.linphone.fragments;

import android.view.View;

/**
 * Each click calls the dialer fragment's toggleDialpad(); the clicked view is not passed on.
 */
class ToggleClickListener implements View.OnClickListener {
    final DialerFragment dialerFragment;

    ToggleClickListener(DialerFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View v) {
        dialerFragment.toggleDialpad();
    }
}
