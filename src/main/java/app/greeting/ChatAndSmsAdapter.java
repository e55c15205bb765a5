/*
 * Binds a list of Conversation objects to RecyclerView rows. Each row shows a title, initials or a
 * default picture, the last message, a relative time, bold text for unread, a sent or received
 * arrow and two availability indicators. The adapter holds the caller's list by reference, and
 * setConversations swaps it and redraws every row. Each bind stores the Conversation on its holder
 * and attaches a fresh ChatItemClickListener, which passes that conversation to the
 * ConversationListener given at construction.
 */
package app.greeting;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calls.Conversation;
import app.calls.ServerContact;
import app.calls.history.ChatAndSmsFragment.ConversationListener;
import app.helpers.LogHelper;
import app.helpers.TimeFormatter;

import com.onecloud.onecloudmobile.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAndSmsAdapter extends RecyclerView.Adapter<ChatAndSmsAdapter.ChatViewHolder> {

    /**
     * May be null; ChatItemClickListener checks for null before calling it.
     */
    final ConversationListener clickListener;
    /**
     * The list is held as given, not copied, so edits to it show only after a notify call on this
     * adapter.
     */
    private List<Conversation> conversations;


    public ChatAndSmsAdapter(List<Conversation> conversations, ConversationListener listener) {
        this.conversations = conversations;
        this.clickListener = listener;
    }

    /**
     * Swaps the list reference, then calls notifyDataSetChanged().
     */
    public void setConversations(List<Conversation> conversations){
        this.conversations = conversations;
        notifyDataSetChanged();
    }
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chatandsms, parent, false);

        return new ChatViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // position must be within conversations. The conversation is kept on the holder for the click
        // listener.
        holder.conversation = conversations.get(position);
        // May be null, which the branch below handles.
        ServerContact serverContact = holder.conversation.getServerContact();
        Conversation lastConversation = holder.conversation;
        holder.contactName.setText(lastConversation.getTitle());
        LogHelper.debug("ChatAndSMS Details", lastConversation.getTitle() + " " +lastConversation.getSessionId());
        // No server contact: show the initials or the default image
        if(serverContact==null) {

            LogHelper.debug("Gravatar", "Unavailable");
            holder.contactImage
                    .setImageResource(R.drawable.gravitar_default);
            String initials = lastConversation.getContactInitials();
            if (!"".equals(initials)) {
                holder.initialsView.setText(initials);
                holder.initialsView.setVisibility(View.VISIBLE);
            } else {
                RequestCreator accountImage = Picasso.get().load(com.onecloud.onecloudmobile.R.drawable.gravitar_default);
                accountImage.placeholder(com.onecloud.onecloudmobile.R.drawable.gravitar_default);
                accountImage.into((holder.contactImage));
                holder.initialsView.setText("");
                holder.initialsView.setVisibility(View.INVISIBLE);

            }
        }



        // Update displayed values
        LogHelper.debug("Gravatar", "Unavailable");
        // Runs for every row whatever the server contact. Both outcomes set the initials text and
        // visibility, so a recycled holder never keeps the previous row's initials. Empty initials
        // hide the view and let Picasso load the default picture.
        holder.contactImage
                .setImageResource(R.drawable.gravitar_default);
        String initials = lastConversation.getContactInitials();
        if (!"".equals(initials)) {
            holder.initialsView.setText(initials);
            holder.initialsView.setVisibility(View.VISIBLE);
        } else {
            RequestCreator accountImage = Picasso.get().load(com.onecloud.onecloudmobile.R.drawable.gravitar_default);
            accountImage.placeholder(com.onecloud.onecloudmobile.R.drawable.gravitar_default);
            accountImage.into((holder.contactImage));
            holder.initialsView.setText("");
            holder.initialsView.setVisibility(View.INVISIBLE);
        }

        holder.lastMessage.setText(lastConversation.getLastMessage());
        holder.timestamp.setText(TimeFormatter.timeAgo(lastConversation.getLastTimestamp()));

        // Only the exact string "unread" gives bold; any other status, including null, sets
        // normal. Both branches set a typeface so a recycled row drops an earlier bold.
        if("unread".equals(holder.conversation.getLastStatus())){
            holder.contactName.setTypeface(null, Typeface.BOLD);
            holder.lastMessage.setTypeface(null, Typeface.BOLD);
        }else {
            holder.contactName.setTypeface(null, Typeface.NORMAL);
            holder.lastMessage.setTypeface(null, Typeface.NORMAL);
        }
        // If we sent this message, show an arrow pointing up, else show an arrow pointing down
        if (lastConversation.isFromSelf()) {
            // Opaque green tints the sent arrow; the received arrow below is tinted opaque blue.
            holder.lastMessageImage.setImageResource(R.drawable.ic_call_made_black_24dp);
            holder.lastMessageImage.setColorFilter(Color.argb(255, 0, 200, 0));
        } else {
            holder.lastMessageImage.setImageResource(R.drawable.ic_call_received_black_24dp);
            holder.lastMessageImage.setColorFilter(Color.argb(255, 0, 0, 200));
        }

        //Left Border showing (chat Availibility)
        if (lastConversation.canCall()) {
            // Both left indicators are shown or hidden together, driven only by canCall().
            holder.chatAvailability.setVisibility(View.VISIBLE);
            holder.leftBorderCircle.setVisibility(View.VISIBLE);

        } else {
            holder.chatAvailability.setVisibility(View.INVISIBLE);
            holder.leftBorderCircle.setVisibility(View.INVISIBLE);
        }

        //Right Border Showing (call Availibility)
        switch (lastConversation.getPresence()){
            // Case -1 hides both right indicators and resets the circle to grey. Case 0 is green,
            // 1 grey and 2 red, all visible. Any other value matches no case, so the holder keeps
            // whatever the previous bind left there.
            case -1:
                holder.callAvailability.setVisibility(View.INVISIBLE);
                holder.borderCircle.setVisibility(View.INVISIBLE);
                holder.borderCircle.setImageDrawable(new ColorDrawable(0xFF999999));
                break;

            case 2:
                holder.callAvailability.setVisibility(View.VISIBLE);
                holder.borderCircle.setVisibility(View.VISIBLE);
                holder.borderCircle.setImageDrawable(new ColorDrawable(0xFFAA0000));
                break;
            case 0:
                holder.callAvailability.setVisibility(View.VISIBLE);
                holder.borderCircle.setVisibility(View.VISIBLE);
                holder.borderCircle.setImageDrawable(new ColorDrawable(0xFF00AA00));
                break;
            case 1:
                holder.callAvailability.setVisibility(View.VISIBLE);
                holder.borderCircle.setVisibility(View.VISIBLE);
                holder.borderCircle.setImageDrawable(new ColorDrawable(0xFF999999));
                break;
        }


        // Listen to clicks so that we can do stuff
        holder.itemView.setOnClickListener(new ChatItemClickListener(this, holder));
    }

    @Override
    public int getItemCount() {
        // Throws if conversations is null.
        return conversations.size();
    }

    /**
     * Looks up every child view once per inflated row, so that binding only sets values. As an
     * inner class, each holder refers to its enclosing adapter.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {

        //Text
        private final TextView contactName;
        private final TextView initialsView;
        private final TextView lastMessage;
        private final TextView timestamp;
        //Icons
        private final ImageView lastMessageImage;
        private final ImageView chatAvailability;
        private final CircleImageView leftBorderCircle;
        private final ImageView callAvailability;
        private final CircleImageView borderCircle;
        private final CircleImageView contactImage;
        /**
         * Hides the inherited itemView field but holds the same view passed to super, so
         * holder.itemView in the adapter reads this one.
         */
        private final View itemView;
        /**
         * Replaced on each bind and read at click time, so a click reports the conversation most
         * recently bound to this holder.
         */
        Conversation conversation;

        @Override
        public String toString() {
            // Adds the displayed contact name in quotes to the default holder text.
            return super.toString() + " '" + contactName.getText() + "'";
        }

        private ChatViewHolder(View view) {
            super(view);
            itemView = view;
            contactName = view.findViewById(R.id.chat_and_sms_contact_name);
            initialsView = view.findViewById (R.id.contact_item_image_initials);
            lastMessage = view.findViewById(R.id.chat_and_sms_last_message);
            timestamp=  view.findViewById(R.id.chat_and_sms_timestamp);
            //Icon
            lastMessageImage = view.findViewById(R.id.chat_and_sms_last_message_image);
            chatAvailability = view.findViewById(R.id.chat_and_sms_chat_availability);
            leftBorderCircle = view.findViewById(R.id.left_border_circle);
            callAvailability   = view.findViewById(R.id.chat_and_sms_call_availability);
            borderCircle = view.findViewById(R.id.border_circle);
            contactImage = view.findViewById (R.id.contact_item_circle_image);
        }
    }
}
