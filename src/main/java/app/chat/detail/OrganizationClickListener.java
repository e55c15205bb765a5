package app.chat.detail;

import android.view.View;

import app.calls.LocalContact;

/**
 * Assumes contact is a LocalContact; otherwise the cast throws. Passes its organization to
 * onAddressClicked.
 */
class OrganizationClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;

    OrganizationClickListener(ContactDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onAddressClicked( ((LocalContact)owner.contact).getOrganization());
    }
}
