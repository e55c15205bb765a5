package app.calls.history;

class ReloadRunnable implements Runnable {
    final PhoneContactsLoader owner;
    ReloadRunnable(PhoneContactsLoader owner) {
        this.owner = owner;
    }
    /**
     * Runs on the UI thread after phone contacts load and finishes the loading state with true.
     */
    public void run()  {
        ContactsFragment.finishLoading(true);
    }
}
