/*
 * Passes a send click on to the chat fragment only when the input box holds something besides
 * whitespace; empty or blank input is ignored.
 */
package app.chat.detail;

import android.view.View;

class ChatSendClickListener implements View.OnClickListener {
    final ChatMessageFragment fragment;

    ChatSendClickListener(ChatMessageFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override
    public void onClick(View v) {
        if(!fragment.inputBox.getText().toString().trim().equals("")) {
            fragment.onSendClicked(v);
        }
    }
}
