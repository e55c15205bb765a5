/*
 * Screen for starting a chat. onCreateView lists server contacts followed by local contacts
 * through a shared static ContactAdapter. It wires a filter field, a row for entering a new
 * number, and row clicks. selectContact opens a chat directly, or first shows a dialog to pick one
 * of the contact's numbers.
 */
package app.chat.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import app.calls.Contact;
import app.calls.DrawableItem;
import app.calls.LocalContact;
import app.calls.ServerContact;
import app.calls.AccountSession;
import app.greeting.CallAutocompleteAdapter;
import app.greeting.ContactAdapter;
import org.linphone.LinphoneActivity;

public class NewChatFragment extends Fragment {

	/**
	 * Set in onCreateView; onResume attaches the adapter to it when it had to build a new one.
	 */
	private ListView contactSuggestions;
	/**
	 * Static, so one adapter is shared by every instance. onResume builds one only when it is null, but
	 * building the view always replaces it.
	 */
	static ContactAdapter adapter;

	/**
	 * A contact with at most one filled number goes straight to the activity by its display name. A
	 * contact with several numbers gets a dialog to pick the number to chat with.
	 */
	void selectContact(int listPosition) {
		// listPosition indexes the shared adapter's items, so it must match the list the user
		// tapped.
		Contact contact = adapter.getItem(listPosition);

		// The dialog is shown only for more than one filled number. Zero or one filled numbers
		// open the chat by display name.
		if (contact.countFilledNumbers() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			List<DrawableItem> numbers = new ArrayList<DrawableItem>();
			// each number once: an extension and a cell may be the same
			for (String number : new LinkedHashSet<String>(Arrays.asList(contact.getNickname(), contact.getMobilePhone(), contact.getExtension(), contact.getWorkPhone()))) {
				// For example nickname "101", mobile "555", extension "555" and an empty work
				// phone give the set "101", "555", "". The empty entry is skipped, leaving two
				// rows.
				if (number != null && !"".equals(number)) {
					numbers.add(new DrawableItem(number, getContext().getDrawable(R.drawable.baseline_chat_black_48)));
				}
			}
			// The dialog reuses a plain list layout, and each number row gets the chat icon.
			View layout = getActivity().getLayoutInflater().inflate(R.layout.list_unstyled, null);
			ListView listView = layout.findViewById(R.id.listView1);
			listView.setAdapter(new CallAutocompleteAdapter((AppCompatActivity) getActivity(), numbers));
			builder.setTitle(contact.getFullName());
			builder.setCancelable(true);
			builder.setView(layout);
			AlertDialog dialog = builder.create();
			// The listener gets the numbers list and the dialog built above.
			listView.setOnItemClickListener(new ChatNumberSelectListener(this, numbers, dialog));
			dialog.show();
		}
		else {
			((LinphoneActivity) getActivity()).openChatWith(contact.getDisplayName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter==null) {
			// A copy is made, so adding local contacts never changes the shared server list.
			// Server contacts come first.
			ArrayList<Contact> contacts = new ArrayList<Contact>(ServerContact.serverContacts);
			contacts.addAll(LocalContact.contacts);
			adapter = new ContactAdapter((AppCompatActivity) getActivity(), contacts);
			contactSuggestions.setAdapter(adapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Any failure while setting up the action bar is printed and otherwise ignored, so the
		// screen still shows.
		try {
			((LinphoneActivity) getActivity()).getSupportActionBar().show();
			((LinphoneActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

			((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(getContext().getString(AccountSession.getChatTitleResId()));
			Spinner spinner = getActivity().findViewById(R.id.nav_spinner);

			// The activity's navigation spinner is hidden only if its layout has one.
			if (spinner != null) {
				spinner.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_chat, container, false);

		EditText filter = view.findViewById(R.id.new_chat_filter);
		TextView newNumberText = view.findViewById(R.id.new_chat_filter_number);
		RelativeLayout newNumberLayout = view.findViewById(R.id.new_chat_new_number_layout);

		newNumberLayout.setOnClickListener(new TextSubmitListener(this, filter));
		contactSuggestions = view.findViewById(R.id.call_contact_suggestions);

		// Builds a fresh adapter on every view creation and replaces the static one shared by all
		// instances.
		ArrayList<Contact> contacts = new ArrayList<Contact>(ServerContact.serverContacts);
		contacts.addAll(LocalContact.contacts);
		adapter = new ContactAdapter((AppCompatActivity) getActivity(), contacts);
		// An empty filter is applied once at the start, before any text is typed.
		adapter.getFilter().filter("");

		filter.addTextChangedListener(new NumericFilterWatcher(this, newNumberText, newNumberLayout));
		contactSuggestions.setAdapter(adapter);
		contactSuggestions.setOnItemClickListener(new ItemSelectListener(this));

		return view;
	}
}
