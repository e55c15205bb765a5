/*
 * Drives the contacts page and contact details through Robolectric, checking the detail rows, the
 * intents their actions start and the contact rows the app writes to the NsApiServer's contact
 * table. setUp resets through ContactsFragmentTest, adds one phone-book contact, grants
 * READ_CONTACTS, opens the main screen and waits until four contacts are listed and
 * ServerContact.loading is false; tearDown restores. Tests move about with tap, back and menu,
 * each of which idles the main looper so fragment changes apply before the asserts, and poll the
 * server table with waitForContact for the app's writes.
 */
package app.chat.detail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.onecloud.onecloudmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.call.CallOutgoingActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.calls.Contact;
import app.calls.LocalContact;
import app.calls.MainScreen;
import app.calls.ServerContact;
import app.calls.history.ContactsFragmentTest;
import app.calls.history.ContactsFragmentTest.PhoneBook;
import nsapi.NsApiServer;

import static app.calls.MainScreen.open;
import static app.calls.history.ContactsFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11 jobs 5-10: a contact's details and their actions; adding, editing, deleting and favouring contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

	/**
	 * Activity opened in setUp; every helper finds its views through it.
	 */
	private LinphoneActivity a;

	@Before
	public void setUp() throws Exception {
		ContactsFragmentTest.reset();
		// Paul Phone is the device contact the second spinner entry lists.
		PhoneBook.add("1", "Paul Phone", "0", "5550111", ContactsContract.CommonDataKinds.Phone.TYPE_HOME, null);
		// Granted before open so the screen can read the phone book from the start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		a = open(null);
		// The list must show its four contacts and loading must be over before any test taps a
		// row.
		waitFor(() -> list().getAdapter().getCount() == 4 && !ServerContact.loading);
	}

	@After
	public void tearDown() throws Exception {
		ContactsFragmentTest.restore();
	}

	@Test
	public void details_serverContacts_rowsPerField_callChatAndEmailActions() throws Exception {
		View bob = tap("Bob Brown");
		// a domain user: extension with presence, no delete row
		assertEquals("[1002 Extension, 1002 Cell]", rows(bob, R.id.contact_details_number_layout));
		// The extension row shows presence.
		assertEquals(View.VISIBLE, row(bob, R.id.contact_details_number_layout, 0).findViewById(R.id.contact_details_item_presence).getVisibility());
		assertEquals("[bob@demo.example Email]", rows(bob, R.id.contact_details_email_layout));
		assertEquals("[Edit contact Bob Brown]", rows(bob, R.id.contact_details_extras_layout));
		// No delete row for a domain user.
		assertEquals(0, ((ViewGroup) bob.findViewById(R.id.contact_details_delete_layout)).getChildCount());
		back();

		View dave = tap("Dave Diaz");
		assertEquals("Dave Diaz", MainScreen.shownTitle(a));
		// The favourite button is shown for a server contact; it is gone for the phone contact
		// below.
		assertEquals(View.VISIBLE, a.findViewById(R.id.contact_details_fab).getVisibility());
		assertEquals("[+15550101 Work, +15550102 Home]", rows(dave, R.id.contact_details_number_layout));
		assertEquals("[Delete contact Dave Diaz]", rows(dave, R.id.contact_details_delete_layout));

		// Call on row 1 starts CallOutgoingActivity with that row's number and the contact's name
		// as extras.
		row(dave, R.id.contact_details_number_layout, 1).findViewById(R.id.contact_details_item_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(CallOutgoingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("+15550102", call.getStringExtra("number"));
		assertEquals("Dave Diaz", call.getStringExtra("name"));

		// Chat on the Work row opens ChatMessageFragment with that number as its argument.
		row(dave, R.id.contact_details_number_layout, 0).findViewById(R.id.contact_details_item_chat).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown() instanceof ChatMessageFragment);
		assertEquals("+15550101", shown().getArguments().getString("number"));
		back();

		// After back, shown() is Dave's details again; tapping the e-mail row starts a SENDTO
		// intent with a mailto address.
		row(shown().getView(), R.id.contact_details_email_layout, 0).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("dave@example.org", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void details_phoneContact_mapAndWebsiteRows() throws Exception {
		((Spinner) a.findViewById(R.id.nav_spinner)).setSelection(1);
		waitFor(() -> list().getAdapter().getCount() == 1);
		// the phone's reader fills no address or website: they are set as a fuller reader would
		LocalContact paul = (LocalContact) LocalContact.contacts.get(0);
		// Organization fills the Work address row and website the Home address row, as the assert
		// below shows.
		paul.setOrganization("1 Main St");
		paul.setWebsite("2 High St");
		paul.webAddresses.add("www.paul.example.org");

		View view = tap("Paul Phone");
		assertEquals(View.GONE, a.findViewById(R.id.contact_details_fab).getVisibility());
		assertEquals("[555-0111 Home]", rows(view, R.id.contact_details_number_layout));
		assertEquals("[1 Main St Work address, 2 High St Home address]", rows(view, R.id.contact_details_address_layout));
		row(view, R.id.contact_details_address_layout, 1).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		// The address goes URL-encoded into a geo query, with spaces as %20, aimed at the Google
		// Maps package.
		assertEquals("geo:0,0?q=2%20High%20St", map.getData().toString());
		assertEquals("com.google.android.apps.maps", map.getPackage());
		row(view, R.id.contact_details_web_layout, 0).performClick();
		assertEquals("http://www.paul.example.org", shadowOf(a).getNextStartedActivity().getData().toString());
		// No Edit row for a phone contact.
		assertEquals(0, ((ViewGroup) view.findViewById(R.id.contact_details_extras_layout)).getChildCount());
	}

	@Test
	public void addContact_fromTheMenu_createsItOnTheServer_andAReloadReadsItBack() throws Exception {
		menu(R.id.action_bar_add_contact);
		View form = shown().getView();
		// The add form starts empty.
		assertEquals("", field(form, R.id.FirstNameEditText).getText().toString());
		field(form, R.id.FirstNameEditText).setText("Fay");
		field(form, R.id.LastNameEditText).setText("Fox");
		field(form, R.id.WorkNumberEditText).setText("5550303");
		menu(R.id.action_bar_submit);

		assertEquals("Fay Fox saved", ShadowToast.getTextOfLatestToast());
		// Saving clears the back stack and lists Fay at the end before the server write is
		// checked.
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("[Erin Evans, Bob Brown, Carol Clark, Dave Diaz, Fay Fox]", names());
		JSONObject fay = waitForContact("first_name", "Fay");
		// owner is the account's user, 1001.
		assertEquals("1001", fay.getString("owner"));
		assertEquals("Fox", fay.getString("last_name"));
		assertEquals("5550303", fay.getString("work_phone"));

		// read back from the server, without an e-mail
		((SwipeRefreshLayout) a.findViewById(R.id.contact_data_parent_view)).performRefresh();
		waitFor(() -> !ServerContact.loading && list().getVisibility() == View.VISIBLE);
		assertEquals("[Erin Evans, Bob Brown, Carol Clark, Dave Diaz, Fay Fox]", names());
		assertEquals(fay.getString("contact_id"), ((ServerContact) ServerContact.findById("5550303")).getId());
	}

	@Test
	public void editContact_underASearchFilter_editsTheContactShown() throws Exception {
		MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_bar_search);
		// Expanding the search action view puts its text field in the view tree so it can be typed
		// into.
		search.expandActionView();
		((EditText) search.getActionView().findViewById(R.id.search_src_text)).setText("dave");
		waitFor(() -> list().getAdapter().getCount() == 1);
		View details = tap("Dave Diaz");
		// Row 0 of the extras section is Edit contact.
		row(details, R.id.contact_details_extras_layout, 0).performClick();
		ShadowLooper.idleMainLooper();

		View form = shown().getView();
		assertEquals("Dave", field(form, R.id.FirstNameEditText).getText().toString());
		assertEquals("+15550101", field(form, R.id.WorkNumberEditText).getText().toString());
		assertEquals("+15550102", field(form, R.id.HomeNumberEditText).getText().toString());
		field(form, R.id.WorkNumberEditText).setText("5550999");
		field(form, R.id.EmailEditText).setText("dave@new.example");
		menu(R.id.action_bar_submit);

		JSONObject dave = waitForContact("work_phone", "5550999");
		// Under the filter Dave is at position 0, yet the edit lands on contact 3, keeps his home
		// phone and leaves contact 4's work phone as it was.
		assertEquals("3", dave.getString("contact_id"));
		assertEquals("dave@new.example", dave.getString("email"));
		assertEquals("+15550102", dave.getString("home_phone"));
		assertEquals("+15550201", contact("contact_id", "4").getString("work_phone"));
		assertEquals("Dave", ServerContact.findById("5550999").getFirstName());
	}

	@Test
	public void editContact_saved_detailsShowTheEditedNameAndNumbers() throws Exception {
		View details = tap("Dave Diaz");
		row(details, R.id.contact_details_extras_layout, 0).performClick();
		ShadowLooper.idleMainLooper();
		View form = shown().getView();
		field(form, R.id.FirstNameEditText).setText("David");
		field(form, R.id.WorkNumberEditText).setText("5550999");
		menu(R.id.action_bar_submit);

		// Saving an edit returns to the details, which show the new name as the title and the new
		// work number formatted as 555-0999.
		assertTrue(shown() instanceof ContactDetailsFragment);
		assertEquals("David Diaz", MainScreen.shownTitle(a));
		assertEquals("[555-0999 Work, +15550102 Home]", rows(shown().getView(), R.id.contact_details_number_layout));
		waitForContact("work_phone", "5550999");
	}

	@Test
	public void deleteContact_confirmed_deletesItAndGoesBack() throws Exception {
		View dave = tap("Dave Diaz");
		row(dave, R.id.contact_details_delete_layout, 0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this contact?", shadowOf(confirm).getMessage().toString());
		// Confirming runs the delete; idling lets the back navigation and the toast happen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("Contact deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("[Erin Evans, Bob Brown, Carol Clark]", names());
		// The server row goes away later than the list update, so it is polled.
		waitFor(() -> contact("contact_id", "3") == null);
	}

	@Test
	public void favouriteButton_togglesTheStarAndTheServersTags() throws Exception {
		tap("Dave Diaz");
		View fab = a.findViewById(R.id.contact_details_fab);
		// fab is the activity's button: the tap makes Dave a favourite in memory at once, and the
		// server's tags become fav afterwards.
		fab.performClick();
		assertTrue(ServerContact.findById("+15550101").favorite);
		waitFor(() -> "fav".equals(contact("contact_id", "3").optString("tags")));
		back();

		tap("Erin Evans");
		// The same button view on Erin's details turns her favourite off, and her tags become ext.
		fab.performClick();
		assertFalse(ServerContact.findById("+15550201").favorite);
		waitFor(() -> "ext".equals(contact("contact_id", "4").optString("tags")));
	}

	private ListView list() {
		return a.findViewById(R.id.contact_data_view);
	}

	private String names() {
		return ContactsFragmentTest.names(list());
	}

	/** Taps this contact's row on the contacts page; returns the details' view. */
	private View tap(String name) {
		ListView list = list();
		int i = 0;
		while (!((Contact) list.getAdapter().getItem(i)).getFullName().trim().equals(name)) {
			i++;
		}
		// A freshly built row view is passed as the clicked view, with position and id both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowLooper.idleMainLooper();
		assertTrue(shown() instanceof ContactDetailsFragment);
		return shown().getView();
	}

	private Fragment shown() {
		return a.getSupportFragmentManager().findFragmentById(R.id.containerView);
	}

	private void back() {
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	/** Taps this item of the toolbar's menu (what its handler returns is not shown: submit's gives false). */
	private void menu(int id) {
		Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		assertTrue(menu.findItem(id).isVisible());
		menu.performIdentifierAction(id, 0);
		ShadowLooper.idleMainLooper();
	}

	private static EditText field(View form, int id) {
		return form.findViewById(id);
	}

	private static View row(View details, int section, int index) {
		return ((ViewGroup) details.findViewById(section)).getChildAt(index);
	}

	/** Title and subtitle of each row of a section. */
	private static String rows(View details, int section) {
		ViewGroup layout = details.findViewById(section);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			rows.add(((TextView) layout.getChildAt(i).findViewById(R.id.contact_details_item_title)).getText() + " "
					+ ((TextView) layout.getChildAt(i).findViewById(R.id.contact_details_item_subtitle)).getText());
		}
		return rows.toString();
	}

	/** The stand-in's contact whose field has this value, or null. */
	private static JSONObject contact(String field, String value) {
		try {
			NsApiServer server = NsApiServer.start();
			synchronized (server) {
				JSONArray contacts = server.table("contact");
				for (int i = 0; i < contacts.length(); i++) {
					if (value.equals(contacts.getJSONObject(i).optString(field))) {
						return contacts.getJSONObject(i);
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Polls until a matching row exists, then reads it again to return it.
	 */
	private static JSONObject waitForContact(String field, String value) throws Exception {
		waitFor(() -> contact(field, value) != null);
		return contact(field, value);
	}
}
