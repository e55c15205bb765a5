package app.calls.history;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class CallHistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ChatAndSmsFragment owner;
    CallHistoryRefreshListener(ChatAndSmsFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onRefresh() {
        // The flag is set before refreshMessages runs.
        ChatAndSmsFragment.suppressLoading = true;
        owner.refreshMessages();
    }
}
