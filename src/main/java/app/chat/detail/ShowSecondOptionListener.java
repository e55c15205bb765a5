package app.chat.detail;

import android.view.View;

class ShowSecondOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowSecondOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Runs the second action with the nickname, the counterpart of ShowFirstOptionListener.
        ContactDetailsFragment.performSecondAction(detailView, detailView.contact.getNickname());
    }
}
