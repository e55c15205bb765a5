/*
 * Handles the delete confirmation: it runs a ContactDeleter for the fragment's contact, then hides
 * the fragment's floating action button.
 */
package app.chat.detail;

import android.content.DialogInterface;
import android.view.View;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ContactDetailsFragment detailView;

    DeleteConfirmListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new ContactDeleter(this)).run();
        detailView.fab.setVisibility(View.GONE);
    }
}
