/*
 * Shows a contact form and saves it into the shared ServerContact.serverContacts list. onCreate
 * turns the "Contact Position" argument into contact, and Android runs it before onCreateView.
 * onCreateView then fills the fields from one of three sources: a user_number argument, that
 * contact, or a number and a call history entry for a new contact. Choosing the submit menu item
 * calls saveContact. It either appends a new ServerContact or edits the chosen one in place, sorts
 * the list and starts a ContactUpdateTask. It then goes back and refreshes call entries.
 */
package app.chat.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.calls.Contact;
import app.calls.ServerContact;
import app.calls.history.CallHistoryFragment;
import app.calls.history.ContactsFragment;
import app.helpers.LogHelper;
import app.tabs.TabsFragment;
import org.linphone.LinphoneActivity;

public class AddEditContactFragment extends Fragment {

/**
 * Null means saveContact creates a new contact. Otherwise it is the very object held in
 * ServerContact.serverContacts, so edits change the list entry itself.
 */
private Contact contact;
	private EditText firstNameField, lastNameField, workNumberField, cellNumberField, homeNumberField,
			emailField;
	/**
	 * Static, so it is shared by every instance. saveContact clears it first; nothing in this file
	 * sets it true.
	 */
	public static boolean saving;

	/**
	 * Hides the keyboard.
	 */
	private void hideKeyboard() {
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_add_edit_contact, container, false);

		// Letting the root view take focus in touch mode means no text field is focused when the
		// form opens.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		// Needs an arguments bundle on this fragment. A missing user_number becomes "", so the
		// check below only has to test for empty.
		String userNumber = (getArguments().getString("user_number") != null) ? getArguments().getString("user_number") : "";

		// Editable fields for Contact entry
		firstNameField = view.findViewById(R.id.FirstNameEditText);
		lastNameField = view.findViewById(R.id.LastNameEditText);
		workNumberField = view.findViewById(R.id.WorkNumberEditText);
		cellNumberField = view.findViewById(R.id.CellNumberEditText);
		homeNumberField = view.findViewById(R.id.HomeNumberEditText);
		emailField = view.findViewById(R.id.EmailEditText);
		TextView extensionField = view.findViewById(R.id.ExtensionSecondView);

		// If we are coming from the 'user_number' field we should use this for their extension
		if (userNumber != null && !userNumber.equals("")) {
			cellNumberField.setText(userNumber);
		} else if (getArguments().getInt("Contact Position", -1) > -1) {
			// The fields map to the getters crosswise: work shows getMobilePhone, cell shows
			// getExtension and home shows getWorkPhone. saveContact and describeContact use the
			// same pairing, so all three must change together.
			workNumberField.setText(contact.getMobilePhone());
			cellNumberField.setText(contact.getExtension());
			homeNumberField.setText(contact.getWorkPhone());
			// The first tag is used as the email address. A contact with no tags leaves the field
			// empty.
			if(contact.tags.size() >= 1) {
				emailField.setText(contact.tags.get(0));
			}
			firstNameField.setText(contact.getFirstName());
			lastNameField.setText(contact.getLastName());
			// Any sortOrder other than -1 makes the names read-only, though the number fields stay
			// editable.
			if(contact.sortOrder != -1) {
				firstNameField.setEnabled(false);
				lastNameField.setEnabled(false);
			}
			// The nickname is shown in a read-only extension row, and only when it is not empty.
			if(!contact.getNickname().equals("")) {
				view.findViewById(R.id.ExtensionTextView).setVisibility(View.VISIBLE);
				view.findViewById(R.id.add_edit_contact_extension_layout).setVisibility(View.VISIBLE);
				extensionField.setVisibility(View.VISIBLE);
				extensionField.setText(contact.getNickname());
				extensionField.setEnabled(false);
			}
			// Editing existing contact
		} else {
			((LinphoneActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.title_add_contact));

			if(getArguments().getString("number") != null) {
				workNumberField.setText(getArguments().getString("number"));
			}

			String callHistoryPosition = getArguments().getString("CallHistory Position");

			if (callHistoryPosition != null) {
				// Keeps only digits, * and #. For example "(555) 123-4567" becomes "5551234567".
				String strippedCallLogNumber = callHistoryPosition.replaceAll("[^0-9*#]+", "");
				cellNumberField.setText(strippedCallLogNumber);
			}
		}


		// Each watcher gets this fragment, so it can reach the fields and state above.
		firstNameField.addTextChangedListener(new FirstNameWatcher(this));
		lastNameField.addTextChangedListener(new LastNameWatcher(this));
		workNumberField.addTextChangedListener(new WorkNumberWatcher(this));
		cellNumberField.addTextChangedListener(new CellNumberWatcher(this));
		homeNumberField.addTextChangedListener(new HomeNumberWatcher(this));
		emailField.addTextChangedListener(new EmailWatcher(this));

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returning false even after saving lets other handlers still see the menu event.
		if(item.getItemId() == R.id.action_bar_submit)
		{
			saveContact();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		final int position = getArguments().getInt("Contact Position", -1);
		LogHelper.debug("Contact position", position+"");
		// contact stays null for -1, which saveContact treats as creating a new contact. Any other
		// value must be a valid index into the full server contact list.
		if(position > -1) {
			contact = ServerContact.serverContacts.get(position);
		}
		// Collapses the tabs' search box if the shared options menu exists and has one.
		if(TabsFragment.optionsMenu!=null && TabsFragment.optionsMenu.findItem(R.id.action_bar_search) != null) {
			MenuItemCompat.collapseActionView(TabsFragment.optionsMenu.findItem(R.id.action_bar_search));
		}
	}

