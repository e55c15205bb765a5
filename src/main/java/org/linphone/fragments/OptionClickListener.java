package org.linphone.fragments;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
    final UpdateListRunnable dialerFragment;

    OptionClickListener(UpdateListRunnable dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View v) {
        // Hands the clicked view to onOptionClicked on the dialer fragment.
        dialerFragment.onOptionClicked(v);
    }
}
