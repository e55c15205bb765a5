/*
 * Robolectric tests with native graphics that drive the voicemail tab through the main activity.
 * openVoicemail opens the screen, waits for server contacts so callers can be named, taps tab 1
 * and settles until VoicemailFragment's four static load tasks are done. Voicemails are seeded
 * into NsApiServer's audio table with addVoicemail. Rows, paging, filtering and playback are
 * checked, with audio from ShadowMediaPlayer. Save, forward and delete are confirmed by reading
 * the table back through find. Because the fragment's state is static and a fragment from an
 * earlier test lives on, setUp resets those flags and snapshots the audio table, and tearDown
 * restores it.
 */
package app.calls.history;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.linphone.call.CallOutgoingActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.calls.ServerContact;
import app.calls.VoiceMail;
import app.chat.detail.VoicemailDetailsFragment;
import app.helpers.TimeFormatter;
import app.tabs.TabsFragment;
import nsapi.NsApiServer;

import static app.calls.ChatSteps.seedTime;
import static app.calls.MainScreen.open;
import static app.calls.MoreSteps.restoreTables;
import static app.calls.MoreSteps.saveTables;
import static app.calls.MoreSteps.waitFor;
import static app.calls.MainScreen.shownTitle;
import static app.calls.MainScreen.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: the Voicemail tab's jobs from the app's start behind the licence, against the API stand-in; plus the
 * New/Saved split, the paging offsets and the filter. Real text layout, so a long transcription is ellipsized.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoicemailTest {

	private LinphoneActivity a;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Snapshots the audio table so restoreTables can undo every record that the test adds,
		// moves or deletes.
		saveTables("audio");
		// the tab's static state as at a fresh start (an earlier test's fragment is never destroyed)
		VoicemailFragment.showingNew = true;
		LazyListView.loading = false;
		for (String name : new String[]{"newRefreshPending", "savedRefreshPending"}) {
			// The pending-refresh flags are private statics, set back to false by reflection so an
			// earlier test cannot leave a refresh queued.
			Field f = VoicemailFragment.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
	}

	@After
	public void tearDown() throws Exception {
		restoreTables();
		ServerContact.serverContacts.clear();
		CoreManager.destroy();
	}

	@Test
	public void listsNewAndSaved_spinnerSwitches() throws Exception {
		// Three New rows are the two seeded ones plus this one. It has an empty name and comes
		// from 1003, so it must be shown under the contact holding that number.
		addVoicemail("vmail/new", "8", "", "1003", "2026-12-08 10:00:00");
		openVoicemail();
		assertEquals(3, list.getCount());
		assertRow(0, "Bob Brown", "2026-12-10 07:00:00", "Call me back about the report", "0:12");
		// no name: the number, or the server contact holding the number
		assertRow(1, "+15550101", "2026-12-09 03:00:00", null, "0:34");
		assertRow(2, "Carol Clark", "2026-12-08 10:00:00", null, "0:05");
		// The save button appears only on New rows. On Saved it is GONE, as the check below shows.
		assertEquals(View.VISIBLE, vis(row(0), R.id.voicemailSave));

		select(1);
		assertEquals(1, list.getCount());
		assertRow(0, "Carol Clark", "2026-12-07 01:00:00", "Lunch on Friday?", "0:08");
		assertEquals(View.GONE, vis(row(0), R.id.voicemailSave));
		select(0);
		assertEquals("Bob Brown", name(0));
	}

	@Test
	public void pagingLoadsEveryVoicemailOnce_inBothFolders() throws Exception {
		for (int i = 0; i < 50; i++) {
			// The time strings step through ten hours a day. For example, i = 23 gives day 12,
			// hour 03, so every record has a distinct time. Indexes run 100–149 in New and 200–249
			// in Saved.
			String time = "2026-11-" + (10 + i / 10) + " 0" + (i % 10) + ":00:00";
			addVoicemail("vmail/new", String.valueOf(100 + i), "Caller " + i, "1999", time);
			addVoicemail("vmail/save", String.valueOf(200 + i), "Caller " + i, "1999", time);
		}
		openVoicemail();
		// Only the first 30-row page is loaded at first.
		assertEquals(30, list.getCount());
		// 52 is the 50 added plus 2 seeded New voicemails. For Saved it is the 50 added plus 1
		// seeded.
		scrollToEnd(52);
		// the New list's end leaves Saved free to page
		select(1);
		assertEquals(30, list.getCount());
		scrollToEnd(51);
	}

	@Test
	public void failedLoadShowsRetry_pullRefreshesOnce() throws Exception {
		// the server fails every voicemail read: the empty view with its retry button
		JSONObject broken = new JSONObject().put("owner", "1001").put("owner_domain", "demo.example").put("type", "vmail/new");
		// Two records with no index, time or caller, one in each folder. Per the comment above,
		// they make every read fail.
		audio().put(broken);
		audio().put(new JSONObject(broken.toString()).put("type", "vmail/save"));
		openVoicemail();
		View empty = a.findViewById(R.id.voicemail_empty_parent_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No new voicemail", text(empty, R.id.voicemail_empty_text));
		assertEquals(View.VISIBLE, vis(empty, R.id.voicemail_empty_button));
		// Removes the two broken records from the end, where they were added, so the retry
		// succeeds.
		audio().remove(audio().length() - 1);
		audio().remove(audio().length() - 1);
		addVoicemail("vmail/new", "8", "", "1003", "2026-12-08 10:00:00");
		empty.findViewById(R.id.voicemail_empty_button).performClick();
		settle();
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(3, list.getCount());
		assertEquals("Carol Clark", name(2));

		// a pull adds what is new on top, and nothing twice (the third row was named after its contact)
		addVoicemail("vmail/new", "9", "Erin Evans", "1999", "2026-12-10 08:30:00");
		SwipeRefreshLayout layout = a.findViewById(R.id.voicemail_data_parent_view);
		pull(layout);
		// Four rows, not five: the new one is added on top, and the seeded rows are not added a
		// second time.
		assertEquals(4, list.getCount());
		assertEquals("Erin Evans", name(0));
		assertFalse(layout.isRefreshing());
	}

	@Test
	public void savedShownBeforeItsLoadEnds_showsItsRowsWhenLoaded() throws Exception {
		a = open(null);
		// the server answers only once Saved is chosen: New's load ends first, then Saved's
		synchronized (NsApiServer.start()) {
			tapTab(1);
			select(1);
			assertEquals(View.VISIBLE, vis(a.getWindow().getDecorView(), R.id.voicemail_loading_view));
		}
		// The list is looked up only once the tab exists. Leaving the synchronized block releases
		// the answers.
		list = a.findViewById(R.id.voicemail_data_view);
		settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getCount());
		assertEquals("Carol Clark", name(0));
	}

	@Test
	public void searchFiltersBothLists() throws Exception {
		openVoicemail();
		// the tab hides the search item; its search view is still wired
		MenuItem item = TabsFragment.optionsMenu.findItem(R.id.action_bar_search);
		assertFalse(item.isVisible());
		EditText query = item.getActionView().findViewById(R.id.search_src_text);
		query.setText("o");
		waitFor(() -> list.getCount() == 1);
		assertEquals("Bob Brown", name(0));
		// The filter applies to the Saved list as well, so switching folders keeps the query.
		select(1);
		assertEquals("Carol Clark", name(0));
		select(0);
		// a longer query searches what the shorter one left, a shorter one all again; numbers match too
		query.setText("ob");
		waitFor(() -> list.getCount() == 1);
		query.setText("5");
		waitFor(() -> list.getCount() == 1 && "+15550101".equals(name(0)));
		query.setText("");
		waitFor(() -> list.getCount() == 2);
	}

	@Test
	public void anyOtherQuerySearchesAll_nullClears_saveWhileFilteredLeavesNew() throws Exception {
		openVoicemail();
		EditText query = TabsFragment.optionsMenu.findItem(R.id.action_bar_search).getActionView().findViewById(R.id.search_src_text);
		query.setText("o");
		waitFor(() -> list.getCount() == 1);
		// a query as long that does not extend the last one searches all again
		query.setText("5");
		waitFor(() -> list.getCount() == 1 && "+15550101".equals(name(0)));
		query.setText("o");
		waitFor(() -> list.getCount() == 1 && "Bob Brown".equals(name(0)));
		// saved while filtered, it leaves the whole new list; a null query clears the filter
		expand(0);
		row(0).findViewById(R.id.voicemailSave).performClick();
		// The save removes the row from the full New list as well as the filtered one. Filtering
		// with null then restores the full list, which now holds only one row.
		VoicemailFragment.newAdapter.getFilter().filter(null);
		waitFor(() -> list.getCount() == 1 && "+15550101".equals(name(0)));
	}

	@Test
	public void shownBeforeAttached_loads() throws Exception {
		a = open(null);
		// the pager may tell a new page it is shown before the page is attached
		new VoicemailFragment().setUserVisibleHint(true);
		backToVoicemailTab();
		settle();
		assertEquals(2, list.getCount());
	}

	@Test
	public void collapsingStopsPlayback_pagingBackAfterPause_unreadableLinkNoCrash() throws Exception {
		openVoicemail();
		// play tapped while the audio loads starts it once loaded
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VoicemailFragment.newItems.get(0).link), new ShadowMediaPlayer.MediaInfo(12000, 1000));
		expand(0);
		row(0).findViewById(R.id.voicemailPlayButton).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(VoicemailFragment.mediaPlayer.isPlaying());
		// performItemClick on an open row collapses it, and collapsing must stop playback.
		expand(0);
		assertFalse(VoicemailFragment.mediaPlayer.isPlaying());
		// paused with a row open: the tabs swipe again once back
		expand(0);
		// Pausing and resuming with a row open must re-enable the pager's swipe, which an open row
		// turns off.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		assertTrue(pagingEnabled());
		// a link the player can't open: the row keeps loading
		ShadowMediaPlayer.addException(DataSource.toDataSource(VoicemailFragment.newItems.get(1).link), new IOException());
		expand(1);
		assertEquals(View.VISIBLE, vis(row(1), R.id.seekbarProgressBar));
	}

	@Test
	public void playPauseSeek_speakerToggle_showAll_pagingOffWhileOpen() throws Exception {
		// Two hundred words exceed the ten-line limit, and a length of "12" makes the seek bar's
		// maximum 12000 ms.
		addVoicemail("vmail/new", "9", "Erin Evans", "1999", "2026-12-10 08:30:00")
				.put("transcription", String.join(" ", Collections.nCopies(200, "word"))).put("length", "12");
		openVoicemail();
		expand(0);
		View row = row(0);
		assertEquals(View.VISIBLE, vis(row, R.id.voicemailExpandedLayout));
		assertFalse(pagingEnabled());
		TextView transcription = row.findViewById(R.id.voicemailTranscriptionTextView);
		assertEquals(10, transcription.getMaxLines());
		row.findViewById(R.id.voicemailTranscriptionMoreImage).performClick();
		assertEquals(Integer.MAX_VALUE, transcription.getMaxLines());
		assertEquals(View.GONE, vis(row, R.id.voicemailTranscriptionMoreImage));
		assertEquals(View.VISIBLE, vis(row, R.id.seekbarLayout));
		SeekBar seek = row.findViewById(R.id.voicemailSeekBar);
		assertEquals(12000, seek.getMax());
		assertEquals("0:12", text(row, R.id.voicemailTotalTime));

		ImageView play = row.findViewById(R.id.voicemailPlayButton);
		play.performClick();
		assertTrue(VoicemailFragment.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_pause_black_18dp, icon(play));
		// Advancing the looper by 5 s moves the played position, and the current-time label
		// follows to "0:05".
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> "0:05".equals(text(row, R.id.voicemailCurrentTime)));
		play.performClick();
		assertFalse(VoicemailFragment.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_play_arrow_black_18dp, icon(play));

		ImageView speaker = row.findViewById(R.id.voicemailSpeakerButton);
		speaker.performClick();
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertEquals(R.drawable.ic_volume_up_black_24dp, icon(speaker));

		// dragged to its middle while playing, it plays on from there; to the end: the total time, speaker off
		play.performClick();
		// Dragging to half of a 12000 ms bar lands near 6000 ms, so the position is only checked
		// to lie between 5 s and 7 s.
		drag(seek, 0.5f);
		int at = VoicemailFragment.mediaPlayer.getCurrentPosition();
		assertTrue(String.valueOf(at), at > 5000 && at < 7000 && VoicemailFragment.mediaPlayer.isPlaying());
		// About 6 s remain, so 7 s reaches the end. Completion shows the total time, the play
		// icon, and speaker off.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals("0:12", text(row, R.id.voicemailCurrentTime));
		assertEquals(R.drawable.ic_play_arrow_black_18dp, icon(play));
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.ic_volume_down_black_24dp, icon(speaker));

		expand(0);
		assertEquals(View.GONE, vis(row, R.id.voicemailExpandedLayout));
		assertTrue(pagingEnabled());
		// switching to Saved stops what plays and closes the row
		expand(0);
		play.performClick();
		// Switching folders stops the player and collapses the open row, which restores paging.
		select(1);
		assertFalse(VoicemailFragment.mediaPlayer.isPlaying());
		assertEquals(View.GONE, vis(row, R.id.voicemailExpandedLayout));
		assertTrue(pagingEnabled());
	}

	@Test
	public void callBackFromRow_details_openContact_callBack() throws Exception {
		openVoicemail();
		// Row 1 has only a number, so the call-back intent carries that number.
		expand(1);
		row(1).findViewById(R.id.voicemailCallBack).performClick();
		assertEquals("+15550101", shadowOf(a).getNextStartedActivity().getStringExtra("number"));

		View details = details(0);
		assertEquals("BB", text(details, R.id.voicemail_details_image_initials));
		assertEquals("Bob Brown", text(details, R.id.voicemail_details_name));
		assertEquals("1002", text(details, R.id.voicemail_details_number));
		assertEquals("Call Bob", text(details, R.id.voicemail_details_callback_title));
		assertEquals(VoicemailFragment.newItems.get(0).formatDate(), text(details, R.id.voicemail_details_date));
		assertEquals("0:12", text(details, R.id.voicemail_details_duration));
		assertEquals("Call me back about the report", text(details, R.id.voicemail_details_transcription));

		// The contact area opens the caller's contact screen, whose title is the caller's name.
		// Back returns to the details screen.
		click(details.findViewById(R.id.voicemail_details_contact_layout));
		assertEquals("Bob Brown", shownTitle(a));
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
		shown().getView().findViewById(R.id.voicemail_details_callback_layout).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The call screen gets the caller's number and name as extras.
		assertEquals(CallOutgoingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("1002", call.getStringExtra("number"));
		assertEquals("Bob Brown", call.getStringExtra("name"));
	}

	@Test
	public void saveFromRowAndDetails() throws Exception {
		openVoicemail();
		expand(0);
		row(0).findViewById(R.id.voicemailSave).performClick();
		assertEquals("Voicemail saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		// The server record for index 1 moves to the vmail/save type. The write is asynchronous,
		// so the test polls for it.
		waitFor(() -> "vmail/save".equals(record("1").optString("type")));

		click(details(0).findViewById(R.id.voicemail_details_save_layout));
		// Saving from the details screen closes it.
		assertFalse(shown() instanceof VoicemailDetailsFragment);
		waitFor(() -> "vmail/save".equals(record("2").optString("type")));
		backToVoicemailTab();
		assertEquals(View.VISIBLE, vis(a.getWindow().getDecorView(), R.id.voicemail_empty_parent_view));
		select(1);
		// Saved now holds its seeded voicemail plus the two just moved. The one saved first sorts
		// to the top.
		assertEquals(3, list.getCount());
		assertEquals("Bob Brown", name(0));
	}

	@Test
	public void forwardFromRowAndDetails_noContactPickedGivesError() throws Exception {
		openVoicemail();
		expand(0);
		row(0).findViewById(R.id.voicemailForward).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Pressing OK with no contact picked shows an error toast and leaves the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Choose a contact", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		pickContact(dialog, "Carol Clark");
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Voicemail forwarded", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// A forward creates a new voicemail in the target's folder that keeps the original
		// caller's name.
		waitFor(() -> forwarded("1003", "Bob Brown"));

		details(1).findViewById(R.id.voicemail_details_forward_layout).performClick();
		AlertDialog fromDetails = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) fromDetails.findViewById(R.id.search_src_text)).setText("bob");
		ListView contacts = fromDetails.findViewById(R.id.contact_data_forward_voicemail);
		waitFor(() -> contacts.getCount() == 1);
		pickContact(fromDetails, "Bob Brown");
		click(fromDetails.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Voicemail forwarded", ShadowToast.getTextOfLatestToast());
		// The second voicemail had no caller name, so its forwarded copy has an empty FromName.
		waitFor(() -> forwarded("1002", ""));
	}

	@Test
	public void deleteFromRowAndDetails_confirmWithOneToast() throws Exception {
		openVoicemail();
		expand(0);
		row(0).findViewById(R.id.voicemailDelete).performClick();
		// Toasts are counted before each confirmation to prove that each delete shows exactly one.
		int toasts = ShadowToast.shownToastCount();
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Voicemail deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		// Once the delete reaches the server, record returns null for that index.
		waitFor(() -> record("1") == null);

		details(0).findViewById(R.id.voicemail_details_delete_layout).performClick();
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(shown() instanceof VoicemailDetailsFragment);
		waitFor(() -> record("2") == null);
		backToVoicemailTab();
		assertEquals(View.VISIBLE, vis(a.getWindow().getDecorView(), R.id.voicemail_empty_parent_view));
	}

	private void openVoicemail() throws Exception {
		a = open(null);
		// Rows can only be named after contacts once the contacts tab has loaded at least one
		// server contact.
		waitFor(() -> ContactsFragment.serverAdapter != null && ContactsFragment.serverAdapter.getCount() > 0);
		tapTab(1);
		list = a.findViewById(R.id.voicemail_data_view);
		settle();
		// the audio of each voicemail, as the player finds it at its URL
		for (VoiceMail vm : VoicemailFragment.newItems) {
			// Each New voicemail's link is registered as playable, with its duration in seconds
			// times 1000 and no prepare delay. For example, "12" becomes 12000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(vm.link), new ShadowMediaPlayer.MediaInfo(1000 * Integer.parseInt(vm.duration), 0));
		}
	}

	/** Back on the tabs, which start again on contacts (see the report): the voicemail tab again */
	private void backToVoicemailTab() {
		tapTab(1);
		list = a.findViewById(R.id.voicemail_data_view);
	}

	/** Idles until no voicemail load has run for a while (a finished load may start the next page). */
	private static void settle() throws InterruptedException {
		// Counts consecutive polls with no load running and needs three in a row, about 60 ms. A
		// finished load may start the next page, so any running task resets the count. After 500
		// polls the assertion fails.
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 3; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			quiet = done(VoicemailFragment.newLoadTask) && done(VoicemailFragment.savedLoadTask)
					&& done(VoicemailFragment.newRefreshTask) && done(VoicemailFragment.savedRefreshTask) ? quiet + 1 : 0;
		}
		assertEquals(3, quiet);
	}

	private static boolean done(AsyncTask<?, ?, ?> task) {
		// A task counts as done if it was never started (null), has finished, or was cancelled.
		return task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled();
	}

	/** Scrolls to the list's end until no page comes: all of the folder, each voicemail once. */
	private void scrollToEnd(int all) throws InterruptedException {
		// Three passes of jumping to the last row and settling. For 52 rows that is 30, then 52,
		// then a pass that brings nothing new.
		for (int i = 0; i < 3; i++) {
			list.setSelection(list.getCount() - 1);
			settle();
		}
		// If a page were loaded twice, the list count would exceed the number of distinct indexes,
		// so both counts are checked against the same total.
		Set<String> indexes = new HashSet<>();
		for (VoiceMail vm : VoicemailFragment.showingNew ? VoicemailFragment.newItems : VoicemailFragment.savedItems) {
			indexes.add(vm.index);
		}
		assertEquals(all, indexes.size());
		assertEquals(all, list.getCount());
	}

	private void select(int position) {
		((Spinner) a.findViewById(R.id.nav_spinner)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	private View row(int position) {
		// Children are numbered from the first visible position, so this returns null for a row
		// scrolled out of view.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String name(int position) {
		return text(row(position), R.id.voicemailFromNameView);
	}

	private void expand(int position) {
		// A click on the row toggles it. The same call is used both to expand and to collapse.
		list.performItemClick(row(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** The row's info button: the details screen's view */
	private View details(int position) {
		// The info button opens the details fragment in containerView, and its view is returned.
		click(row(position).findViewById(R.id.voicemailInfo));
		return shown().getView();
	}

	private Fragment shown() {
		return a.getSupportFragmentManager().findFragmentById(R.id.containerView);
	}

	private void assertRow(int position, String name, String time, String transcription, String duration) throws Exception {
		View row = row(position);
		assertEquals(name, text(row, R.id.voicemailFromNameView));
		// The expected time is formatted by TimeFormatter from the same seeded time, so both sides
		// use the same clock.
		assertEquals(TimeFormatter.timeAgo(seedTime(time)), text(row, R.id.voicemailRecordTimeTextView));
		assertEquals(transcription == null ? View.GONE : View.VISIBLE, vis(row, R.id.voicemailTranscriptionTextView));
		if (transcription != null) {
			assertEquals(transcription, text(row, R.id.voicemailTranscriptionTextView));
		}
		assertEquals(duration, text(row, R.id.voicemailDurationTextView));
	}

	private static void pickContact(AlertDialog dialog, String name) {
		// Idling first lays out the dialog's list, so its children exist to click.
		ShadowLooper.idleMainLooper();
		ListView contacts = dialog.findViewById(R.id.contact_data_forward_voicemail);
		for (int i = 0; i < contacts.getCount(); i++) {
			if (name.equals(((ServerContact) contacts.getItemAtPosition(i)).getFullName())) {
				contacts.performItemClick(contacts.getChildAt(i - contacts.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** The voicemail with this index in alice's folders on the server, or null. */
	private static JSONObject record(String index) {
		// Returns the user 1001's record with this index in either folder. Any type starting
		// "vmail" matches.
		return find("1001", r -> index.equals(r.optString("index")) && r.optString("type").startsWith("vmail"));
	}

	private static boolean forwarded(String owner, String name) {
		return find(owner, r -> "vmail/new".equals(r.optString("type")) && name.equals(r.optString("FromName"))) != null;
	}

	/**
	 * Returns the first record with this owner that also passes the predicate. JSON errors are
	 * rethrown unchecked so the method can be used inside lambdas.
	 */
	private static JSONObject find(String owner, Predicate<JSONObject> match) {
		try {
			JSONArray t = audio();
			for (int i = 0; i < t.length(); i++) {
				if (owner.equals(t.getJSONObject(i).optString("owner")) && match.test(t.getJSONObject(i))) {
					return t.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the record that was added so a caller can override fields afterwards. RecordTime
	 * goes through seedTime, as the rows expect.
	 */
	private static JSONObject addVoicemail(String folder, String index, String name, String from, String time) throws Exception {
		JSONObject r = new JSONObject().put("owner", "1001").put("owner_domain", "demo.example").put("type", folder)
				.put("index", index).put("FromName", name).put("FromUser", from).put("RecordTime", seedTime(time))
				.put("transcription", "").put("length", "5");
		audio().put(r);
		return r;
	}

	private static JSONArray audio() throws Exception {
		return NsApiServer.start().table("audio");
	}

	private static boolean pagingEnabled() throws Exception {
		// pagingEnabled is a private field of the pager's runtime class, read by reflection.
		Field f = TabsFragment.viewPager.getClass().getDeclaredField("pagingEnabled");
		f.setAccessible(true);
		return f.getBoolean(TabsFragment.viewPager);
	}

	/** A finger dragging the seek bar's thumb from its start to this share of its width. */
	private static void drag(SeekBar seek, float share) {
		long t = SystemClock.uptimeMillis();
		float y = seek.getHeight() / 2f;
		// The thumb's target x is the left padding plus the share of the track width. For a 500 px
		// bar with 16 px padding on each side, share 0.5 gives 16 + 234 = 250.
		float x = seek.getPaddingLeft() + share * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getPaddingLeft(), y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A finger pulling down from the top of this swipe layout. */
	private static void pull(View layout) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Moves go to y = 60, 230 and 400 at t + 6, t + 23 and t + 40 ms. The whole gesture ends
		// with the up event at t + 50.
		for (int y = 60; y <= 400; y += 170) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 400, 0));
		// The refresh starts load tasks, so settling waits for them before the caller counts rows.
		settle();
	}

	private static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static int vis(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
