package app.chat.detail;

import androidx.appcompat.widget.SearchView;

import app.greeting.SectionedContactAdapter;

// These handle contact searching
class SearchQueryListener implements SearchView.OnQueryTextListener {
	final ForwardVoicemailClickListener owner;
	final SectionedContactAdapter adapter;

	SearchQueryListener(ForwardVoicemailClickListener forwardVoicemailClickListener, SectionedContactAdapter contactAdapter) {
		owner = forwardVoicemailClickListener;
		adapter = contactAdapter;
	}

	/**
	 * Typing stores the text but clears the selection. Only picking a row from the list makes the
	 * voicemail forwardable.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.getFilter().filter(newText);
		owner.fragment.forwardTarget = newText;
		owner.fragment.contactSelected = false;
		return true;
	}

	/**
	 * Submitting keeps the text and hides the keyboard, but does not mark a contact selected.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		owner.fragment.forwardTarget = query;
		owner.fragment.hideKeyboard();
		return true;
	}
}
