/*
 * Robolectric tests of the History tab, driven through the main screen after alice logs in, with
 * call records added to the server's cdr2 table. setUp closes any screen an earlier test left
 * open, waits until no load runs, empties cdr2 and resets the static filter mode. tearDown settles
 * first, then closes the screen, restores the records, clears phone contacts, turns alice's chat
 * back on and destroys the core. The checks read the fragment's static list view and adapter and
 * the static CallHistoryEntry lists, so settle must run before any check that depends on a
 * finished load.
 */
package app.calls.history;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.onecloud.onecloudmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.calls.CallHistoryEntry;
import app.calls.LocalContact;
import app.calls.MainScreen;
import app.chat.detail.AddEditContactFragment;
import app.chat.detail.CallHistoryDetailsFragment;
import app.chat.detail.ChatMessageFragment;
import app.chat.detail.ContactDetailsFragment;
import app.greeting.CallHistoryAdapter;
import app.greeting.ContactFilterTest;
import app.tabs.TabsFragment;
import nsapi.NsApiServer;

import static app.calls.ChatSteps.openWithContacts;
import static app.calls.HistorySteps.cdr2;
import static app.calls.HistorySteps.settle;
import static app.calls.MainScreen.shownTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the History tab's list, its filter, call back, the details screen, the reset on logout; paging and names. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {
	/**
	 * Seconds in a day; record times are epoch seconds, so now is taken in seconds as well and is
	 * fixed for the whole test.
	 */
	private static final long DAY = 86400;
	private final long now = System.currentTimeMillis() / 1000;
	/**
	 * The main screen the last openHistory opened.
	 */
	private LinphoneActivity a;
	/** The History page (its list, empty view ... share ids with the chat page's) */
	private View page;

	@Before
	public void setUp() throws Exception {
		// a main screen an earlier test left open would still page its list into the shared call lists
		MainScreen.close();
		// Waits out loads an earlier test started, so they cannot fill the lists after cdr2 is
		// emptied.
		settle();
		app.calls.HistorySteps.emptyCdr2();
		// The filter is static; 0 is the all-calls filter, the one the spinner's position 0
		// selects.
		CallHistoryFragment.filterMode = 0;
	}

	@After
	public void tearDown() throws Exception {
		// Settled before the records are restored, so no load still running reads the seeded
		// records into the lists.
		settle();
		MainScreen.close();
		app.calls.HistorySteps.restoreCdr2();
		LocalContact.clearContacts();
		chat("yes");
		CoreManager.destroy();
	}

	/** Bob (incoming, a server contact), Dave (outgoing, a contact by number), an unknown missed call, Zed (4 days back). */
	private void fourCalls() throws Exception {
		// Types follow cdr2: 1 incoming, 0 outgoing, 2 missed. Durations are seconds: 65 shows as
		// 1:05, 120 as 2:00, and 3725 (3600 + 120 + 5) as 1:02:05.
		cdr2(now - 1800, "1", "1002", "Bobby", 65);
		cdr2(now - DAY, "0", "+15550101", "null", 120);
		cdr2(now - 2 * DAY, "2", "5559999", "5559999", 0);
		cdr2(now - 4 * DAY, "0", "5558888", "Zed Zulu", 3725);
	}

	@Test
	public void historyTab_listsCallsOnce_namedByContacts_colouredByDirection_pagesToTheEnd() throws Exception {
		fourCalls();
		ListView list = openHistory(4);
		// One footer row stays while older windows may still come.
		assertEquals(1, list.getFooterViewsCount());
		assertRow(list, 0, "Bob Brown", "1002", "1:05", R.drawable.ic_call_received_black_24dp, R.color.blue);
		assertRow(list, 1, "Dave Diaz", "+15550101", "2:00", R.drawable.ic_call_made_black_24dp, R.color.green);
		// A missed call from a number with no contact shows that number formatted (5559999 as
		// 555-9999) in the name place, and Unknown as its number.
		assertRow(list, 2, "555-9999", "Unknown", "0:00", R.drawable.ic_call_missed_black_24dp, R.color.red);
		assertRow(list, 3, "Zed Zulu", "555-8888", "1:02:05", R.drawable.ic_call_made_black_24dp, R.color.green);
		// The call one day back reads Yesterday in its date column.
		assertEquals("Yesterday", text(row(list, 1), R.id.DateTextView));
		// scrolled to the end, the footer asks for older windows until one brings nothing
		scrollToEnd(list);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(4, list.getCount());
	}

	@Test
	public void emptyHistoryShowsRetry_retryAndPullToRefreshLoadNewCalls() throws Exception {
		ListView list = openHistory(0);
		View empty = page.findViewById(R.id.call_history_empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No calls", text(page, R.id.call_history_empty_text));

		// A new record two days back; the retry button reloads, and after settle the empty view is
		// hidden and the call is named by Carol's contact.
		cdr2(now - 2 * DAY, "1", "1003", "Carol", 5);
		page.findViewById(R.id.call_history_empty_button).performClick();
		settle();
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Carol Clark", text(row(list, 0), R.id.NameTextView));

		cdr2(now - 60, "2", "1002", "Bob", 0);
		SwipeRefreshLayout pull = page.findViewById(R.id.call_history_data_parent_view);
		// The newest call, 60 s back, comes first once the pull's load has settled, and the
		// refresh indicator has stopped.
		assertTrue(pull.performRefresh());
		settle();
		assertFalse(pull.isRefreshing());
		assertEquals("Bob Brown", text(row(list, 0), R.id.NameTextView));
		assertEquals("Carol Clark", text(row(list, 1), R.id.NameTextView));
	}

	@Test
	public void spinnerFiltersMissedIncomingOutgoing_withTheirEmptyTexts() throws Exception {
		cdr2(now - 1800, "1", "1002", "Bob", 65);
		cdr2(now - DAY, "2", "5559999", "5559999", 0);
		ListView list = openHistory(2);
		// Spinner positions are 0 all, 1 missed, 2 incoming, 3 outgoing, while these arrays run
		// missed, incoming, outgoing, all. So (i + 3) % 4 maps a position onto them: i = 2 gives
		// index 1, "No incoming calls" with Bob first. Outgoing has no call, so its empty view
		// shows.
		String[] first = {"555-9999", "Bob Brown", null, "Bob Brown"};
		String[] empty = {"No missed calls", "No incoming calls", "No outgoing calls", "No calls"};
		// Ends on position 0, so the filter is back on all calls when the loop finishes.
		for (int i : new int[]{1, 2, 3, 0}) {
			((Spinner) a.findViewById(R.id.nav_spinner)).setSelection(i);
			ShadowLooper.idleMainLooper();
			assertEquals(i, CallHistoryFragment.filterMode);
			assertEquals(empty[(i + 3) % 4], text(page, R.id.call_history_empty_text));
			String name = first[(i + 3) % 4];
			assertEquals(name == null ? View.VISIBLE : View.GONE, page.findViewById(R.id.call_history_empty_view).getVisibility());
			// Visible rows leave out the footer: all calls shows both records, and each other
			// filter shows one.
			assertEquals(name == null ? 0 : i == 0 ? 2 : 1, list.getCount() - list.getFooterViewsCount());
			if (name != null) {
				assertEquals(name, text(row(list, 0), R.id.NameTextView));
			}
		}
	}

	@Test
	public void filterSearchesAllCallsForANewQuery_nullQueryShowsAllAgain() throws Exception {
		fourCalls();
		// a caller with no name and no contact
		cdr2(now - 3 * DAY, "1", "5557777", "null", 1);
		openHistory(5);
		// The static adapter that holds every call, whatever the spinner shows.
		CallHistoryAdapter all = CallHistoryFragment.allAdapter;
		assertEquals("[Bob Brown]", filter(all, "bob"));
		// other text of the same length is looked for among all calls, not among Bob's
		assertEquals("[Zed Zulu]", filter(all, "zed"));
		// A null query shows all five again. Here the nameless caller's name is null and the
		// unknown missed call keeps its raw number, unlike the formatted row text.
		assertEquals("[Bob Brown, Dave Diaz, 5559999, null, Zed Zulu]", filter(all, null));
	}

	@Test
	public void tappingARowCallsItsNumberBack() throws Exception {
		fourCalls();
		ListView list = openHistory(4);
		// Row 1 is Dave's outgoing call; tapping it calls +15550101 at alice's domain.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper();
		assertCalling("sip:+15550101@demo.example");
	}

	@Test
	public void detailsOfUnknownMissedCall_fromMissedFilter_callAndAddAsNewContact() throws Exception {
		fourCalls();
		openHistory(4);
		((Spinner) a.findViewById(R.id.nav_spinner)).setSelection(1);
		ShadowLooper.idleMainLooper();
		View details = openDetails(0);
		// The toolbar keeps the History title on the details screen.
		assertEquals("History", shownTitle(a));
		assertEquals("555-9999", text(details, R.id.call_history_details_name));
		assertEquals("Unknown", text(details, R.id.call_history_details_number));
		assertEquals("Missed", text(details, R.id.call_history_details_call_type_text));
		// A caller with no contact gets no photo circle.
		assertEquals(View.GONE, details.findViewById(R.id.call_history_details_circle_image_layout).getVisibility());
		assertTint(details.findViewById(R.id.call_history_details_call_type_image), R.color.red);
		assertEquals("Call 555-9999", option(details, 0));
		assertEquals("Add as new contact", option(details, 1));

		clickOption(details, 0);
		assertCalling("sip:5559999@demo.example");
		clickOption(details, 1);
		// Add as new contact opens the contact editor with the number in the work field.
		assertTrue(shown() instanceof AddEditContactFragment);
		assertEquals("Add Contact", shownTitle(a));
		assertEquals("5559999", ((EditText) a.findViewById(R.id.WorkNumberEditText)).getText().toString());
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
		// After Back the back stack is empty.
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void detailsOfContactCall_presenceCallChatAndViewContact() throws Exception {
		fourCalls();
		openHistory(4);
		View details = openDetails(0);
		assertEquals("Bob Brown", text(details, R.id.call_history_details_name));
		// Initials taken from the contact's first and last name.
		assertEquals("BB", text(details, R.id.call_history_details_image_initials));
		ImageView presence = details.findViewById(R.id.call_history_details_availability_circle);
		assertEquals(R.drawable.online, shadowOf(presence.getDrawable()).getCreatedFromResId());
		assertEquals("Incoming", text(details, R.id.call_history_details_call_type_text));
		assertTint(details.findViewById(R.id.call_history_details_call_type_image), R.color.blue);
		assertEquals("Call Bob Brown", option(details, 0));
		assertEquals("Chat with Bob Brown", option(details, 1));
		assertEquals("View contact", option(details, 2));

		clickOption(details, 0);
		assertCalling("sip:1002@demo.example");
		clickOption(details, 1);
		assertTrue(shown() instanceof ChatMessageFragment);
		// The chat screen gets the caller's number as its number argument.
		assertEquals("1002", shown().getArguments().getString("number"));
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
		// Back from the chat shows the details again
		assertTrue(shown() instanceof CallHistoryDetailsFragment);
		clickOption(shown().getView(), 2);
		assertTrue(shown() instanceof ContactDetailsFragment);
		assertEquals("Bob Brown", shownTitle(a));
		// After chat and Back, only the contact screen is on the back stack.
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void namesResolveAgainstServerContactsFirstThenPhoneContacts_detailsWithoutChat() throws Exception {
		fourCalls();
		// Chat is off before the app opens, so History is the third tab and the details offer no
		// chat option.
		chat("no");
		openHistory(4);
		// a phone contact with Bob's number loses to the server contact; one with Zed's number names him
		LocalContact.contacts.add(new LocalContact("Robert", "", "", "1002", "", "0", "", "", "", "", "", ""));
		LocalContact.contacts.add(new LocalContact("Zed", "Zulu Jr", "5558888", "", "", "0", "", "", "", "", "", ""));
		// After this call, CallHistoryEntry.calls holds names resolved against the contacts now
		// present.
		CallHistoryFragment.updateCallEntries(true);
		assertEquals("Bob Brown", CallHistoryEntry.calls.get(0).name);
		assertEquals("Zed Zulu Jr", CallHistoryEntry.calls.get(3).name);
		assertEquals(1, CallHistoryEntry.calls.get(3).sequence);

		View details = openDetails(3);
		assertEquals("Zed Zulu Jr", text(details, R.id.call_history_details_name));
		// Without chat the details keep two options; option 1 opens the contact, whose name
		// becomes the title.
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.OptionsLayout)).getChildCount());
		clickOption(details, 1);
		assertEquals("Zed Zulu Jr", shownTitle(a));
	}

	@Test
	public void loggingOutEmptiesTheLists() throws Exception {
		fourCalls();
		openHistory(4);
		// With chat on, tab 4 is More; the last entry of its list is the one that logs out.
		MainScreen.tapTab(4);
		AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(more).clickOnItem(more.getListView().getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		// All four static call lists are empty after logout, and so is the adapter below.
		assertEquals(0, CallHistoryEntry.calls.size() + CallHistoryEntry.missedCalls.size()
				+ CallHistoryEntry.incomingCalls.size() + CallHistoryEntry.outgoingCalls.size());
		assertEquals(0, CallHistoryFragment.allAdapter.getCount());
	}

	@Test
	public void pagingChainsThreeFetches_stopsAfterFifteenWithTheFinishedFooter() throws Exception {
		for (int w = 0; w < 20; w++) {
			// Twenty incoming calls, 3 days apart from one day back, numbered 5550010 to 5550029,
			// lasting w seconds.
			cdr2(now - w * 3 * DAY - DAY, "1", "55500" + (10 + w), "x", w);
		}
		// the first load chains 3 older windows; the list is full then, so it asks for no more
		LazyListView list = (LazyListView) openHistory(3);
		// Scrolls to the end at most 40 times while the footer is still a loading view group; it
		// becomes a TextView once paging has finished.
		for (int i = 0; i < 40 && list.loadingView instanceof ViewGroup; i++) {
			scrollToEnd(list);
		}
		assertEquals("No more items", ((TextView) list.loadingView).getText().toString());
		// Paging stops with 15 of the 20 records listed.
		assertEquals(15, CallHistoryEntry.calls.size());
	}

	/** Opens the app and its History tab, waits until no load runs and checks the number of calls. */
	private ListView openHistory(int calls) throws Exception {
		// the server contacts that name the calls are in before the calls load (a slow start may take them later)
		a = openWithContacts();
		// History is the fourth tab, or the third without chat
		MainScreen.tapTab(TabsFragment.tabLayout.getTabCount() - 2);
		// Settled before the count, so the loads the tab started have finished.
		settle();
		assertEquals(calls, CallHistoryEntry.calls.size());
		// The page is the list's grandparent; its ids are shared with the chat page, so lookups go
		// through it rather than the activity.
		page = (View) CallHistoryFragment.listView.getParent().getParent();
		return CallHistoryFragment.listView;
	}

	/** Filters the adapter and gives the names it then holds. */
	private static String filter(CallHistoryAdapter adapter, String query) throws InterruptedException {
		// Runs the query through the adapter's filter and waits for the result.
		ContactFilterTest.filtered(adapter, query);
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).name);
		}
		return names.toString();
	}

	private static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last row lays out the footer, which asks for an older window; settle waits
		// for that load.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		settle();
	}

	private View openDetails(int position) {
		ListView list = CallHistoryFragment.listView;
		// The row is brought into view first; ListView children cover only visible rows, so the
		// child index is the position minus the first visible position.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.InfoImageButton).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown() instanceof CallHistoryDetailsFragment);
		return shown().getView();
	}

	private Fragment shown() {
		// The fragment now in the main container.
		return a.getSupportFragmentManager().findFragmentById(R.id.containerView);
	}

	private static String option(View details, int i) {
		return text(((ViewGroup) details.findViewById(R.id.OptionsLayout)).getChildAt(i), R.id.call_history_details_item_title);
	}

	private static void clickOption(View details, int i) {
		((ViewGroup) details.findViewById(R.id.OptionsLayout)).getChildAt(i).findViewById(R.id.call_history_details_item_layout).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void assertCalling(String uri) {
		assertEquals(uri, CoreManager.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
		// The call is ended so the next tap starts a new current call.
		CoreManager.getCore().getCurrentCall().terminate();
	}

	private void assertRow(ListView list, int i, String name, String number, String duration, int icon, int colour) {
		View row = row(list, i);
		assertEquals(name, text(row, R.id.NameTextView));
		assertEquals(number, text(row, R.id.call_history_item_number));
		assertEquals(duration, text(row, R.id.call_history_item_duration));
		ImageView type = row.findViewById(R.id.CallTypeImageView);
		assertEquals(icon, shadowOf(type.getDrawable()).getCreatedFromResId());
		assertTint(type, colour);
	}

	private static void assertTint(ImageView image, int colour) {
		// The tint is expected as a SRC_ATOP colour filter of the colour resolved from the
		// resource.
		assertEquals(new PorterDuffColorFilter(image.getContext().getColor(colour), PorterDuff.Mode.SRC_ATOP), image.getColorFilter());
	}

	private static View row(ListView list, int i) {
		// Builds the row from the adapter directly, so rows off screen can be checked too.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Alice's chat switch on the API stand-in. */
	private static void chat(String value) throws Exception {
		// Changes alice's (user 1001) chat rows in place, for the next login to read; if there is
		// no such row, nothing changes.
		JSONArray configs = NsApiServer.start().table("uiconfig");
		for (int i = 0; i < configs.length(); i++) {
			JSONObject config = configs.getJSONObject(i);
			if ("MOBILE_ANDROID_CHAT_ENABLED".equals(config.getString("config_name")) && "1001".equals(config.getString("user"))) {
				config.put("config_value", value);
			}
		}
	}
}
