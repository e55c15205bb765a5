/*
 * Posts one message to the server's message create call off the UI thread; if the fragment had no
 * session yet, it takes the new session id from the reply and reloads the messages.
 */
package app.chat.detail;

import app.api.ApiManager;
import app.helpers.LogHelper;
import org.json.JSONObject;

class MessageSender implements Runnable {
    final ChatMessageFragment fragment;
    final String params;

    MessageSender(ChatMessageFragment fragment, String params) {
        this.fragment = fragment;
        this.params = params;
    }

    @Override
    public void run() {
        //create chat message
        JSONObject response = ApiManager.callApi("message", "create", params);

        //set session id if just created session
        if ("".equals(fragment.sessionId)) {
            // If the reply lacks session_id, sessionId stays empty, so refreshMessages then starts
            // no load.
            try {
                fragment.sessionId = response.getString("session_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.refreshMessages();
        }

        LogHelper.debug("ChatAndSMSDetailsFrag", "ChatAndSMSDetailsFrag");
    }
}
