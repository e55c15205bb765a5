/*
 * Drives the greetings screen reached from More in a LinphoneActivity under Robolectric, working
 * against NsApiServer's audio and subscriber tables. setUp saves those tables and tearDown
 * restores them, so a test's edits stay within that test. openGreetings opens the main screen and
 * the first More entry, then waits for list groups. expand, assertRow, text and drag read and act
 * on the ExpandableListView rows. Playback is checked through GreetingsAdapter's static player,
 * for which registerAudio gives each greeting URL 6000 ms of media. Time moves by idling the main
 * looper.
 */
package app.greeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.api.ApiManager;
import app.calls.Greeting;
import nsapi.NsApiServer;

import static app.calls.MainScreen.open;
import static app.calls.MoreSteps.restoreTables;
import static app.calls.MoreSteps.saveTables;
import static app.calls.MoreSteps.tapMore;
import static app.calls.MoreSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14 jobs 1, 2, 5, 6: the greetings list from More, playing one, making one active, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {
	private LinphoneActivity a;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		saveTables("audio", "subscriber");
	}

	@After
	public void tearDown() throws Exception {
		restoreTables();
		// Destroys the core so the next test builds its own.
		CoreManager.destroy();
	}

	@Test
	public void list_activeGreetingChecked() throws Exception {
		openGreetings();
		// The saved audio table gives two greetings, the first of them active.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertRow(0, "Main greeting", true);
		assertRow(1, "Holiday", false);
		// The empty view stays hidden while the list has groups.
		assertEquals(View.GONE, a.findViewById(R.id.greetings_empty_view).getVisibility());
	}

	@Test
	public void activeMarking_byIndexFromLogin_sortedByIndex_nameFallsBackToFile() throws Exception {
		// Edits the table before the screen opens, so the greetings load from the edited rows.
		JSONArray audio = NsApiServer.start().table("audio");
		for (int i = 0; i < audio.length(); i++) {
			JSONObject g = audio.getJSONObject(i);
			if ("greeting".equals(g.getString("type"))) {
				// moh_script is set before index is rewritten on the next line, because both read
				// the old index. The greeting at "1" loses its script name and becomes 7; every
				// other greeting becomes 3.
				g.put("moh_script", "1".equals(g.getString("index")) ? "" : g.getString("moh_script"));
				g.put("index", "1".equals(g.getString("index")) ? "7" : "3");
			}
		}
		// Login reads vmail_greeting, so index 7 is active. Rows sort by index: 3 then 7. The row
		// for index 7 has no script name, so it shows its file name.
		setActiveOnServer("7");
		openGreetings();
		assertRow(0, "Holiday", false);
		assertRow(1, "greeting1.wav", true);
		// highestIndex tracks the largest index loaded, here 7.
		assertEquals(7, Greeting.highestIndex);
	}

	@Test
	public void play_expandSeekProgressComplete_stopsWhenScreenGoes() throws Exception {
		openGreetings();
		// Called after openGreetings, because Greeting.greetings is filled only once the list
		// loads.
		registerAudio();
		View child = expand(0);
		assertEquals(View.VISIBLE, child.findViewById(R.id.item_greeting_sub_play_layout).getVisibility());
		assertEquals(View.GONE, child.findViewById(R.id.seekbarProgressBar).getVisibility());
		// 6000 ms of media shows as 0:06 and sets the seek bar's maximum to 6000.
		assertEquals("0:06", text(child, R.id.greeting_total_time));
		SeekBar seek = child.findViewById(R.id.greeting_seek_bar);
		assertEquals(6000, seek.getMax());
		// The adapter prepares the player with the expanded greeting's URL when the row expands.
		MediaPlayer player = GreetingsAdapter.player;
		assertEquals(DataSource.toDataSource(Greeting.greetings.get(0).getUrl()), shadowOf(player).getDataSource());

		ImageView play = child.findViewById(R.id.greeting_play);
		play.performClick();
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.paused, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Idling 2000 ms of looper time moves playback to 2 s, which shows as 0:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitFor(() -> "0:02".equals(text(child, R.id.greeting_current_time)));

		// drag the bar to three quarters: playing goes on from there
		drag(seek, 0.75f);
		assertTrue(player.isPlaying());
		assertEquals(4500, player.getCurrentPosition());
		// Another 1000 ms reaches 5500 ms. The display drops the fraction and shows 0:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> "0:05".equals(text(child, R.id.greeting_current_time)));

		// pause and play again
		play.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(player.isPlaying());

		// to the end: the play icon comes back and the progress stops
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		// On completion the adapter drops its progress thread as well as resetting the icon.
		assertNull(((GreetingsAdapter) list.getExpandableListAdapter()).playbackThread);

		// played again from the start, then Back leaves the screen: playing stops
		play.performClick();
		assertTrue(player.isPlaying());
		// After completion, Play starts near 0, not at the old position.
		assertTrue(player.getCurrentPosition() < 200);
		a.onBackPressed();
		// Idling runs the screen's teardown, which stops the player.
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}

	@Test
	public void setActive_confirmed_checkMovesAndServerTakesIt() throws Exception {
		openGreetings();
		registerAudio();
		View child = expand(1);
		child.findViewById(R.id.item_greeting_sub_select_text).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Make this the active greeting?", shadowOf(confirm).getMessage().toString());
		// The positive button confirms; idling applies the change to the rows.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertRow(0, "Main greeting", false);
		assertRow(1, "Holiday", true);
		// The second row's greeting has index 2.
		assertEquals(2, ApiManager.activeGreetingIndex);
		// The server update is asynchronous, so the test polls the subscriber record.
		waitFor(() -> "2".equals(alice().optString("vmail_greeting")));
	}

	@Test
	public void delete_confirmed_goneFromServerAndList() throws Exception {
		openGreetings();
		registerAudio();
		View child = expand(0);
		child.findViewById(R.id.item_greeting_sub_delete_text).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete this greeting?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Waits for both one group and a visible list, since the list is hidden while the delete
		// runs.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1 && list.getVisibility() == View.VISIBLE);
		assertRow(0, "Holiday", false);
		assertEquals(View.GONE, a.findViewById(R.id.greetings_progress_bar).getVisibility());
		assertFalse(NsApiServer.start().table("audio").toString().contains("Main greeting"));

		// the last one gone: the empty view instead of the list
		expand(0).findViewById(R.id.item_greeting_sub_delete_text).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.findViewById(R.id.greetings_empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	private void openGreetings() throws Exception {
		// a is reused, so a second call in the same test only taps More again.
		if (a == null) {
			a = open(null);
		}
		tapMore(0);
		list = a.findViewById(R.id.greetings_list_view);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		// Idles once more so the rows are laid out before they are read.
		ShadowLooper.idleMainLooper();
	}

	private static void registerAudio() {
		for (Greeting g : Greeting.greetings) {
			// 6000 ms long with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(g.getUrl()), new ShadowMediaPlayer.MediaInfo(6000, 0));
		}
	}

	/** Taps the group's row; returns its child row once the player is prepared. */
	private View expand(int group) {
		// Views are indexed from the first visible row, so the flat position is shifted by
		// getFirstVisiblePosition. The expanded child sits at flat + 1.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(list.isGroupExpanded(group));
		return list.getChildAt(flat + 1 - list.getFirstVisiblePosition());
	}

	private void assertRow(int group, String title, boolean checked) {
		View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
		assertEquals(title, text(row, R.id.greeting_title));
		// A row that is not active hides its check as INVISIBLE, not GONE.
		assertEquals(checked ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.greeting_selected).getVisibility());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Drags the seek bar's thumb to this share of its width, as a finger does. */
	private static void drag(SeekBar seek, float share) {
		// All three events share the down time t and are 10 ms apart.
		long t = SystemClock.uptimeMillis();
		float y = seek.getHeight() / 2f;
		// The track runs between the paddings. For example, width 500 and paddings 20 each at 0.75
		// give 20 + 0.75 × 460 = 365. The down event lands 40 px to its left, so the seek bar sees
		// a real move.
		float x = seek.getPaddingLeft() + share * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void setActiveOnServer(String index) throws Exception {
		// Must run before openGreetings, because login reads this field.
		alice().put("vmail_greeting", index);
	}

	/** Alice's subscriber record on the stand-in. */
	private static JSONObject alice() {
		try {
			JSONArray subs = NsApiServer.start().table("subscriber");
			for (int i = 0; i < subs.length(); i++) {
				// Picks the subscriber whose user is "1001". Returns null if there is none.
				if ("1001".equals(subs.getJSONObject(i).getString("user"))) {
					return subs.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}
}
