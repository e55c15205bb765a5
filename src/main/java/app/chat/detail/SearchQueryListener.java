package app.chat.detail;

import androidx.appcompat.widget.SearchView;

import app.greeting.SectionedContactAdapter;

// These handle contact searching
class SearchQueryListener implements SearchView.OnQueryTextListener {
	final ForwardVoicemailClickListener owner;
	final SectionedContactAdapter adapter;

	SearchQueryListener(ForwardVoicemailClickListener forwardVoicemailClickListener, SectionedContactAdapter contactAdapter2) {
		owner = forwardVoicemailClickListener;
		adapter = contactAdapter2;
	}

	/**
	 * Typing stores the text but clears saveability. Only picking a row from the list makes the
	 * voicemail forwardable.
	 */
	@Override
	public boolean onQueryTextChange(String s) {
		adapter.getFilter().filter(s);
		owner.fragment.numberText = s;
		owner.fragment.isVoicemailSaveable = false;
		return true;
	}

	/**
	 * Submitting keeps the text and hides the keyboard, but does not mark the voicemail saveable.
	 */
	@Override
	public boolean onQueryTextSubmit(String s) {
		owner.fragment.numberText = s;
		owner.fragment.hideKeyboard();
		return true;
	}
}
