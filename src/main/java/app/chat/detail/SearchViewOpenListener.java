/*
 * A tap anywhere on the search view expands it for typing, not only a tap on its search icon.
 */
package app.chat.detail;

import android.view.View;

import androidx.appcompat.widget.SearchView;

class SearchViewOpenListener implements View.OnClickListener {
	final ForwardVoicemailClickListener owner;
	final SearchView searchView;

	SearchViewOpenListener(ForwardVoicemailClickListener forwardVoicemailClickListener, SearchView searchView) {
		owner = forwardVoicemailClickListener;
		this.searchView = searchView;
	}

	@Override
	public void onClick(View view) {
		searchView.setIconified(false);
	}
}
