package app.chat.detail;

import android.view.View;

import app.calls.LocalContact;

/**
 * Assumes contact is a LocalContact; otherwise the cast throws. Passes its organization to
 * onValueClicked.
 */
class FirstActionClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;

    FirstActionClickListener(ContactDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onValueClicked( ((LocalContact)owner.contact).getOrganization());
    }
}
