package app.chat.detail;

import android.view.View;

import app.calls.LocalContact;

/**
 * Passes the LocalContact's web address at index in webAddresses, read at click time.
 */
class WebAddressClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;
    final int index;

    WebAddressClickListener(ContactDetailsFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.onWebAddressClicked( ((LocalContact)owner.contact).webAddresses.get(index));
    }
}
