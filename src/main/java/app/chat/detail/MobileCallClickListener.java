package app.chat.detail;

import android.view.View;

class MobileCallClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    MobileCallClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Calls the mobile phone, as the nickname row calls the nickname.
        ContactDetailsFragment.performCall(detailView, detailView.contact.getMobilePhone());
    }
}
