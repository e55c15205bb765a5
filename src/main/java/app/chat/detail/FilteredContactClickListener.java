/*
 * Handles a tap on a contact row in the forward dialog: it records the contact's nickname as the
 * forward target and marks a contact as chosen.
 */
package app.chat.detail;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import app.calls.Contact;
import app.greeting.SectionedContactAdapter;

class FilteredContactClickListener implements AdapterView.OnItemClickListener {
	final ForwardVoicemailClickListener owner;
	final SectionedContactAdapter adapter;
	final SearchView searchView;

	FilteredContactClickListener(ForwardVoicemailClickListener forwardVoicemailClickListener, SectionedContactAdapter contactAdapter, SearchView searchView) {
		owner = forwardVoicemailClickListener;
		adapter = contactAdapter;
		this.searchView = searchView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		view.setSelected(true);
		// The position indexes the adapter's current contacts.
		owner.fragment.forwardTarget = adapter.getContacts().get(position).getNickname();
		// Submitting the query fires the search listener's text change, which sets contactSelected
		// to false. That is why the flag is set only after this call.
		searchView.setQuery(owner.fragment.forwardTarget, true);
		searchView.setVisibility(View.GONE);
		owner.fragment.contactSelected = true;
	}
}