	private String describeContact(Contact contact) {
		// Null parts print as empty text. The labels follow the same crosswise field pairing as
		// onCreateView.
		return "First Name: " + (contact.getFirstName() != null ? contact.getFirstName() : "" ) +
				" " +
				"Last Name: " + (contact.getLastName() != null ? contact.getLastName() : "" ) +
				" " +
				"Extension: " + (contact.getNickname() != null ? contact.getNickname() : "" ) +
				" " +
				"Work Number: " + (contact.getMobilePhone() != null ? contact.getMobilePhone() : "" ) +
				" " +
				"Cell Number: " + (contact.getExtension() != null ? contact.getExtension() : "" ) +
				" " +
				"Home Number: " + (contact.getWorkPhone() != null ? contact.getWorkPhone() : "" ) ;
	}

	public void saveContact()
	{
		saving = false;

		if (contact == null) {
			LogHelper.debug("Cell number", cellNumberField.getText().toString());
			// The new contact is built from the current field text. Blanks and false fill the
			// remaining constructor arguments.
			ServerContact updatedContact = new ServerContact(
					firstNameField.getText().toString(),
					lastNameField.getText().toString(),
					workNumberField.getText().toString(),
					cellNumberField.getText().toString(),
					homeNumberField.getText().toString(), "", "",
					emailField.getText().toString(), "", "", false,
					"","");
			// It is added and sorted before the task starts, so lists that read serverContacts
			// show it at once.
			ServerContact.serverContacts.add(updatedContact);
			Collections.sort(ServerContact.serverContacts);
			new ServerContact.ContactUpdateTask().execute("create", updatedContact, "notUpdating");
		} else {
			// No copy is made: every setter below changes the shared list entry directly.
			Contact updatedContact = contact;
			LogHelper.debug("Update contact fields", describeContact(updatedContact));
			updatedContact.setFirstName(firstNameField.getText().toString());
			updatedContact.setLastName(lastNameField.getText().toString());
			updatedContact.setWorkPhone(homeNumberField.getText().toString());
			updatedContact.setExtension(cellNumberField.getText().toString());
			LogHelper.debug("Cell number", cellNumberField.getText().toString());
			updatedContact.setMobilePhone(workNumberField.getText().toString());
			// If tags exist, the first one is overwritten, even with empty text. Otherwise a new
			// list is made only for text longer than 3 characters: "a@b" is dropped, "a@bc" is
			// stored.
			if(updatedContact.tags.size() >= 1) {
				updatedContact.tags.set(0, emailField.getText().toString());
			} else if(emailField.getText().toString().length() > 3) {
				ArrayList<String> emailList = new ArrayList<>();
				emailList.add(emailField.getText().toString());
				updatedContact.tags = emailList;
			}
			LogHelper.debug("Contact info", updatedContact.toString());
			ArrayList<String> groupList = new ArrayList<>();
			// Makes sure "ext" is among the comma-separated group ids. For example "sales,support"
			// splits to two items; "ext" is missing, so it is added. The list prints as "[sales,
			// support, ext]", and removing the brackets stores "sales, support, ext".
			String[] strArray = updatedContact.groupIds.split(",");
			groupList.addAll(Arrays.asList(strArray));
			// String.split drops trailing empty strings, so a value such as "," yields no items
			// and takes this branch.
			if(groupList.size() == 0) {
				groupList.add("ext");
			} else {
				boolean extPresent = false;
				for(int i = 0; i < groupList.size(); i++) {
					// Trimming matters because the re-joined string puts a space after each comma,
					// so a saved " ext" must still match.
					if(groupList.get(i).trim().equals("ext")) {
						extPresent = true;
					}
				}
				if(!extPresent) groupList.add("ext");
			}
			// After either branch above the list holds at least "ext", so this is always true
			// here.
			if(groupList.size() > 0) {
				updatedContact.setGroupIds(groupList.toString().substring(1, groupList.toString().length()-1));
			}
			new ServerContact.ContactUpdateTask().execute("update", updatedContact, "");
			// The edited contact is the one the list and the details screen show: the list is sorted by its new name.
			Collections.sort(ServerContact.serverContacts);
		}

		// The keyboard is hidden while this fragment's focused view still exists, before going
		// back.
		hideKeyboard();
		((LinphoneActivity) getActivity()).setSavedContactTitle(firstNameField.getText().toString() + " " + lastNameField.getText().toString());
		((LinphoneActivity) getActivity()).showContactSavedToast(firstNameField.getText().toString() + " " + lastNameField.getText().toString());
		// Going back leaves this screen, then call entries are refreshed so they can pick up the
		// saved name.
		getActivity().onBackPressed();
		CallHistoryFragment.updateCallEntries(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// This menu supplies action_bar_submit, which onOptionsItemSelected handles.
		inflater.inflate(R.menu.submit_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
