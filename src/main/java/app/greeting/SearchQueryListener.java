/*
 * Copies the search text into the owner's adapter as the forward target. Every change also filters
 * the contact suggestions and clears contactSelected, so typed text no longer counts as a chosen
 * contact. A submit only stores the text and hides the keyboard. Both return true to mark the
 * event handled.
 */
package app.greeting;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener{
    final ForwardClickListener owner;
    final SectionedContactAdapter suggestionAdapter;
    SearchQueryListener(ForwardClickListener forwardClickListener, SectionedContactAdapter contactAdapter) {
        this.owner = forwardClickListener;
        this.suggestionAdapter = contactAdapter;

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        owner.adapter.forwardTarget = query;
        owner.adapter.hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        suggestionAdapter.getFilter().filter(newText);
        owner.adapter.forwardTarget = newText;
        owner.adapter.contactSelected = false;
        return true;
    }
}
