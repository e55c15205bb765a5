/*
 * Robolectric tests that drive the chat list tab through the main activity. openChatTab shows the
 * tab, and its RecyclerView rows are read directly. New messagesession records are then seeded
 * with addRecord, and a reload is forced either by a pull gesture or by waking the periodic
 * refresh runnable until the expected row count appears. setUp snapshots the chat data before any
 * screen opens. tearDown closes the screen, puts the data back and clears the static contact cache
 * and the core, so no state leaks into the next test. assertRow checks one row's name, initials,
 * preview, relative time, unread bolding and direction arrow.
 */
package app.calls.history;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.onecloud.onecloudmobile.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.calls.MainScreen;
import app.calls.ServerContact;
import app.chat.detail.ChatMessageFragment;

import static app.calls.ChatSteps.addRecord;
import static app.calls.ChatSteps.restoreChatData;
import static app.calls.ChatSteps.saveChatData;
import static app.calls.ChatSteps.seedTime;
import static app.calls.ChatSteps.waitFor;
import static app.calls.ChatSteps.wakeUntil;
import static app.calls.ChatSteps.openChatTab;
import static app.calls.MainScreen.shownTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12 jobs 1-2: the Chat & SMS tab lists the conversations, refreshes them and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndSmsListTest {

	@Before
	public void setUp() throws Exception {
		// Snapshots the chat records so the addRecord calls below can be undone by restoreChatData
		// in tearDown.
		saveChatData();
		// a load an earlier test left running never finishes and would hold off the two-minute refresh
		ChatAndSmsFragment.refreshTask = null;
	}

	@After
	public void tearDown() throws Exception {
		// The screen is closed before its data is restored, and then the shared static contact
		// list and core are cleared for the next test.
		MainScreen.close();
		restoreChatData();
		ServerContact.serverContacts.clear();
		CoreManager.destroy();
	}

	@Test
	public void chatTabListsConversations_rowsFollowUnreadAndDirection_pullAndAutoRefresh() throws Exception {
		// openChatTab returns the activity with the chat tab already shown and its first load
		// applied to the list.
		LinphoneActivity a = openChatTab();
		RecyclerView list = a.findViewById(R.id.list);
		// newest first: Bob's unread incoming chat, then Dave's SMS that alice sent last
		assertRow(list.getChildAt(0), "Bob Brown", "BB", "See you at 3", true, R.drawable.ic_call_received_black_24dp);
		// Not bold because the last message is outgoing and already read, so the arrow points out.
		assertRow(list.getChildAt(1), "Dave Diaz", "DD", "Thanks!", false, R.drawable.ic_call_made_black_24dp);
		// Bob's presence (open) draws the border; Dave has none
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.border_circle).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.border_circle).getVisibility());

		// Dated later than every seeded session, so it sorts to the top after the reload. The
		// remote number belongs to a server contact, so the row shows that contact's name and
		// initials rather than the number.
		addRecord("messagesession", session("s90", "1003@demo.example", seedTime("2026-12-10 08:30:00"), "Hi Alice"));
		SwipeRefreshLayout swipe = a.findViewById(R.id.call_history_data_parent_view);
		// pullDown fires a full down-drag-up gesture and idles the main looper, so the refresh
		// listener has already run when it returns.
		pullDown(swipe);
		// waitFor polls because the reload runs off the main thread. The count rises from two to
		// three only once the new session is listed.
		waitFor(() -> list.getChildCount() == 3);
		assertRow(list.getChildAt(0), "Carol Clark", "CC", "Hi Alice", true, R.drawable.ic_call_received_black_24dp);
		// Once the pulled load has finished, the spinner must be cleared again, or the next pull
		// would be ignored.
		assertFalse(swipe.isRefreshing());

		// the two-minute refresh brings a new conversation from an unknown number
		addRecord("messagesession", session("s91", "+15550777", seedTime("2026-12-10 08:45:00"), "Who is this?"));
		// wakeUntil is given the refresh loop's runnable class and keeps waking it until a fourth
		// row exists, so the test does not wait out the real two-minute period.
		wakeUntil(ChatRefreshLoopRunnable.class, () -> list.getChildCount() == 4);
		// No contact holds this number, so the title falls back to the raw number and the initials
		// are left empty.
		assertRow(list.getChildAt(0), "+15550777", "", "Who is this?", true, R.drawable.ic_call_received_black_24dp);
	}

	@Test
	public void tappingConversationOpensItsChat() throws Exception {
		LinphoneActivity a = openChatTab();
		RecyclerView list = a.findViewById(R.id.list);
		// The second row is the SMS conversation. A click on it must replace the tab with that
		// conversation's chat.
		list.getChildAt(1).performClick();
		// Idling the main looper lets the fragment transaction that the click posted commit before
		// containerView is inspected.
		ShadowLooper.idleMainLooper();

		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof ChatMessageFragment);
		assertEquals("Dave Diaz", shownTitle(a));
		// The same id now resolves to the message fragment's ListView, which holds the
		// conversation's two messages once they load.
		ListView messages = a.findViewById(R.id.list);
		waitFor(() -> messages.getAdapter().getCount() == 2);
		// The SMS line names the number that the conversation is sent through.
		assertEquals("Sending SMS using +15550900", ((TextView) a.findViewById(R.id.send_sms_via)).getText().toString());
		// Dave is a contact and the chat is not muted
		Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		// Exactly two items: the mute toggle still shows its off state, and no add-contact item
		// appears because the remote is a known contact.
		assertEquals(2, menu.size());
		assertEquals("Mute", menu.getItem(0).getTitle().toString());
		assertEquals("Delete", menu.getItem(1).getTitle().toString());
	}

	/**
	 * The timestamp is only checked for its " ago" suffix, because its exact text depends on the
	 * current clock.
	 */
	private static void assertRow(View row, String title, String initials, String last, boolean bold, int arrow) {
		TextView name = row.findViewById(R.id.chat_and_sms_contact_name);
		assertEquals(title, name.getText().toString());
		assertEquals(initials, ((TextView) row.findViewById(R.id.contact_item_image_initials)).getText().toString());
		assertEquals(last, ((TextView) row.findViewById(R.id.chat_and_sms_last_message)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.chat_and_sms_timestamp)).getText().toString().endsWith(" ago"));
		// Unread rows are bold: the name's typeface must be the shared bold default exactly, not
		// just any bold typeface.
		assertEquals(bold, name.getTypeface() == Typeface.defaultFromStyle(Typeface.BOLD));
		ImageView direction = row.findViewById(R.id.chat_and_sms_last_message_image);
		// The shadow records which drawable resource the arrow was built from, so the arrow is
		// compared by resource id rather than by bitmap.
		assertEquals(arrow, shadowOf(direction.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Builds a messagesession record for user 1001. last_sender equals remote, so the last message
	 * counts as incoming, and last_status unread makes the row bold. The same time is used for
	 * start and last, so the record sorts by it.
	 */
	private static JSONObject session(String id, String remote, String time, String text) throws Exception {
		return new JSONObject().put("session_id", id).put("user", "1001").put("domain", "demo.example").put("remote", remote)
				.put("smsani", "").put("last_timestamp", time).put("start_timestamp", time).put("last_mesg", text)
				.put("last_sender", remote).put("last_status", "unread").put("muted", "no").put("last_email", "")
				.put("rx_hostname", "localhost");
	}

	/** A finger pulling the list down from its top. */
	private static void pullDown(View v) {
		// All four events share one down time, t, and their event times step by 10 ms, so the
		// layout sees one continuous gesture.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// The drag starts at y = 1 and ends one pixel above the bottom. For an 800 px tall layout
		// the moves go to 399.5 and then 799, which is enough to cross the refresh trigger
		// distance.
		float to = v.getHeight() - 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
		// The refresh listener and the first steps of the reload run on the main looper, so this
		// idle is needed before the caller polls.
		ShadowLooper.idleMainLooper();
	}
}
