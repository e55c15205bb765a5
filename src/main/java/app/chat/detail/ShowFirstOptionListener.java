package app.chat.detail;

import android.view.View;

class ShowFirstOptionListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ShowFirstOptionListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Runs the first action with the nickname. The mobile, extension and work phone listeners
        // follow the same pattern.
        ContactDetailsFragment.performFirstAction(detailView, detailView.contact.getNickname());
    }
}
