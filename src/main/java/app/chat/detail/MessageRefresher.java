package app.chat.detail;

import android.os.AsyncTask;

import app.calls.MessageSessions;
import org.json.JSONArray;

/**
 * Started on its own thread by startRefresh. Runs DeleteSessionTask with the session, fragment and
 * number, and keeps its handle in the shared sendTask.
 */
class MessageRefresher implements Runnable {
    final ChatMessageFragment fragment;

    MessageRefresher(ChatMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AsyncTask<Object, Void, JSONArray> temp = new MessageSessions.DeleteSessionTask();
        ChatMessageFragment.sendTask = temp.execute(fragment.sessionId, fragment, fragment.number);
    }
}
