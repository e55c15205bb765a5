/*
 * Swipe-to-refresh handler that sets the shared static suppressLoading flag and then asks the
 * fragment to load its first page.
 */
package app.calls.history;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final CallHistoryFragment fragment;

    PullRefreshListener(CallHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Set before loadFirstPage so that the call already sees the flag.
        CallHistoryFragment.suppressLoading = true;
        fragment.loadFirstPage();
    }
}
