package app.chat.detail;

import androidx.appcompat.widget.SearchView;

import app.greeting.ContactAdapter2;

// These handle contact searching
class SearchQueryListener implements SearchView.OnQueryTextListener {
	final ForwardVoicemailClickListener owner;
	final ContactAdapter2 adapter;

	SearchQueryListener(ForwardVoicemailClickListener forwardVoicemailClickListener, ContactAdapter2 contactAdapter) {
		owner = forwardVoicemailClickListener;
		adapter = contactAdapter;
	}

	/**
	 * Typing stores the text but clears saveability. Only picking a row from the list makes the
	 * voicemail forwardable.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.getFilter().filter(newText);
		owner.fragment.numberText = newText;
		owner.fragment.isVoicemailSaveable = false;
		return true;
	}

	/**
	 * Submitting keeps the text and hides the keyboard, but does not mark the voicemail saveable.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		owner.fragment.numberText = query;
		owner.fragment.hideKeyboard();
		return true;
	}
}
