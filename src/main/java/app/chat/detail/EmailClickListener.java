package app.chat.detail;

import android.view.View;

/**
 * position is fixed at construction, but the item is read from contact.tags at click time.
 */
class EmailClickListener implements View.OnClickListener {
    final ContactDetailsFragment owner;
    final int position;

    EmailClickListener(ContactDetailsFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        owner.onEmailClicked(owner.contact.tags.get(position));
    }
}
