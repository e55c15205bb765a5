/*
 * Forwards each click to the dialer fragment's onOptionClicked(), passing the clicked view itself.
 */
package org.linphone.fragments;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
    final DialerFragment dialerFragment;

    OptionClickListener(DialerFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View v) {
        dialerFragment.onOptionClicked(v);
    }
}
