/*
 * Filters both the server and phone contact adapters on each change of the search text, so the
 * filter still applies after the source is switched. Submitting a query only logs it.
 */
package app.calls.history;

import androidx.appcompat.widget.SearchView;

import app.helpers.LogHelper;

class ContactSearchQueryListener implements SearchView.OnQueryTextListener {
    final ContactsFragment owner;
    ContactSearchQueryListener(ContactsFragment owner) {
        this.owner = owner;
    }
    public boolean onQueryTextChange(String newText) {
        LogHelper.info("ContactFragment", "filtering with text: " + newText);
        ContactsFragment.serverAdapter.getFilter().filter(newText);
        ContactsFragment.phoneAdapter.getFilter().filter(newText);
        // Returning true marks the text change as handled.
        return true;
    }
    public boolean onQueryTextSubmit(String query) {
        LogHelper.info("ContactFragment", "onQueryTextSubmit" + query);
        return true;
    }
}
