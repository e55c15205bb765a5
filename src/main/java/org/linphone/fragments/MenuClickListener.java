package org.linphone.fragments;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final UpdateListRunnable dialerFragment;

    MenuClickListener(UpdateListRunnable dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View v) {
        // Hands the clicked view to onMenuClicked on the dialer fragment.
        dialerFragment.onMenuClicked(v);
    }
}
