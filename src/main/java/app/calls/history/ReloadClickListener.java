/*
 * Reloads the fragment's contacts when the bound view is clicked.
 */
package app.calls.history;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ContactsFragment owner;
    ReloadClickListener(ContactsFragment owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        owner.reloadContacts();
    }
}
