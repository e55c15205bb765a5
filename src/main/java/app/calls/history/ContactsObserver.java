/*
 * Reacts to a content change by clearing the cached local contacts and reloading all contact lists
 * of the owning fragment. deliverSelfNotifications returns true, so changes this process makes
 * itself also trigger the reload.
 */
package app.calls.history;

import android.database.ContentObserver;
import android.os.Handler;

import app.calls.LocalContact;

class ContactsObserver extends ContentObserver {
    final ContactsFragment owner;
    ContactsObserver(ContactsFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        owner.threadStarted = false;
        LocalContact.clearContacts();
        owner.refreshAllContacts(false);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }
}
