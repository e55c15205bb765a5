/*
 * Tests the main screen's tabs: tapping and swiping between pages, the toolbar title or spinner
 * each page shows, the More tab, and the search item. The chat setting on the server decides
 * whether there are five tabs or four. In both cases the last tab opens the More dialog instead of
 * a page, and the pager stays where it was. Helpers drag the pager by touch, poll with the main
 * looper idled, and read the spinner, the tab descriptions and the toolbar menu.
 */
package app.tabs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.onecloud.onecloudmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.calls.ServerContact;
import app.chat.detail.NewChatFragment;
import nsapi.NsApiServer;

import static app.calls.MainScreen.open;
import static app.calls.MainScreen.shownTitle;
import static app.calls.MainScreen.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 jobs 1-2: the tabs, their pages, the toolbar title and spinner that follow them, and the search item. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@After
	public void tearDown() throws Exception {
		// Restores chat, clears the static contact list and destroys the core, so the next test
		// starts from a fresh screen.
		setChat("yes");
		ServerContact.serverContacts.clear();
		CoreManager.destroy();
	}

	@Test
	public void tabsWithChat_tapAndSwipeSwitchPages_toolbarFollows() throws Exception {
		LinphoneActivity a = open(null);
		assertEquals(5, TabsFragment.tabLayout.getTabCount());
		assertSpinner(a, "Contacts", "Company", "Phone");

		tapTab(1);
		assertEquals(1, TabsFragment.viewPager.getCurrentItem());
		assertSpinner(a, "Voicemail", "New", "Saved");
		assertEquals("Voicemail", tabText(1));

		swipeLeft();
		assertEquals(2, TabsFragment.viewPager.getCurrentItem());
		assertEquals(View.GONE, a.findViewById(R.id.nav_spinner).getVisibility());
		assertEquals("Chat & SMS", shownTitle(a));
		// The chat page's button opens a new chat in the main container, and back returns to the
		// tabs.
		a.findViewById(R.id.contact_details_fab).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof NewChatFragment);
		a.onBackPressed();
		ShadowLooper.idleMainLooper();

		tapTab(3);
		assertSpinner(a, "History", "All", "Missed", "Incoming", "Outgoing");
		// the fifth page is More's: swiping onto it opens More and leaves History showing
		swipeLeft();
		assertEquals(3, TabsFragment.viewPager.getCurrentItem());
		AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(more != null && more.isShowing());
		assertEquals("More", shadowOf(more).getTitle().toString());
		assertSpinner(a, "History", "All", "Missed", "Incoming", "Outgoing");
	}

	@Test
	public void tabsWithoutChat_fourTabs_chatStartIgnored() throws Exception {
		// Must run before open(), because the tab count is fixed when the screen is built.
		setChat("no");
		// Without chat, the chat starting screen is ignored, and the pager opens on page 0.
		LinphoneActivity a = open(new Intent().putExtra("starting_screen", "chat_tab"));
		assertEquals(4, TabsFragment.tabLayout.getTabCount());
		assertEquals(0, TabsFragment.viewPager.getCurrentItem());

		tapTab(2);
		assertSpinner(a, "History", "All", "Missed", "Incoming", "Outgoing");
		swipeLeft();
		assertEquals(2, TabsFragment.viewPager.getCurrentItem());
		assertSpinner(a, "History", "All", "Missed", "Incoming", "Outgoing");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// With four tabs, tab 3 is More. Tapping it shows the dialog and leaves page 2 current.
		tapTab(3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, TabsFragment.viewPager.getCurrentItem());
	}

	@Test
	public void startingScreenChatTab_opensOnChatPage() throws Exception {
		LinphoneActivity a = open(new Intent().putExtra("starting_screen", "chat_tab"));
		assertEquals(2, TabsFragment.viewPager.getCurrentItem());
		assertEquals("Chat & SMS", shownTitle(a));
		assertEquals(View.GONE, a.findViewById(R.id.nav_spinner).getVisibility());
		assertEquals("Chat", tabText(2));
	}

	@Test
	public void searchItemFiltersContacts_tabSwitchClosesIt() throws Exception {
		LinphoneActivity a = open(null);
		ListView contacts = a.findViewById(R.id.contact_data_view);
		// Contacts load asynchronously, so the test waits until more than two are listed before it
		// searches.
		waitFor(() -> contacts.getAdapter().getCount() > 2);
		MenuItem search = menu(a).findItem(R.id.action_bar_search);
		assertTrue(search.isVisible());

		search.expandActionView();
		((EditText) search.getActionView().findViewById(R.id.search_src_text)).setText("bob");
		// Typing "bob" filters the list down to the single matching contact.
		waitFor(() -> contacts.getAdapter().getCount() == 1);
		assertEquals("Bob", ((ServerContact) contacts.getAdapter().getItem(0)).getFirstName());

		// Switching tabs collapses the search and hides the item. The chat page's toolbar has no
		// items at all.
		tapTab(1);
		assertFalse(search.isActionViewExpanded());
		assertFalse(menu(a).findItem(R.id.action_bar_search).isVisible());
		tapTab(2);
		assertEquals(0, menu(a).size());
	}

	private static void assertSpinner(LinphoneActivity a, String title, String... rows) {
		Spinner spinner = a.findViewById(R.id.nav_spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// While the spinner is shown, the toolbar title is null. The page name appears as the
		// spinner's closed view at position 0 instead of as a row.
		assertNull(shownTitle(a));
		SpinnerAdapter adapter = spinner.getAdapter();
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], adapter.getItem(i));
		}
		assertEquals(title, ((TextView) adapter.getView(0, null, spinner).findViewById(android.R.id.text1)).getText().toString());
	}

	private static String tabText(int index) {
		// The tab layout's first child holds one view per tab. Each tab view's content description
		// is its label.
		return String.valueOf(((ViewGroup) TabsFragment.tabLayout.getChildAt(0)).getChildAt(index).getContentDescription());
	}

	private static Menu menu(LinphoneActivity a) {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
	}

	private static void swipeLeft() {
		View pager = TabsFragment.viewPager;
		// Builds a drag from 80% to 20% of the pager's width at mid-height, with events 10 ms
		// apart. Moving right to left goes to the next page.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		float from = pager.getWidth() * 0.8f;
		float to = pager.getWidth() * 0.2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
		// Runs the page-change callbacks that the drag queued, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Tries up to 500 times, 20 ms apart, idling the main looper each round so posted results
		// land. That is about 10 s in all. The final assert fails if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Alice's MOBILE_ANDROID_CHAT_ENABLED on the API stand-in. */
	private static void setChat(String value) throws Exception {
		// Every uiconfig row with that name for user 1001 gets the value, so duplicate rows all
		// change together.
		JSONArray configs = NsApiServer.start().table("uiconfig");
		for (int i = 0; i < configs.length(); i++) {
			JSONObject config = configs.getJSONObject(i);
			if ("MOBILE_ANDROID_CHAT_ENABLED".equals(config.getString("config_name")) && "1001".equals(config.getString("user"))) {
				config.put("config_value", value);
			}
		}
	}
}
