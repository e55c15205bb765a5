/*
 * Ends phone contact loading on the UI thread, where PhoneContactsLoader posts it.
 */
package app.calls.history;

class PhoneLoadFinishRunnable implements Runnable {
    final PhoneContactsLoader owner;
    PhoneLoadFinishRunnable(PhoneContactsLoader owner) {
        this.owner = owner;
    }
    public void run()  {
        ContactsFragment.finishLoading(true);
    }
}
