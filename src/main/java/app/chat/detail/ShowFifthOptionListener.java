package app.chat.detail;

import android.view.View;

class ShowFifthOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowFifthOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Runs the first action with the extension. All odd-numbered listeners use
        // performFirstAction.
        ContactDetailsFragment.performFirstAction(detailView, detailView.contact.getExtension());
    }
}
