/*
 * Connects a click on the contact details screen to the owning fragment's edit step. The clicked
 * view is not used.
 */
package app.chat.detail;

import android.view.View;

/**
 * Only calls editContact on the owner.
 */
class EditContactClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;

    EditContactClickListener(ContactDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.editContact();
    }
}
