/*
 * Drives the chat screens through Robolectric against an NsApiServer whose tables hold seeded
 * sessions and messages, and checks both what the UI shows and what records the app writes. Each
 * test starts with openChatTab, opens a conversation or New chat by tapping views, then polls with
 * waitFor or wakeUntil because loads and sends are not finished when the tap returns. setUp
 * snapshots the chat data and tearDown restores it, closes the screen, clears the server contacts
 * and destroys CoreManager, so one test's writes never reach the next. The static helpers read
 * live server rows by session_id and find views, menu items and the fragment shown in the
 * container.
 */
package app.chat.detail;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

import app.calls.MainScreen;
import app.calls.ServerContact;
import app.tabs.TabsFragment;
import nsapi.NsApiServer;

import static app.calls.ChatSteps.addRecord;
import static app.calls.ChatSteps.openChatTab;
import static app.calls.ChatSteps.records;
import static app.calls.ChatSteps.restoreChatData;
import static app.calls.ChatSteps.saveChatData;
import static app.calls.ChatSteps.seedTime;
import static app.calls.ChatSteps.waitFor;
import static app.calls.ChatSteps.wakeUntil;
import static app.calls.MainScreen.shownTitle;
import static app.calls.MainScreen.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 12 jobs 3-8: a conversation's messages, sending chat and SMS, mute and delete, new chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Runs before every test so restoreChatData in tearDown has a snapshot of the seeded tables to
	 * return to.
	 */
	@Before
	public void setUp() throws Exception {
		// Snapshot taken before any test can change the message or session tables.
		saveChatData();
		// a load an earlier test left running never finishes and would hold off the 10 s refresh
		ChatMessageFragment.refreshTask = null;
	}

	/**
	 * Undoes what a test may leave behind: the open screen, the changed chat tables, the cached
	 * server contacts and the CoreManager instance, so the next openChatTab starts from the seeded
	 * state.
	 */
	@After
	public void tearDown() throws Exception {
		MainScreen.close();
		restoreChatData();
		ServerContact.serverContacts.clear();
		CoreManager.destroy();
	}

	@Test
	public void messagesShowOldestFirst_sessionMarkedRead_refreshedEvery10s() throws Exception {
		LinphoneActivity a = openChatTab();
		// Row 0 of the conversation list is session s1, whose two seeded messages come back oldest
		// first: first the account's own (no avatar), then Bob's.
		ListView messages = openConversation(a, 0);
		assertMessage(messages, 0, "Meeting moved?", true);
		assertMessage(messages, 1, "See you at 3", false);
		// Opening the conversation must set the session's last_status on the server to read; it is
		// polled because that write has not landed when the open returns.
		waitFor(() -> field("messagesession", "s1", "last_status").equals("read"));

		// Bob writes again: the 10 s refresh shows it and marks the session read again
		session("s1").put("last_status", "unread");
		addRecord("message", new JSONObject().put("session_id", "s1").put("domain", "demo.example").put("user", "1001")
				.put("timestamp", seedTime("2026-12-10 08:30:00")).put("type", "chat").put("text", "Are you there?")
				.put("from_uid", "1002@demo.example").put("from_num", ""));
		// wakeUntil is given the refresh runnable's class and a condition; the test goes on once
		// the refresh has added the third row, without waiting out the 10 s in real time.
		wakeUntil(MessagesRefreshRunnable.class, () -> messages.getCount() == 3);
		assertMessage(messages, 2, "Are you there?", false);
		waitFor(() -> field("messagesession", "s1", "last_status").equals("read"));

		// Bob's avatar opens his contact
		messages.getChildAt(1).findViewById(R.id.image_message_profile).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(current(a) instanceof ContactDetailsFragment);
		assertEquals("Bob Brown", ((ContactDetailsFragment) current(a)).contact.getFullName());

		// back on the list, Bob's conversation is no longer bold
		a.onBackPressed();
		a.onBackPressed();
		tapTab(2);
		// The conversation list and the message list share the id list, so which view this finds
		// depends on the fragment shown; here it is the conversations RecyclerView again.
		RecyclerView list = a.findViewById(R.id.list);
		// once the list has loaded again (it first shows the rows it held)
		waitFor(() -> list.getChildCount() == 2
				&& ((TextView) list.getChildAt(0).findViewById(R.id.chat_and_sms_contact_name)).getTypeface() == null);
	}

	@Test
	public void sentChatShowsAtOnce_textWithSymbolsArrivesWhole() throws Exception {
		// Checks that blank text is not sent and that a real message is shown and stored exactly
		// as typed.
		LinphoneActivity a = openChatTab();
		ListView messages = openConversation(a, 0);
		// Three spaces only: the count stays at the two seeded messages.
		send(a, "   ");
		assertEquals(2, messages.getCount());

		// Ampersand, equals, plus, question mark, percent and hash all change meaning in a
		// form-encoded or URL query, so the stored text must match this string character for
		// character.
		String text = "Lunch & coffee = 2+2 at 12:30? 50% #1";
		send(a, text);
		// shown before the server answers
		assertEquals(3, messages.getCount());
		// The chat box is cleared as part of the send.
		assertEquals("", ((EditText) a.findViewById(R.id.edittext_chatbox)).getText().toString());
		// Idling lets the new row bind before its body and time are read.
		ShadowLooper.idleMainLooper();
		assertMessage(messages, 2, text, true);
		assertEquals("Just now", text(messages.getChildAt(2), R.id.text_message_time));

		// records returns the matching rows as JSON text; the match containing s1 shows the
		// message was saved under this session.
		waitFor(() -> records("message", "text", text).contains("s1"));
		JSONObject sent = new JSONArray(records("message", "text", text)).getJSONObject(0);
		assertEquals("chat", sent.getString("type"));
		assertEquals("1001@demo.example", sent.getString("from_uid"));
		// The session's last_mesg follows the sent text too.
		assertEquals(text, field("messagesession", "s1", "last_mesg"));
	}

	@Test
	public void failedRefresh_keepsTheMessagesShown() throws Exception {
		LinphoneActivity a = openChatTab();
		ListView messages = openConversation(a, 0);
		// a record the stand-in cannot read: it answers the next read with an error
		NsApiServer server = NsApiServer.start();
		// The table is changed while holding the server's lock.
		synchronized (server) {
			server.table("message").put("unreadable");
		}
		// Kept so the wait below ends only on a new refresh task, not the one that loaded the
		// conversation.
		Object before = ChatMessageFragment.refreshTask;
		wakeUntil(MessagesRefreshRunnable.class, () -> ChatMessageFragment.refreshTask != before);
		waitFor(() -> ChatMessageFragment.refreshTask.getStatus() == AsyncTask.Status.FINISHED);
		// After the failing read the two rows from before are still shown: a failed refresh does
		// not clear the list.
		assertEquals(2, messages.getCount());
	}

	@Test
	public void smsGoesFromTheNumberPickedInTheDialog() throws Exception {
		LinphoneActivity a = openChatTab();
		// Row 1 is session s2, an SMS conversation: the SMS box shows and +15550900 is the sending
		// number before any pick.
		openConversation(a, 1);
		TextView via = a.findViewById(R.id.send_sms_via);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sms_type_box).getVisibility());
		assertEquals("Sending SMS using +15550900", via.getText().toString());

		via.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView numbers = dialog.findViewById(R.id.listView1);
		assertEquals(2, numbers.getCount());
		// Position 1 picks the second number; the dialog closes and the label follows the pick.
		numbers.performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		assertEquals("Sending SMS using +15550901", via.getText().toString());

		send(a, "On my way");
		waitFor(() -> records("message", "text", "On my way").contains("s2"));
		JSONObject sent = new JSONArray(records("message", "text", "On my way")).getJSONObject(0);
		assertEquals("sms", sent.getString("type"));
		// from_num on the stored record proves the picked number was used, not the one first
		// shown.
		assertEquals("+15550901", sent.getString("from_num"));
	}

	@Test
	public void menuMutesAndUnmutes_deleteRemovesSessionAndShowsList() throws Exception {
		LinphoneActivity a = openChatTab();
		openConversation(a, 0);
		// Mute and Unmute are found by title, since they share menu slot 0 and only the title
		// changes with the state.
		tapMenu(a, "Mute");
		waitFor(() -> field("messagesession", "s1", "muted").equals("yes"));
		tapMenu(a, "Unmute");
		waitFor(() -> field("messagesession", "s1", "muted").equals("no"));
		// After unmuting, slot 0 reads Mute again.
		assertEquals("Mute", menu(a).getItem(0).getTitle().toString());

		// Delete: back on the tabs' chat page, which lists the other conversation only
		tapMenu(a, "Delete");
		waitFor(() -> current(a) instanceof TabsFragment);
		// "[]" is the empty JSON array records gives when no row matches, so the session row is
		// gone from the server.
		assertEquals("[]", records("messagesession", "session_id", "s1"));
		// Page 2 of the tabs pager is the Chat & SMS page.
		assertEquals(2, TabsFragment.viewPager.getCurrentItem());
		assertEquals("Chat & SMS", shownTitle(a));
		assertEquals(0, menu(a).size());
		RecyclerView list = a.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Dave Diaz", text(list.getChildAt(0), R.id.chat_and_sms_contact_name));
		// A single child in the container shows the conversation's view was removed, not left
		// under the tabs.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.containerView)).getChildCount());
	}

	@Test
	public void newChat_filtersContacts_newNumberRow_contactWithSeveralNumbersPicksOne() throws Exception {
		LinphoneActivity a = openChatTab();
		// The filter "erin" leaves one contact; a filter that is not all digits, as here and with
		// 12a below, keeps the new-number row hidden.
		ListView contacts = newChat(a, "erin");
		waitFor(() -> contacts.getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.new_chat_new_number_layout).getVisibility());
		contacts.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("Erin Evans", shownTitle(a));
		assertEquals("Sending SMS using +15550900", text(a.findViewById(R.id.send_sms_via), 0));

		a.onBackPressed();
		// new chat again, with the filter left; a query as long that does not extend it searches all contacts
		assertEquals("erin", text(a.findViewById(R.id.new_chat_filter), 0));
		ListView again = newChat(a, "dave");
		// The row is built through the adapter's getView, so the name is checked even before the
		// list has laid out its children.
		waitFor(() -> again.getCount() == 1 && text(again.getAdapter().getView(0, null, again), R.id.contact_item_name).equals("Dave Diaz"));
		again.performItemClick(null, 0, 0);
		// Dave has two numbers, so tapping him opens a dialog to pick one instead of opening the
		// chat.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView numbers = dialog.findViewById(R.id.listView1);
		assertEquals(2, numbers.getCount());
		assertEquals("+15550102", text(numbers.getAdapter().getView(1, null, numbers), R.id.number));
		// Picks +15550102; the chat then opens under Dave's name.
		numbers.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("Dave Diaz", shownTitle(a));
		// Mute and Delete; no Add contact for a contact
		assertEquals(2, menu(a).size());
		send(a, "Other phone");
		// The session whose remote is the picked number now holds the sent text, so the message
		// went to the second number.
		waitFor(() -> records("messagesession", "remote", "+15550102").contains("Other phone"));

		a.onBackPressed();
		newChat(a, "12a");
		assertEquals(View.GONE, a.findViewById(R.id.new_chat_new_number_layout).getVisibility());
		((EditText) a.findViewById(R.id.new_chat_filter)).setText("5551234");
		// Once the filter is all digits, the new-number row echoes it.
		assertEquals("5551234", text(a.findViewById(R.id.new_chat_filter_number), 0));
		a.findViewById(R.id.new_chat_new_number_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("5551234", shownTitle(a));
		// For a bare number the menu has a third item, Add contact, at index 2.
		assertEquals("Add contact", menu(a).getItem(2).getTitle().toString());
	}

	@Test
	public void newChat_numberWithoutAConversation_offersMute() throws Exception {
		// 2004 has no session yet, yet its chat still offers Mute in slot 0.
		LinphoneActivity a = openChatTab();
		newChat(a, "2004");
		a.findViewById(R.id.new_chat_new_number_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2004", shownTitle(a));
		assertEquals("Mute", menu(a).getItem(0).getTitle().toString());
	}

	@Test
	public void newChat_sameExtensionAndCell_listedOnce() throws Exception {
		LinphoneActivity a = openChatTab();
		ListView contacts = newChat(a, "carol");
		waitFor(() -> contacts.getCount() == 1);
		contacts.performItemClick(null, 0, 0);
		ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Carol's extension and cell are both 1003, so the pick dialog lists that number once.
		assertEquals(1, numbers.getCount());
		assertEquals("1003", text(numbers.getAdapter().getView(0, null, numbers), R.id.number));
	}

	@Test
	public void chatOrSms_byDestinationLengthAndSessionSmsNumber() throws Exception {
		// a short remote whose session has an SMS number is an SMS conversation
		addRecord("messagesession", new JSONObject(records("messagesession", "session_id", "s2").replaceAll("^\\[|\\]$", ""))
				.put("session_id", "s93").put("remote", "55501").put("last_timestamp", seedTime("2026-12-10 08:30:00")));
		LinphoneActivity a = openChatTab();
		// count 0: the copied session has no messages, and it opens from row 0 of the list.
		openConversation(a, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sms_type_box).getVisibility());
		send(a, "to 55501");
		waitFor(() -> records("message", "text", "to 55501").contains("\"sms\""));

		a.onBackPressed();
		tapTab(2);
		newChat(a, "123456");
		a.findViewById(R.id.new_chat_new_number_layout).performClick();
		ShadowLooper.idleMainLooper();
		// 123456, six digits and with no session SMS number, is sent as chat, and the new
		// session's remote gets the account's domain added.
		assertEquals(View.GONE, a.findViewById(R.id.layout_sms_type_box).getVisibility());
		send(a, "to 123456");
		waitFor(() -> records("message", "text", "to 123456").contains("\"chat\""));
		assertTrue(records("messagesession", "remote", "123456@demo.example").contains("to 123456"));

		a.onBackPressed();
		newChat(a, "1234567");
		a.findViewById(R.id.new_chat_new_number_layout).performClick();
		ShadowLooper.idleMainLooper();
		// Seven digits, 1234567, is sent as SMS, so the SMS box shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_sms_type_box).getVisibility());
		// Clearing the account's SMS numbers leaves nothing to send from: a toast is shown and no
		// record is written, which can be checked at once since nothing is sent.
		app.calls.AccountSession.instance.getSmsNumbers().clear();
		send(a, "to 1234567");
		assertEquals("No SMS Number Available.", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", records("message", "text", "to 1234567"));
	}

	private static ListView openConversation(LinphoneActivity a, int row) throws Exception {
		// Most conversations are seeded with two messages, so two is the default count to wait
		// for.
		return openConversation(a, row, 2);
	}

	/**
	 * Clicks a conversation row, then, with the message list now holding the id list, waits until
	 * it shows count rows.
	 */
	private static ListView openConversation(LinphoneActivity a, int row, int count) throws Exception {
		RecyclerView list = a.findViewById(R.id.list);
		list.getChildAt(row).performClick();
		ShadowLooper.idleMainLooper();
		ListView messages = a.findViewById(R.id.list);
		waitFor(() -> messages.getCount() == count);
		// A second idle lets the list lay out the child views that assertMessage reads with
		// getChildAt.
		ShadowLooper.idleMainLooper();
		return messages;
	}

	/** Opens New chat with the floating button of the chat page and types into its filter. */
	private static ListView newChat(LinphoneActivity a, String filter) {
		// An already open New chat screen is reused and keeps its filter; only otherwise is the
		// floating button tapped.
		if (!(current(a) instanceof NewChatFragment)) {
			a.findViewById(R.id.contact_details_fab).performClick();
			ShadowLooper.idleMainLooper();
		}
		((EditText) a.findViewById(R.id.new_chat_filter)).setText(filter);
		ShadowLooper.idleMainLooper();
		return a.findViewById(R.id.call_contact_suggestions);
	}

	private static void send(LinphoneActivity a, String text) {
		((EditText) a.findViewById(R.id.edittext_chatbox)).setText(text);
		a.findViewById(R.id.button_chatbox_send).performClick();
	}

	private static void assertMessage(ListView messages, int i, String text, boolean sent) {
		View row = messages.getChildAt(i);
		assertEquals(text, text(row, R.id.text_message_body));
		// A sent row has no profile image, a received one does.
		assertEquals(sent, row.findViewById(R.id.image_message_profile) == null);
	}

	private static String text(View v, int id) {
		// id 0 means v itself is the TextView to read.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	private static Fragment current(LinphoneActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.containerView);
	}

	private static Menu menu(LinphoneActivity a) {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
	}

	/**
	 * A title not in the menu fails the test with an AssertionError.
	 */
	private static void tapMenu(LinphoneActivity a, String title) {
		Menu menu = menu(a);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static JSONObject session(String id) throws Exception {
		return findLive("messagesession", id);
	}

	private static String field(String object, String id, String name) throws Exception {
		JSONObject r = findLive(object, id);
		// A missing record gives "" so waitFor conditions can call equals with no null check.
		return r == null ? "" : r.optString(name);
	}

	/**
	 * Matches session_id in any table and returns the first match, so for message rows it finds a
	 * message of that session; the object returned is the table's own, so changes to it show on
	 * the server.
	 */
	private static JSONObject findLive(String object, String id) throws Exception {
		JSONArray t = nsapi.NsApiServer.start().table(object);
		for (int i = 0; i < t.length(); i++) {
			if (id.equals(t.getJSONObject(i).optString("session_id"))) {
				return t.getJSONObject(i);
			}
		}
		return null;
	}
}
