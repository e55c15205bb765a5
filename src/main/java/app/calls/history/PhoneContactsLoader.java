package app.calls.history;

import app.calls.LocalContact;
import app.helpers.LogHelper;

class PhoneContactsLoader implements Runnable {
    final ContactsFragment owner;
    PhoneContactsLoader(ContactsFragment o) {
        owner =  o;
    }
    /**
     * Loads phone contacts on the calling thread. The finish step is posted to the UI thread only
     * if owner.f() is still non-null.
     */
    public void run()  {
        LogHelper.debug("ContactFragment", "getting phone contacts");
        LocalContact.loadContacts(owner.m());
        if (owner.f() != null) {
            owner.f().runOnUiThread(new ReloadRunnable(this));
        }
    }

}
