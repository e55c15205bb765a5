package app.chat.detail;

import android.view.View;

class ShowSixthOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowSixthOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Runs the second action with the extension. All even-numbered listeners use
        // performSecondAction.
        ContactDetailsFragment.performSecondAction(detailView, detailView.contact.getExtension());
    }
}
