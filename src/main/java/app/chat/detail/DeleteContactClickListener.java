/*
 * Connects a click on the contact details screen to the owning fragment. The clicked view itself
 * is not used.
 */
package app.chat.detail;

import android.view.View;

/**
 * Only calls confirmDelete on the owner.
 */
class DeleteContactClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;

    DeleteContactClickListener(ContactDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.confirmDelete();
    }
}
