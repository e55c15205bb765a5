package app.chat.detail;

import android.view.View;

import app.calls.LocalContact;

/**
 * Works like FirstActionClickListener but passes the LocalContact's website.
 */
class SecondActionClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;

    SecondActionClickListener(ContactDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onValueClicked( ((LocalContact)owner.contact).getWebsite());
    }
}
