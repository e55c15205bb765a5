package app.chat.detail;

import android.view.View;

class NicknameCallClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    NicknameCallClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Calls the nickname. The mobile, extension and work phone listeners
        // follow the same pattern.
        ContactDetailsFragment.performCall(detailView, detailView.contact.getNickname());
    }
}
