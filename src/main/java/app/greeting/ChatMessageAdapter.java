/*
 * Renders a conversation's messages, picking the sent or received row layout by comparing each
 * sender uid with the signed-in account's uid, ignoring case. getView ignores the passed
 * convertView and inflates a new row on every call. Received rows get the default avatar, and a
 * click on it goes through AvatarClickListener, which reads this adapter's context field.
 * setMessages replaces the whole list and refreshes the view.
 */
package app.greeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.onecloud.onecloudmobile.R;

import app.calls.ChatMessage;
import app.calls.AccountSession;
import app.helpers.LogHelper;
import app.helpers.TimeFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> implements View.OnLongClickListener {
    String displayName;
    String sipAddress;
    /**
     * Read by AvatarClickListener, which casts it to LinphoneActivity.
     */
    Context context;
    public ChatMessageAdapter(ArrayList<ChatMessage> messages, Context context, String sipAddress, String displayName) {
        super(context, R.layout.item_chat_message_received, messages);
        this.context = context;
        this.sipAddress = sipAddress;
        this.displayName = displayName;
    }

    private static class SentMessageHolder {
        TextView bodyView;
        TextView timeView;

        public SentMessageHolder() {}
    }

    private static class ReceivedMessageHolder {
        TextView bodyView;
        TextView timeView;
        CircleImageView avatarView;
        String ownAddress;
        String ownName;

        public ReceivedMessageHolder(String sipAddress, String displayName) {
            this.ownAddress = sipAddress;
            this.ownName = displayName;
        }
    }

    private void setDefaultAvatar(ReceivedMessageHolder holder) {
        holder.avatarView.setImageResource(R.drawable.gravitar_default);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);

        LogHelper.debug("Conversation message text", chatMessage.getText());
        LogHelper.debug("Conversation message from", chatMessage.getFromUid());
        LogHelper.debug("Conversation message to", AccountSession.getUid() + "\n\n");

        ReceivedMessageHolder receivedHolder;
        SentMessageHolder sentHolder;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // A message whose sender uid equals the signed-in uid, ignoring case, is drawn as sent;
        // every other message is drawn as received.
        if (chatMessage.getFromUid().equalsIgnoreCase(AccountSession.getUid())) {
            sentHolder = new SentMessageHolder();
            // convertView is replaced here and below, so a recycled row of the other kind is never
            // rebound with the wrong layout.
            convertView = inflater.inflate(R.layout.item_chat_message_sent, parent, false);

            sentHolder.bodyView = convertView.findViewById(R.id.text_message_body);
            sentHolder.timeView = convertView.findViewById(R.id.text_message_time);

            sentHolder.bodyView.setText(chatMessage.getText());
            sentHolder.timeView.setText(TimeFormatter.timeAgo(chatMessage.getTimestamp()));

            convertView.setTag(sentHolder);
        } else {
            convertView = inflater.inflate(R.layout.item_chat_message_received, parent, false);
            convertView.setOnLongClickListener(this);
            receivedHolder = new ReceivedMessageHolder(sipAddress, displayName);
            receivedHolder.avatarView = convertView.findViewById(R.id.image_message_profile);
            receivedHolder.bodyView = convertView.findViewById(R.id.text_message_body);
            receivedHolder.timeView = convertView.findViewById(R.id.text_message_time);

            receivedHolder.bodyView.setText(chatMessage.getText());
            receivedHolder.timeView.setText(TimeFormatter.timeAgo(chatMessage.getTimestamp()));

            // Every received row starts with the default avatar; no other picture is loaded here.
            setDefaultAvatar(receivedHolder);

            convertView.setTag(receivedHolder);

            // Each row gets a new listener that points back at this adapter.
            receivedHolder.avatarView.setOnClickListener(new AvatarClickListener(this));

            // Only the first of consecutive received messages shows the avatar
            if (position > 0 && !getItem(position - 1).getFromUid().equalsIgnoreCase(AccountSession.getUid())) {
               // For messages [them, them, me, them], positions 0 and 3 show the avatar and
               // position 1 hides it. INVISIBLE keeps the avatar's space, so the bubble stays in
               // place.
               convertView.findViewById(R.id.image_message_profile).setVisibility(View.INVISIBLE);

            }
        }

        return convertView;
    }

    /**
     * ArrayAdapter keeps the list passed to its constructor, so clear() also empties that list.
     * Passing that same list here would leave the adapter empty.
     */
    public void setMessages(ArrayList<ChatMessage> messages) {
        super.clear();
        super.addAll(messages);
        super.notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {

        // Returning true marks every long click on a received row as handled, and nothing else
        // happens.
        return true;
    }
}
