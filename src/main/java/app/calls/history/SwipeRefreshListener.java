/*
 * On pull-to-refresh, marks contact loading as in progress before asking the fragment to reload,
 * so the flag is already set when reloadContacts runs.
 */
package app.calls.history;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ContactsFragment owner;
    SwipeRefreshListener(ContactsFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onRefresh()  {
        ContactsFragment.loadingInProgress = true;
        owner.reloadContacts();
    }
}
