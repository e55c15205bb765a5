/*
 * Passes each change of the search text to the four call-history adapters (all, missed, incoming,
 * outgoing), so every tab filters by the same query. Submitting a query only logs it.
 */
package app.calls.history;

import androidx.appcompat.widget.SearchView;

import app.helpers.LogHelper;

class CallHistorySearchListener implements SearchView.OnQueryTextListener {

    final CallHistoryFragment fragment;

    CallHistorySearchListener(CallHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        CallHistoryFragment.allAdapter.getFilter().filter(newText);
        CallHistoryFragment.missedAdapter.getFilter().filter(newText);
        CallHistoryFragment.incomingAdapter.getFilter().filter(newText);
        CallHistoryFragment.outgoingAdapter.getFilter().filter(newText);
        // Returning true tells the SearchView the change has been handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        LogHelper.info("CallHistoryFragment", "onQueryTextSubmit"+query);
        return true;
    }


}
