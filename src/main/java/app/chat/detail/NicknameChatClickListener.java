package app.chat.detail;

import android.view.View;

class NicknameChatClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    NicknameChatClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Starts a chat with the nickname, the counterpart of NicknameCallClickListener.
        ContactDetailsFragment.performChat(detailView, detailView.contact.getNickname());
    }
}
