package app.greeting;

import android.view.View;

/**
 * Reads holder.conversation at click time, so it reports whichever conversation was last bound to that
 * holder.
 */
class ChatItemClickListener implements  View.OnClickListener {
    final ChatAndSmsAdapter.ChatViewHolder holder;
    final ChatAndSmsAdapter adapter;
    ChatItemClickListener(ChatAndSmsAdapter adapter, ChatAndSmsAdapter.ChatViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    /**
     * Nothing happens when the adapter has no listener.
     */
    @Override
    public void onClick(View v) {
        // Let the listener know that this conversation was selected
        if (adapter.clickListener != null) adapter.clickListener.onConversationSelected(holder.conversation);
    }
}
