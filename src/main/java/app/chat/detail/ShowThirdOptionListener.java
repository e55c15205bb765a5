package app.chat.detail;

import android.view.View;

class ShowThirdOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowThirdOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Reuses the first action, this time with the mobile phone instead of the nickname.
        ContactDetailsFragment.performFirstAction(detailView, detailView.contact.getMobilePhone());
    }
}
