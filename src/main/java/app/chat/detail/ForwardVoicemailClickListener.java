/*
 * Opens the dialog for forwarding a voicemail. The dialog lists server contacts with a nickname,
 * filtered through a search view. The listeners it creates share state through the fragment's
 * contactSelected and forwardTarget fields. The positive button's handler is swapped after show()
 * so the dialog can stay open until a contact is picked.
 */
package app.chat.detail;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.List;

import app.calls.Contact;
import app.calls.history.ContactsFragment;
import app.greeting.SectionedContactAdapter;

// OnClickListener for triggering a Forwarding Dialog box
class ForwardVoicemailClickListener implements View.OnClickListener {
	final VoicemailDetailsFragment fragment;

	ForwardVoicemailClickListener(VoicemailDetailsFragment voicemailDetailsFragment) {
		fragment = voicemailDetailsFragment;
	}

	@Override
	public void onClick(View view) {
		ArrayList<Contact> serverContacts;
		// Resets the selection each time the dialog opens, so a choice from an earlier dialog
		// cannot be forwarded.
		fragment.contactSelected = false;
		fragment.forwardTarget = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);

		builder.setTitle(R.string.forward_voicemail_title);

		View dialogLayout = fragment.inflater.inflate(R.layout.dialog_forward_voicemail, null);
		ListView contactsList = dialogLayout.findViewById(R.id.contact_data_forward_voicemail);

		serverContacts = new ArrayList<Contact>();

		// Copies only contacts with a non-empty nickname, in the adapter's order. Contacts without
		// one cannot be chosen as a target.
		for (int i = 0; i < ContactsFragment.serverAdapter.getCount(); i++) {
			if (!"".equals(ContactsFragment.serverAdapter.getItem(i).getNickname())) {
				serverContacts.add(ContactsFragment.serverAdapter.getItem(i));
			}
		}

		SectionedContactAdapter adapter = new SectionedContactAdapter((AppCompatActivity) fragment.getActivity(), serverContacts);

		contactsList.setAdapter(adapter);

		SearchManager searchManager =
				(SearchManager)fragment.activity.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = dialogLayout.findViewById(R.id.forwardVoicemailSearch);

		// Search settings come from the hosting activity's component.
		searchView.setSearchableInfo(
				searchManager.getSearchableInfo(fragment.activity.getComponentName()));

		try {
			searchView.findViewById(R.id.lv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The query listener filters this adapter and stores the typed text, but only a row click
		// sets contactSelected.
		searchView.setOnQueryTextListener(new SearchQueryListener(this, adapter));
		searchView.setOnClickListener(new SearchViewOpenListener(this,searchView));

		contactsList.setOnItemClickListener(new FilteredContactClickListener(this, adapter, searchView));
		// Rows are still handled by the item click listener set just above.
		contactsList.setClickable(false);

		builder.setView(dialogLayout);

		// The real handler replaces this one after show().
		builder.setPositiveButton(R.string.forward, new EmptyDialogListener(this));
		builder.setNegativeButton(R.string.cancel, new ClearFilterDialogListener(this, adapter));

		AlertDialog dialog = builder.create();
		dialog.show();
		// getButton gives a button only after show(). Setting its listener here replaces
		// AlertDialog's click handling, so a tap no longer closes the dialog by itself.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ForwardConfirmListener(this, adapter, dialog));
	}
}
