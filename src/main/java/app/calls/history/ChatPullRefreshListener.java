/*
 * Handles a pull-to-refresh gesture on the chat list by setting the shared suppressLoading flag,
 * then asking the owning fragment to refresh messages.
 */
package app.calls.history;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class ChatPullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ChatAndSmsFragment owner;
    ChatPullRefreshListener(ChatAndSmsFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onRefresh() {
        // The flag is set before refreshMessages runs.
        ChatAndSmsFragment.suppressLoading = true;
        owner.refreshMessages();
    }
}
