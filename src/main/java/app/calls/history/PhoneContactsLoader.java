package app.calls.history;

import androidx.fragment.app.FragmentActivity;
import app.calls.LocalContact;
import app.helpers.LogHelper;

class PhoneContactsLoader implements Runnable {
    final ContactsFragment owner;
    PhoneContactsLoader(ContactsFragment owner) {
        this.owner = owner;
    }
    /**
     * Loads phone contacts on the calling thread. The finish step is posted to the UI thread only
     * if owner.getActivity() is still non-null; it is read once, as the fragment may detach meanwhile.
     */
    public void run()  {
        LogHelper.debug("ContactFragment", "getting phone contacts");
        LocalContact.loadContacts(owner.getContext());
        FragmentActivity activity = owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new PhoneLoadFinishRunnable(this));
        }
    }

}
