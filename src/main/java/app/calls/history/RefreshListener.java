/*
 * Handles swipe-to-refresh by setting the fragment's static refreshing flag, then asking the owner
 * to reload the current list.
 */
package app.calls.history;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final VoicemailFragment owner;

    RefreshListener(VoicemailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        VoicemailFragment.refreshing = true;
        owner.refreshCurrent();
    }
}
