package app.chat.detail;

import android.view.View;

import app.calls.LocalContact;

/**
 * Passes the LocalContact's tag at index in tags2, read at click time.
 */
class IndexedActionClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;
    final int index;

    IndexedActionClickListener(ContactDetailsFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.onTagClicked( ((LocalContact)owner.contact).tags2.get(index));
    }
}
