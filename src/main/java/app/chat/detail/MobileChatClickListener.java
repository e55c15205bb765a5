package app.chat.detail;

import android.view.View;

class MobileChatClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    MobileChatClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Starts a chat with the mobile phone, the counterpart of
        // MobileCallClickListener.
        ContactDetailsFragment.performChat(detailView, detailView.contact.getMobilePhone());
    }
}
