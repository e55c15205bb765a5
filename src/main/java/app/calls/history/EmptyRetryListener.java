/*
 * Click handler that asks its call-history fragment to reload.
 */
package app.calls.history;

import android.view.View;

class EmptyRetryListener implements View.OnClickListener {

    final CallHistoryFragment fragment;

    EmptyRetryListener(CallHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.reload();
    }
}
