package app.chat.detail;

import app.calls.MessageSessions;

/**
 * Started on its own thread by deleteSession. Runs DeleteSessionTask with the session, fragment and
 * number, and keeps its handle in the shared deleteTask.
 */
class SessionDeleter implements Runnable {
    final ChatMessageFragment fragment;

    SessionDeleter(ChatMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ChatMessageFragment.deleteTask = new MessageSessions.DeleteSessionTask().execute(fragment.sessionId, fragment, fragment.number);
    }
}
