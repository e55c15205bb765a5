package org.linphone.fragments;

import android.view.View;

/**
 * Hides the call quality icon that showQualityIndicatorDelayed() showed a second before.
 */
class HideQualityRunnable implements Runnable {
    final StatusFragment fragment;

    HideQualityRunnable(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.callQualityIcon.setVisibility(View.GONE);
        fragment.hideQualityRunnable = null;
    }
}
