package app.chat.detail;

import android.view.View;

class ExtensionChatClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ExtensionChatClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Starts a chat with the extension. All chat listeners use
        // performChat.
        ContactDetailsFragment.performChat(detailView, detailView.contact.getExtension());
    }
}
