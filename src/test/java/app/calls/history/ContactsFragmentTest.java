/*
 * Robolectric tests for the contacts tab. Server contacts are read in pages from NsApiServer's
 * contact and domain tables, and phone contacts come from PhoneBook, a ContentProvider registered
 * under the contacts authority. The tests cover paging, the minute refresh loop, pull and button
 * reloads, search across both adapters, and residential domains. reset must run before the screen
 * opens, and restore after it. restore stops the loader thread first and then rewrites the
 * server's contact table from the JSON captured on the first reset. Both are public so that other
 * test classes can share them. waitFor polls with main-looper idling, because loads finish on
 * background threads.
 */
package app.calls.history;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.onecloud.onecloudmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.calls.Contact;
import app.calls.LocalContact;
import app.calls.ResidentialStatus;
import app.calls.ServerContact;
import nsapi.NsApiServer;

import static app.calls.MainScreen.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11 jobs 1-4 and 11: the Contacts tab's server and phone lists, paging, refresh, search, residential domains. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	/**
	 * The contact table's JSON as first seen. It is static and set only once, so every later
	 * restore returns to that same baseline even if a test altered the table before failing.
	 */
	private static String seed;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@After
	public void tearDown() throws Exception {
		restore();
	}

	@Test
	public void serverContacts_favouritesThenPresenceThenNames_withLetterStarPresenceAndStatus() throws Exception {
		LinphoneActivity a = open(null);
		ListView list = a.findViewById(R.id.contact_data_view);
		// Four rows are the signed-in user's own contacts together with the domain's users. They
		// are listed favourites first, then present contacts, then by name.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// the domain's users (not residential) come with the own contacts
		assertEquals("[Erin Evans, Bob Brown, Carol Clark, Dave Diaz]", names(list));
		// getView with a null convertView inflates a fresh row for each position, so rows can be
		// checked even when the list has not laid them out.
		View erin = row(list, 0), bob = row(list, 1), carol = row(list, 2), dave = row(list, 3);
		assertEquals(View.VISIBLE, erin.findViewById(R.id.contact_item_sorting_star).getVisibility());
		assertEquals(View.VISIBLE, erin.findViewById(R.id.favorite).getVisibility());
		// A favourite row shows the star in the sorting column instead of the letter.
		assertEquals(View.GONE, erin.findViewById(R.id.contact_item_sorting_letter).getVisibility());
		assertEquals("B", text(bob, R.id.contact_item_sorting_letter));
		assertEquals(View.VISIBLE, bob.findViewById(R.id.border_circle).getVisibility());
		// The number line shows the extension.
		assertEquals("1002", text(bob, R.id.contact_item_number));
		assertEquals(" - Out today", text(carol, R.id.contact_item_status_message));
		assertEquals(View.GONE, dave.findViewById(R.id.border_circle).getVisibility());
		assertEquals(View.INVISIBLE, dave.findViewById(R.id.favorite).getVisibility());
	}

	@Test
	public void paging_keepsEarlierPages_andTheMinuteRefreshStartsAgainAtTheFirstPage() throws Exception {
		JSONArray contacts = NsApiServer.start().table("contact");
		// with no e-mail field, as the server leaves an unset one out
		for (int i = 0; i < 196; i++) {
			// The zero-padded "Zed%03d" names sort after the seeded names and in index order, so
			// the last added one ends up at position 199.
			contacts.put(new JSONObject().put("contact_id", "p" + i).put("domain", "demo.example").put("owner", "1001")
					.put("first_name", String.format("Zed%03d", i)).put("last_name", "Page"));
		}
		LinphoneActivity a = open(null);
		ListView list = a.findViewById(R.id.contact_data_view);
		// 200 rows: two full pages, then an empty page ends the load and keeps them
		waitFor(() -> !ServerContact.loading && list.getAdapter().getCount() == 200);
		// The empty third page counts as a page, which is how the loader knows to stop.
		assertEquals(3, ServerContact.pageCount);
		assertEquals("Zed195 Page", ((Contact) list.getAdapter().getItem(199)).getFullName());

		// the server drops Dave; a minute later the list is read again from its first page
		contacts.remove(0);
		// Interrupting the loader cuts short its minute-long sleep, so the next pass, starting
		// again at page one, runs at once. The count must drop to 199 rather than keep the stale
		// row.
		loaderThread().interrupt();
		waitFor(() -> !ServerContact.loading && list.getAdapter().getCount() == 199);
		assertFalse(names(list).contains("Dave Diaz"));
	}

	@Test
	public void residentialDomain_onlyOwnContacts_emptyViewButtonAndPullToRefreshReload() throws Exception {
		// Flags the domain as residential. In that case only the user's own contacts are read, not
		// the domain's users.
		NsApiServer.start().table("domain").getJSONObject(0).put("resi", "yes");
		JSONArray contacts = NsApiServer.start().table("contact");
		// Both of the user's own contacts are taken out and kept to be put back later, so the
		// residential list starts empty.
		Object dave = contacts.remove(0), erin = contacts.remove(0);
		LinphoneActivity a = open(null);
		View empty = a.findViewById(R.id.contact_empty_view);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No contacts", text(empty, R.id.contact_empty_text));

		contacts.put(dave);
		// The empty view's button reloads, so the contact that was put back appears without
		// waiting for the refresh loop.
		a.findViewById(R.id.contact_empty_button).performClick();
		ListView list = a.findViewById(R.id.contact_data_view);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// a residential domain's users are not read (no includeDomain)
		assertEquals("[Dave Diaz]", names(list));

		contacts.put(erin);
		SwipeRefreshLayout pull = a.findViewById(R.id.contact_data_parent_view);
		// The assertion checks that a refresh was started. Both conditions below are required, so
		// the test does not read the list mid-reload.
		assertTrue(pull.performRefresh());
		waitFor(() -> list.getAdapter().getCount() == 2 && !pull.isRefreshing());
		assertEquals("[Erin Evans, Dave Diaz]", names(list));
	}

	@Test
	public void phoneContacts_askThePermission_grantReadsThem_andChangesReloadThem() throws Exception {
		// The starred value "1" makes this contact a favourite, which is checked below.
		PhoneBook.add("1", "Paul Phone", "1", "5550111", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "paul@example.org");
		LinphoneActivity a = open(null);
		ListView list = a.findViewById(R.id.contact_data_view);
		waitFor(() -> list.getAdapter().getCount() == 4);

		((Spinner) a.findViewById(R.id.nav_spinner)).setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		waitFor(() -> a.findViewById(R.id.contact_empty_view).getVisibility() == View.VISIBLE);
		assertEquals("No phone contacts", text(a.findViewById(R.id.contact_empty_view), R.id.contact_empty_text));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The result is delivered by hand with request code 1, after the shadow grant, because
		// Robolectric shows no permission dialog.
		a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		// The loading dialog shown during the phone read must be dismissed once the list is
		// filled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Contact paul = (Contact) list.getAdapter().getItem(0);
		// The full name keeps a trailing space, as the test expects, with the whole display name
		// on the first-name side.
		assertEquals("Paul Phone ", paul.getFullName());
		assertEquals("5550111", paul.getExtension());
		// The phone contact's e-mail address is carried as its only tag.
		assertEquals("[paul@example.org]", paul.tags.toString());
		assertTrue(paul.favorite);

		// the phone's contacts change: the observer reads them again
		PhoneBook.add("2", "Anna Phone", "0", "5550222", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, null);
		// The change notification on the contacts URI is what makes the registered observer
		// reload, so the new row appears without any other trigger.
		a.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("5550222", ((Contact) list.getAdapter().getItem(1)).getMobilePhone());

		((Spinner) a.findViewById(R.id.nav_spinner)).setSelection(0);
		ShadowLooper.idleMainLooper();
		// Switching back to position 0 shows the server list at once, since it was kept, with no
		// wait.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void search_filtersBothLists_byNameOrNumber() throws Exception {
		PhoneBook.add("1", "Paul Phone", "0", "5550111", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null);
		// Granting the permission before the screen opens makes the phone list load alongside the
		// server list, so one query can filter both.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		LinphoneActivity a = open(null);
		ListView list = a.findViewById(R.id.contact_data_view);
		waitFor(() -> list.getAdapter().getCount() == 4 && LocalContact.contacts.size() == 1);
		MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_bar_search);
		search.expandActionView();
		EditText query = search.getActionView().findViewById(R.id.search_src_text);

		// "5550" matches two server contacts and the one phone contact by number. phoneAdapter is
		// read statically because it is not the shown list.
		query.setText("5550");
		waitFor(() -> list.getAdapter().getCount() == 2 && ContactsFragment.phoneAdapter.getCount() == 1);
		assertEquals("[Erin Evans, Dave Diaz]", names(list));
		query.setText("x");
		waitFor(() -> list.getAdapter().getCount() == 0 && ContactsFragment.phoneAdapter.getCount() == 0);
		// closing the search shows all again
		search.collapseActionView();
		waitFor(() -> list.getAdapter().getCount() == 4 && ContactsFragment.phoneAdapter.getCount() == 1);
	}

	@Test
	public void phoneLoadOfAClosedScreen_leavesTheNextScreensServerList() throws Exception {
		PhoneBook.add("1", "Paul Phone", "0", "5550111", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null);
		LinphoneActivity a = open(null);
		waitFor(() -> ContactsFragment.listView.getAdapter().getCount() == 4);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// the grant's phone load, with its dialog, still reads when the screen is made again
		CountDownLatch reading = new CountDownLatch(1);
		// The gate makes the next PhoneBook read block, so the grant's phone load stays stuck
		// mid-read while the activity is recreated.
		PhoneBook.gate = reading;
		a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		// The new screen's own phone read finds the gate already cleared, so it runs through while
		// the old load still waits.
		a.recreate();
		// the new screen's own phone load reads the contact and finishes
		waitFor(() -> LocalContact.contacts.size() == 1);
		// The sleep and idle let the new screen's load finish before the old one is released, so
		// the old load's late result is applied last.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		reading.countDown();
		// The late result from the destroyed screen must not swap the new screen's shown adapter
		// away from the server list.
		assertEquals(ContactsFragment.serverAdapter, ContactsFragment.listView.getAdapter());
	}

	/** Before a contacts test: the stand-in's contacts as seeded, no residential cache, the server source, an empty phone book. */
	public static void reset() throws Exception {
		if (seed == null) {
			seed = NsApiServer.start().table("contact").toString();
		}
		// Constructed only for its effect on shared state; the instance itself is discarded.
		new ResidentialStatus();
		ContactsFragment.showServerContacts = true;
		PhoneBook.rows.clear();
		// Registering PhoneBook under ContactsContract.AUTHORITY routes the app's contacts queries
		// through the fake provider for this test.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** After it: ends the screen's refresh loop (it stops at state START) and puts the seeded data back. */
	public static void restore() throws Exception {
		// The pending load is cancelled first. The loader is then interrupted out of its sleep and
		// joined for up to 2 s, so it does not read the table while it is rebuilt.
		ContactsFragment.cancelLoad();
		Thread loader = loaderThread();
		if (loader != null) {
			loader.interrupt();
			loader.join(2000);
		}
		NsApiServer server = NsApiServer.start();
		// Holds the server object's lock while the table is rebuilt, the same lock the voicemail
		// tests hold to delay answers, so no answer sees a half-rebuilt table.
		synchronized (server) {
			JSONArray contacts = server.table("contact");
			// The array is emptied and refilled in place rather than replaced, because the server
			// keeps a reference to this same JSONArray.
			while (contacts.length() > 0) {
				contacts.remove(0);
			}
			// The seed is parsed afresh each time, so the restored rows are new objects that no
			// earlier test has changed.
			JSONArray seeded = new JSONArray(seed);
			for (int i = 0; i < seeded.length(); i++) {
				contacts.put(seeded.get(i));
			}
			server.table("domain").getJSONObject(0).put("resi", "no");
		}
		CoreManager.destroy();
	}

	/** The refresh loop's thread; it sleeps a minute between passes (an interrupt ends the minute). */
	private static Thread loaderThread() throws Exception {
		// loaderThread is a private field of the current ContactsFragment instance and may be
		// null, which restore checks for.
		Field loader = ContactsFragment.class.getDeclaredField("loaderThread");
		loader.setAccessible(true);
		return (Thread) loader.get(ContactsFragment.getInstance());
	}

	public static String names(ListView list) {
		List<String> names = new ArrayList<>();
		// Full names in adapter order, formatted like "[A, B]" so they can be compared as one
		// string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Contact) list.getAdapter().getItem(i)).getFullName());
		}
		return names.toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Up to 500 tries of 20 ms plus a main-looper idle, about ten seconds in all. The final
	 * assertion fails the test if the condition never became true.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The phone's contacts provider: contacts with one number and maybe an e-mail; reading needs READ_CONTACTS. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Each row is {id, name, starred, number, phone type, e-mail or null}, so one contact has
		 * one number and at most one e-mail.
		 */
		public static final List<String[]> rows = new ArrayList<>();
		/** When set, the next read waits for it. */
		public static CountDownLatch gate;

		public static void add(String id, String name, String starred, String number, int type, String email) {
			rows.add(new String[]{id, name, starred, number, String.valueOf(type), email});
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Without READ_CONTACTS a read throws SecurityException, so the tab's permission path
			// is exercised.
			if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("READ_CONTACTS");
			}
			CountDownLatch wait = gate;
			// The gate is taken and cleared in one step, so only the next single read waits on it.
			gate = null;
			try {
				if (wait != null) {
					wait.await();
				}
			} catch (InterruptedException e) {
				// An interrupted wait is rethrown unchecked, because query cannot throw
				// InterruptedException.
				throw new IllegalStateException(e);
			}
			// contacts (id, name, starred), their phones (number, type), their e-mails (address)
			boolean contacts = uri.getPath().equals("/contacts"), phones = uri.getPath().equals("/data/phones");
			MatrixCursor cursor = new MatrixCursor(contacts ? new String[]{"_id", "display_name", "starred"}
					: phones ? new String[]{"data1", "data2"} : new String[]{"data1"});
			for (String[] r : rows) {
				if (contacts) {
					cursor.addRow(new Object[]{r[0], r[1], r[2]});
				} else if (r[0].equals(args[0]) && (phones || r[5] != null)) {
					cursor.addRow(phones ? new Object[]{r[3], Integer.parseInt(r[4])} : new Object[]{r[5]});
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded. The write methods below are no-ops,
			// since the tests only read.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
