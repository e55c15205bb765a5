package app.chat.detail;

import android.view.View;

class WorkPhoneCallClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    WorkPhoneCallClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Calls the work phone, read at click time rather than at
        // construction.
        ContactDetailsFragment.performCall(detailView, detailView.contact.getWorkPhone());
    }
}
