package app.chat.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.linphone.LinphoneActivity;

import app.calls.ChatMessage;
import app.calls.Conversation;
import app.calls.MessageSessions;
import app.calls.RulesViewModel;
import app.calls.ServerContact;
import app.calls.AccountSession;
import app.greeting.ChatMessageAdapter;
import app.calls.history.ChatAndSmsFragment;
import app.helpers.LogHelper;

/**
 * A fragment representing a list of Items.
 */
public class ChatMessageFragment extends Fragment {

    /**
     * These are static, so every instance shares them and addIncomingMessage can reach them. onCreateView
     * replaces them each time it builds the view, and they are null before that.
     */
    private static ChatMessageAdapter adapter;
    private static ArrayList<ChatMessage> messages;
    private static ListView messageList;

    static AsyncTask<Object, Void, JSONArray> refreshTask;
    private static AsyncTask<Object, Void, JSONArray> markReadTask;
    static AsyncTask<Object, Void, JSONArray> deleteTask;
    String sessionId;
    String number;
    private String destination;
    private String displayName;
    private String fromUid;
    private Thread chatUpdater = null;
    /**
     * Guards paused. onPause sets it; onResume clears it and calls notifyAll to wake any thread waiting on
     * this lock.
     */
    final Object lock = new Object();
    private boolean isContact =  false;
    public boolean muted = true;
    private ServerContact serverContact;
    private RulesViewModel viewModel;
    private Conversation conversation;
    boolean paused;
    boolean firstLoad = true;

    EditText inputBox;
    String smsNumber;
    private String smsFromNumber;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChatMessageFragment() {

    }

    /**
     * Starts MarkReadTask for the current session. refreshMessages calls this after starting the
     * load task.
     */
    private void markSessionRead() {
        LogHelper.debug("ChatAndSMSDetailsFrag","refreshMessages");
        markReadTask = new MessageSessions.MarkReadTask().execute(sessionId, this, number);

    }

