/*
 * Turns a tapped suggestion into the forward target by taking that contact's nickname, writing it
 * into the search box with submit, hiding the box and marking contactSelected.
 */
package app.greeting;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final ForwardClickListener owner;
    final SectionedContactAdapter suggestionAdapter;
    final SearchView searchBox;
    SuggestionClickListener(ForwardClickListener forwardClickListener, SectionedContactAdapter contactAdapter, SearchView searchBox) {
        this.owner = forwardClickListener;
        this.suggestionAdapter = contactAdapter;
        this.searchBox = searchBox;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // position indexes getContacts(), so that list must be in the same order as the rows
        // shown.
        owner.adapter.forwardTarget = suggestionAdapter.getContacts().get(position).getNickname();
        searchBox.setQuery(owner.adapter.forwardTarget, true);
        searchBox.setVisibility(View.GONE);
        // Set last because a SearchQueryListener on this box would clear the flag when setQuery
        // changes the text.
        owner.adapter.contactSelected = true;
    }
}
