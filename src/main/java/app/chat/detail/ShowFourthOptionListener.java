package app.chat.detail;

import android.view.View;

class ShowFourthOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowFourthOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Runs the second action with the mobile phone, the counterpart of
        // ShowThirdOptionListener.
        ContactDetailsFragment.performSecondAction(detailView, detailView.contact.getMobilePhone());
    }
}
