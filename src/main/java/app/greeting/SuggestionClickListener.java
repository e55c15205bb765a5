package app.greeting;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final ForwardClickListener nonLocalOwner;
    final SectionedContactAdapter selectedAdapter;
    final SearchView search_box;
    SuggestionClickListener(ForwardClickListener forwardClickListener, SectionedContactAdapter contactAdapter2, SearchView mSearchBox) {
        this.nonLocalOwner = forwardClickListener;
        this.selectedAdapter = contactAdapter2;
        this.search_box = mSearchBox;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // position is an index into getContacts(), so that list must hold the rows currently
        // shown.
        nonLocalOwner.adapter.forwardTarget = selectedAdapter.getContacts().get(position).getNickname();
        search_box.setQuery(nonLocalOwner.adapter.forwardTarget, true);
        // Hides the box after filling it with the picked name.
        search_box.setVisibility(View.GONE);
        // Set last. A later text change in SearchQueryListener clears it again.
        nonLocalOwner.adapter.contactSelected = true;
    }
}
