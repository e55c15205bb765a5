package app.chat.detail;

import android.view.View;

class WorkPhoneChatClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    WorkPhoneChatClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Starts a chat with the work phone, which is read again on each click.
        ContactDetailsFragment.performChat(detailView, detailView.contact.getWorkPhone());
    }
}
