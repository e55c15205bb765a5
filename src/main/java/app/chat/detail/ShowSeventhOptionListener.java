package app.chat.detail;

import android.view.View;

class ShowSeventhOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowSeventhOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Runs the first action with the work phone, read at click time rather than at
        // construction.
        ContactDetailsFragment.performFirstAction(detailView, detailView.contact.getWorkPhone());
    }
}
