/*
 * Filters both the new and saved adapters on every keystroke, so switching screens shows results
 * for the same query. Submitting only logs the query, and both callbacks report the event as
 * handled.
 */
package app.calls.history;

import android.util.Log;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final VoicemailFragment owner;

    SearchQueryListener(VoicemailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        VoicemailFragment.newAdapter.getFilter().filter(query);
        VoicemailFragment.savedAdapter.getFilter().filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("VoicemailFragment", "onQueryTextSubmit" + query);
        return true;
    }
}
