/*
 * Background tasks that act on one chat session through the messaging API, plus the static
 * messages list that the chat view reads. LoadMessagesTask fetches a session's messages, replaces
 * the list and tells ChatMessageFragment whether the count changed. MarkReadTask,
 * DeleteSessionTask and MuteSessionTask each post a single messagesession update or delete for the
 * session id they are given. Only DeleteSessionTask calls back, to show the chat list. Every task
 * builds its request from the current AccountSession domain and extension and swallows request
 * failures.
 */
package app.calls;

import android.os.AsyncTask;

import app.api.ApiManager;
import app.chat.detail.ChatMessageFragment;
import app.helpers.LogHelper;
import app.shared.IntHolder;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSessions {
    /**
     * Held in reverse of the server's order, since LoadMessagesTask inserts each entry at index 0;
     * the whole list is replaced on each successful load.
     */
    public static ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

    public static class LoadMessagesTask extends AsyncTask<Object, Void, JSONArray>{
        ChatMessageFragment listener;
        @Override
        protected JSONArray doInBackground(Object... objects) throws InvalidParameterException {
            // Expects the session id string in objects[0] and the fragment to notify in
            // objects[1].
            String sessionId = (String) objects[0];
            listener = (ChatMessageFragment) objects[1];

            String params = "object=message&action=read&format=json&domain=" + AccountSession.getDomain()
                    + "&user=" + AccountSession.getExtension();
            params += "&session_id=" + sessionId;

            String response;
            JSONArray messageList = null;
            try {
                IntHolder status = new IntHolder(-1);
                // Exceptions, including a response that is not an array, are dropped silently and
                // leave messageList null.
                response = ApiManager.postRequestWithTimeouts(AccountSession.instance.getApiBaseUrl(), params, status, 12000, 40000, true);
                messageList = new JSONArray(response);
            }
            catch (Exception e) {
            }

            LogHelper.debug("Message Session", String.valueOf(messageList));
            return messageList;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // A failed load (null result) keeps the messages as they were.
            if (result == null) {
                return;
            }
            // The old size is kept so that, after parsing, the code can decide whether the view
            // must force a refresh.
            int currentMesgsCount = MessageSessions.messages.size();
            // Cleared before parsing.
            MessageSessions.messages = new ArrayList<ChatMessage>();
            try {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject msg = result.getJSONObject(i);
                    String timestamp = msg.getString("timestamp");
                    String type = msg.getString("type");
                    String text = msg.getString("text");
                    String fromUid = msg.getString("from_uid");
                    String fromNum = msg.getString("from_num");
                    String sessionId = msg.getString("session_id");
                    ChatMessage message = new ChatMessage(timestamp, type, text, fromUid, fromNum, sessionId, "");
                    // Inserting at index 0 reverses the server's order, so entries A, B, C end up
                    // as C, B, A.
                    MessageSessions.messages.add(0,message);
                    LogHelper.debug("Conversation Message", message.getText());
                }
            } catch (Exception ex) {
                // A malformed entry stops parsing, and messages keeps what was added before it.
                ex.printStackTrace();
            }

            // Compares counts only: 5 before and 6 after gives true, while the same count with
            // different messages gives false.
            boolean forceRefresh = currentMesgsCount != messages.size();
            listener.onMessagesReceived(forceRefresh);
        }
    }

    public static class MarkReadTask extends AsyncTask<Object, Void, JSONArray>{
        ChatMessageFragment listener;
        @Override
        protected JSONArray doInBackground(Object... objects) throws InvalidParameterException {
            String sessionId = (String) objects[0];
            listener = (ChatMessageFragment) objects[1];

            // Sets last_status=read for the session on the server; the response is ignored and
            // null is returned.
            String params = "object=messagesession&action=update&domain=" + AccountSession.getDomain() + "&user=" + AccountSession.getExtension() + "&session_id=" + sessionId + "&last_status=read";

            try {
                IntHolder status = new IntHolder(-1);
                ApiManager.postRequestWithTimeouts(AccountSession.instance.getApiBaseUrl(), params, status, 12000, 40000, true);
            }
            catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray result) {

        }
    }

    public static class DeleteSessionTask extends AsyncTask<Object, Void, JSONArray>{
        ChatMessageFragment listener;
        @Override
        protected JSONArray doInBackground(Object... objects) throws InvalidParameterException {
            String sessionId = (String) objects[0];
            listener = (ChatMessageFragment) objects[1];

            // Deletes the whole session on the server, and any failure is swallowed.
            String params = "object=messagesession&action=delete&domain=" + AccountSession.getDomain() + "&user=" + AccountSession.getExtension() + "&session_id=" + sessionId;

            try {
                IntHolder status = new IntHolder(-1);
                ApiManager.postRequestWithTimeouts(AccountSession.instance.getApiBaseUrl(), params, status, 12000, 40000, true);
            }
            catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Called whether or not the delete request succeeded, on the UI thread.
            listener.showChatList();
        }
    }

    public static class MuteSessionTask extends AsyncTask<Object, Void, JSONArray>{
        @Override
        protected JSONArray doInBackground(Object... objects) throws InvalidParameterException {
            String sessionId = (String) objects[0];
            Boolean muted = (Boolean) objects[1];

            String params;
            // muted is ChatMessageFragment.muted, true for a chat that is not muted, so true sends
            // muted=no and false sends muted=yes.
            if (muted) {
                params = "object=messagesession&action=update&domain=" + AccountSession.getDomain() + "&user=" + AccountSession.getExtension() + "&session_id=" + sessionId + "&muted=no";
            } else {
                params = "object=messagesession&action=update&domain=" + AccountSession.getDomain() + "&user=" + AccountSession.getExtension() + "&session_id=" + sessionId + "&muted=yes";
            }
            String response;
            JSONArray result = null;

            try {
                IntHolder status = new IntHolder(-1);
                response = ApiManager.postRequestWithTimeouts(AccountSession.instance.getApiBaseUrl(), params, status, 12000, 40000, true);
                // The parsed reply is only logged; onPostExecute does nothing with it.
                result = new JSONArray(response);
                LogHelper.debug("Notification return value", result.toString());
            }
            catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONArray result) {

        }
    }
}
