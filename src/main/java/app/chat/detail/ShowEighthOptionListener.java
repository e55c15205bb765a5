package app.chat.detail;

import android.view.View;

class ShowEighthOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowEighthOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Runs the second action with the work phone, which is read again on each click.
        ContactDetailsFragment.performSecondAction(detailView, detailView.contact.getWorkPhone());
    }
}