    /**
     * Does nothing while sessionId is "", i.e. until MessageSender stores a created session.
     */
    final void refreshMessages() {
        LogHelper.debug("ChatAndSMSDetailsFrag","refreshMessages");
        if (!"".equals(sessionId)) {
            refreshTask = new MessageSessions.LoadMessagesTask().execute(sessionId, this, number);
            markSessionRead();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        synchronized(lock) {
            paused = true;
        }
        ((LinphoneActivity) getActivity()).onChatPaused();

    }

    @Override
    public void onResume() {
        LogHelper.debug("ChatAndSMSDetailsFrag","onResume");
        // The view model keeps the message list and the muted flag, so they are reapplied here to
        // the adapter that onCreateView rebuilt.
        if( viewModel != null &&  viewModel.getRules() != null) {
            adapter.setMessages(viewModel.getRules());
            muted =  viewModel.getHasMore();
        }

        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().show();
            if(serverContact != null && serverContact.getName() != null) {
                ((LinphoneActivity) getActivity()).setChatTitle(serverContact.getName());
            } else {
                ((LinphoneActivity) getActivity()).setChatTitle(number);
            }

            ((LinphoneActivity) getActivity()).onChatShown(muted, fromUid);
            ((LinphoneActivity) getActivity()).setChatIsContact(isContact);
            ((LinphoneActivity) getActivity()).hideSpinner();
            ((LinphoneActivity) getActivity()).hideFab();
            ((LinphoneActivity) getActivity()).refreshOptionsMenu();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // paused is cleared and waiters are woken before the updater check. This way a live thread
        // is reused and only a missing or finished one is replaced.
        synchronized(lock) {
            paused = false;
            lock.notifyAll();
        }
        // Allows one updater thread per fragment: a new one starts only when none exists or the
        // previous one has finished.
        if(chatUpdater == null || !chatUpdater.isAlive() ) {


            chatUpdater = new Thread(new MessagesRefreshRunnable(this));

            LogHelper.debug("ChatAndSMSDetailsFrag","starting chatUpdater!");
            chatUpdater.start();
        }
        super.onResume();

    }
    /**
     * The chat list is the chat page of the tabs under this screen, so the activity goes back to
     * it. A new list put over the tabs here stayed on screen after Back.
     */
    public void showChatList(){
        ((LinphoneActivity) getActivity()).showChatList();
    }

    public void deleteSession() {
        new Thread(new SessionDeleter(this)).start();
    }

    public void onMessagesReceived(boolean doRefresh) {
        //Log the number of messages received
        LogHelper.debug("ChatAndSMSDetailsFrag", MessageSessions.messages.size() + " messages received.");

        // Counts are taken before the list is replaced. Equal counts with changed content do not
        // scroll.
        int existingMessageCount = messages.size();
        int incomingMessageCount = MessageSessions.messages.size();

        //update chats
        messages.clear();
        messages.addAll(MessageSessions.messages);
        adapter.notifyDataSetChanged();
        viewModel.setRules(MessageSessions.messages);
        //scroll only if there's an update
        if (existingMessageCount != incomingMessageCount || firstLoad) {
            // firstLoad is cleared only after a successful scroll, so if the view is missing the
            // next delivery tries again.
            try {
                ListView list = getView().findViewById(com.onecloud.onecloudmobile.R.id.list);
                list.setSelection(adapter.getCount() - 1);
                firstLoad = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view model stores muted as hasMore, and onResume reads it back into muted.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (viewModel!=  null) {
            viewModel.setHasMore(muted);
        }
        muteTask = new MessageSessions.MuteSessionTask().execute(sessionId, muted, number);
    }
    private static AsyncTask<Object, Void, JSONArray> muteTask;
    private void sendChatMessage(View view) {
        EditText chatbox = getView().findViewById(com.onecloud.onecloudmobile.R.id.edittext_chatbox);
        String message = chatbox.getText().toString();

        // Placeholder used when no message is loaded yet. Otherwise the first loaded message
        // supplies the session.
        String sessionId = "-1emptysession";
        if (MessageSessions.messages.size() > 0) {
            sessionId = MessageSessions.messages.get(0).getSessionId();
        }
        ChatMessage sentMessage = new ChatMessage("Just now" ,"sent", message, AccountSession.getUid(), AccountSession.getExtension(), sessionId, "");

        // The message shows at once as "Just now", in the list on screen, before the send
        // completes.
        MessageSessions.messages.add(sentMessage);
        messages.add(sentMessage);
        adapter.notifyDataSetChanged();

        // Chat is addressed to destination, which onSendClicked sets to the number without its
        // part after '@'.
        String input = "domain="+AccountSession.getDomain()+"&user="+AccountSession.getExtension()+"&destination="+encode(destination)+"&message="+encode(message)+"&type=chat";


        sendMessage(input);

        EditText chatboxToClear = getView().findViewById(com.onecloud.onecloudmobile.R.id.edittext_chatbox);
        chatboxToClear.setText("");
    }

    private void sendSmsMessage(View view) {
        // Needs at least one SMS number; the one picked in the SMS-number dialog (the first one
        // by default) is the sender.
        if (AccountSession.instance.getSmsNumbers() == null || AccountSession.instance.getSmsNumbers().size()==0) {
            Toast.makeText(getContext(), "No SMS Number Available.", Toast.LENGTH_SHORT).show();
            return;
        }

        smsFromNumber = smsNumber != null ? smsNumber : AccountSession.instance.getSmsNumbers().get(0).getName();

        EditText chatbox = getView().findViewById(com.onecloud.onecloudmobile.R.id.edittext_chatbox);
        String message =  chatbox.getText().toString();

        chatbox.setText("");


        String sessionId = "-1emptysession";
        if (MessageSessions.messages.size()>0) {
            sessionId = MessageSessions.messages.get(0).getSessionId();
        }
        ChatMessage sentMessage = new ChatMessage("Just now" ,"sent", message, AccountSession.getUid(), AccountSession.getExtension(), sessionId, "");
        MessageSessions.messages.add(sentMessage);
        messages.add(sentMessage);
        adapter.notifyDataSetChanged();

        // SMS is addressed to the full number, while chat uses destination.
        String input = "domain="+AccountSession.getDomain()+"&user="+AccountSession.getExtension()+"&destination="+encode(number)+"&message="+encode(message)+"&type=sms&from_num="+encode(smsFromNumber);
        LogHelper.debug("Addl", input);

        sendMessage(input);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.debug("ChatAndSMSDetailsFrag", "onCreate");
        super.onCreate(savedInstanceState);

        sessionId = getArguments().getString("id");
        number = getArguments().getString("number");
        displayName = getArguments().getString("display_name");
        fromUid = getArguments().getString("from_uid");
        isContact = getArguments().getBoolean("is_contact", false);
        // muted is true only when the argument is exactly "no"; a missing argument gives false.
        muted = getArguments().getString("muted", "").equals("no");

        viewModel = new ViewModelProvider(this).get(RulesViewModel.class);
        viewModel.setHasMore(muted);
        // Without a session id, one is resolved from the number, and the server contact is looked up
        // by the same number.
        if (sessionId == null && number != null) {
            sessionId = Conversation.resolveSessionId(number);
            serverContact = ServerContact.findById(number);
        }
        // A matching conversation is marked read, and its remote and server contact replace number
        // and serverContact. A null sessionId matches nothing here.
        if (!"".equals(sessionId)) {
            for (int i = 0; i< Conversation.conversations.size(); i++) {
                if (Conversation.conversations.get(i).getSessionId().equals(sessionId)) {
                    conversation = Conversation.conversations.get(i);

                    Conversation.conversations.get(i).markRead();
                    number = conversation.getRemote();

                    serverContact = conversation.getServerContact();
                    break;
                }

            }
        }

        refreshMessages();

    }
    /**
     * Query values are sent URL-encoded, so text with '&', '=' or spaces arrives whole.
     */
    private static String encode(String value) {
        try {
            // A space is sent as %20; an encoded '+' is %2B, so only spaces are replaced.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Scrolls to the last row, which includes the message just added, then sends off the UI
     * thread.
     */
    private void sendMessage(String params) {
        ListView list = getView().findViewById(com.onecloud.onecloudmobile.R.id.list);
        list.setSelection(adapter.getCount() - 1);
        new Thread( new MessageSender(this, params) ).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.debug("ChatAndSMSDetailsFrag", "onCreateView");
        // Inflate the layout for this fragment
        View view =  inflater.inflate(com.onecloud.onecloudmobile.R.layout.fragment_chat_message_list, container, false);

        inputBox = view.findViewById(com.onecloud.onecloudmobile.R.id.edittext_chatbox);

        // A fresh list each time. onMessagesReceived refills it and addIncomingMessage appends to
        // it.
        messages = new ArrayList<>();
        adapter = new ChatMessageAdapter(messages, getContext(),"", number);
        messageList = view.findViewById(com.onecloud.onecloudmobile.R.id.list);
        messageList.setAdapter(adapter);

        Button send = view.findViewById(com.onecloud.onecloudmobile.R.id.button_chatbox_send);
        send.setOnClickListener(new ChatSendClickListener(this));
        messageList.setSelection(adapter.getCount() - 1);

        // Without SMS numbers, the SMS box stays as laid out and smsNumber stays unset.
        if (AccountSession.instance.getSmsNumbers() == null || AccountSession.instance.getSmsNumbers().size() < 1) {

            return view;
        }

        smsNumber = AccountSession.instance.getSmsNumbers().get(0).getName();

        String destination = number;

        // Only the part before '@' counts, e.g. "5551234@host" gives "5551234".
        if (destination.indexOf('@')>-1) {
            destination = destination.substring(0,destination.indexOf('@'));
        }


        // The box shows for the destinations that onSendClicked sends SMS to: over 6 characters,
        // or a conversation with a non-empty getSmsAni().
        if (destination.length() > 6 || ( conversation != null && !"".equals(conversation.getSmsAni()))) {
            view.findViewById(com.onecloud.onecloudmobile.R.id.layout_sms_type_box).setVisibility(View.VISIBLE);
            TextView sendViaBox = view.findViewById(com.onecloud.onecloudmobile.R.id.send_sms_via);
            sendViaBox.setPadding(0,0,40,0);

            sendViaBox.setText("Sending SMS using "+ AccountSession.instance.getSmsNumbers().get(0).getName());

            // The picker arrow and its click listener appear only when there is more than one SMS
            // number to choose from.
            if (AccountSession.instance.getSmsNumbers().size() > 1) {
                ImageView arrow = view.findViewById(com.onecloud.onecloudmobile.R.id.chat_message_list_down_arrow);
                ViewGroup.LayoutParams arrowParams = arrow.getLayoutParams();
                arrowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                arrow.setLayoutParams(arrowParams);

                sendViaBox.setOnClickListener(new SmsSenderPickerClickListener(this));
            }
        } else {
            view.findViewById(com.onecloud.onecloudmobile.R.id.layout_sms_type_box).setVisibility(View.GONE);
        }
        return view;
    }



    public void onSendClicked(View view) {
        LogHelper.debug("ChatAndSMSDetailsFrag", "onSendClicked");
        destination = number;

        if (destination.indexOf('@')>-1) {
            destination = destination.substring(0,destination.indexOf('@'));
        }
        // Over 6 characters, or a conversation with a non-empty getSmsAni(), sends SMS. E.g.
        // "5551234@host" gives "5551234" (7), so SMS; "1001@host" gives "1001", so chat.
        if( destination.length() > 6 || ( conversation != null && !"".equals(conversation.getSmsAni()) )) {
            sendSmsMessage(view);
        } else {
            sendChatMessage(view);
        }
    }

    /**
     * Appends only to the session on screen, judged by the first loaded message. With no loaded
     * messages, or before the view exists, the exception is caught and the message is dropped.
     */
    public static void addIncomingMessage(ChatMessage message) {
        try {
            if (message.getSessionId().equals(messages.get(0).getSessionId())) {
                messages.add(message);
                adapter.notifyDataSetChanged();
                messageList.setSelection(adapter.getCount() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
