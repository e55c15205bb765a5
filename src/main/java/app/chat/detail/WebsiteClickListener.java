/*
 * Sends the contact's website to onAddressClicked when the details screen view is clicked.
 */
package app.chat.detail;

import android.view.View;

import app.calls.LocalContact;

/**
 * Works like OrganizationClickListener but passes the LocalContact's website.
 */
class WebsiteClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;

    WebsiteClickListener(ContactDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Contact must be a LocalContact, or the cast throws. The website is read at click time.
        owner.onAddressClicked( ((LocalContact)owner.contact).getWebsite());
    }
}
