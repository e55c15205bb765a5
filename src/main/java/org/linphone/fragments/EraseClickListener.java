package org.linphone.fragments;

import android.view.View;

class EraseClickListener implements View.OnClickListener {
    final DialerFragment dialerFragment;

    EraseClickListener(DialerFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View v) {
        // Hands the clicked view to onEraseClicked on the dialer fragment.
        dialerFragment.onEraseClicked(v);
    }
}
