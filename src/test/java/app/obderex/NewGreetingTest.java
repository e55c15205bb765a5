/*
 * Tests recording a new greeting and uploading it, driving the new-greeting screen through its
 * record button under Robolectric. A fake microphone feeds a steady tone, so each recording writes
 * real samples into the WAV file at Greeting.greetingPath. The tests then read that file back,
 * preview it through the shadowed media player, and upload it. Each test starts with
 * openNewGreeting, which sets the shared activity and button fields the other helpers read.
 */
package app.obderex;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.onecloud.onecloudmobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import app.calls.Greeting;

import static app.calls.MainScreen.open;
import static app.calls.MainScreen.shownTitle;
import static app.calls.MoreSteps.restoreTables;
import static app.calls.MoreSteps.saveTables;
import static app.calls.MoreSteps.tapMore;
import static app.calls.MoreSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14 jobs 3-4: recording a new greeting from the greetings screen, and uploading it into the list. */
@RunWith(RobolectricTestRunner.class)
public class NewGreetingTest {
	/**
	 * Set by openNewGreeting before any helper uses it, and replaced in each test.
	 */
	private LinphoneActivity a;
	private View fab;

	@Before
	public void setUp() throws Exception {
		// Paired with restoreTables in tearDown, so what a test adds is undone before the next
		// test runs.
		saveTables("audio");
		// the microphone: a steady tone, in blocks as the device hands them
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Paces the reads roughly like a device handing over blocks; without it the
					// recorder would fill the file as fast as it can loop.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that sleep cleared, so the recorder thread can
					// still see it.
					Thread.currentThread().interrupt();
				}
				for (int i = 0; i < size; i++) {
					// Little-endian 16-bit samples have a zero low byte and a high byte of ±32, so
					// each sample is ±8192. The sign flips every 8 bytes (4 samples). For example,
					// i=1 gives 32 and i=9 gives -32, which makes a non-silent square wave.
					data[offset + i] = (byte) (i % 2 == 0 ? 0 : (i % 16 < 8 ? 32 : -32));
				}
				return size;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		restoreTables();
		CoreManager.destroy();
	}

	@Test
	public void record_nameRequired_stopShowsLength_previewPlays_redoStartsOver() throws Exception {
		openNewGreeting();
		assertEquals("New Greeting", shownTitle(a));
		// Without a name, the first tap must refuse to record and leave the prompt unchanged.
		fab.performClick();
		assertEquals("Enter a name first", ShadowToast.getTextOfLatestToast());
		assertEquals("Touch to record", text(R.id.greeting_record_text));

		record("Lunch");
		assertEquals("Sound good?", text(R.id.greeting_record_text));
		assertEquals("00:00", text(R.id.greeting_recording_duration));
		assertEquals(View.VISIBLE, a.findViewById(R.id.greeting_recording_duration).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.greeting_new_bottom_bar).getVisibility());
		assertIcon(R.drawable.ic_play_arrow_white_48dp);
		// a WAV file: 8 kHz 16-bit mono PCM, its header telling the sizes written
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(Greeting.greetingPath).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		assertEquals("WAVE", new String(wav.array(), 8, 4));
		// Offset 24 holds the sample rate, and offset 34 holds the bits per sample.
		assertEquals(8000, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		assertTrue(wav.getInt(40) > 0);
		// The data chunk size at offset 40 must equal the file length minus the 44-byte header.
		// The RIFF size at offset 4 counts everything after its first 8 bytes. For a 1644-byte
		// file these are 1600 and 1636.
		assertEquals(wav.capacity() - 44, wav.getInt(40));
		assertEquals(wav.capacity() - 8, wav.getInt(4));

		// preview: plays to its end, then can play again
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Greeting.greetingPath), new ShadowMediaPlayer.MediaInfo(1500, 0));
		fab.performClick();
		assertIcon(R.drawable.ic_stop_white_48dp);
		// 1600 ms passes the 1500 ms end, so the completion callback runs and the icon returns to
		// play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertIcon(R.drawable.ic_play_arrow_white_48dp);

		// Redo must reset the screen to its pre-recording state, and a second recording must then
		// work as the first did.
		a.findViewById(R.id.new_greeting_redo_button).performClick();
		assertIcon(R.drawable.ic_mic_white_48dp);
		assertEquals("Touch to record", text(R.id.greeting_record_text));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.greeting_new_bottom_bar).getVisibility());
		record("Lunch");
		assertEquals("Sound good?", text(R.id.greeting_record_text));
	}

	@Test
	public void upload_serverTakesIt_listShowsItUnderNextIndex() throws Exception {
		openNewGreeting();
		record("Lunch");
		a.findViewById(R.id.new_greeting_save_button).performClick();
		ProgressDialog uploading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(uploading.isShowing());
		// Polls until the upload has finished and dismissed the progress dialog.
		waitFor(() -> !uploading.isShowing());
		assertEquals("Greeting uploaded", ShadowToast.getTextOfLatestToast());

		// back on the greetings, read again: the new one last, under index 3
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof GreetingsFragment);
		ExpandableListView list = a.findViewById(R.id.greetings_list_view);
		// The list is read again from the server, so the test polls until the third group is
		// there.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("Lunch", ((TextView) list.getChildAt(2).findViewById(R.id.greeting_title)).getText().toString());
		assertEquals(3, Greeting.greetings.get(2).getIndex());
		// Downloads what the server now serves at the new greeting's URL and checks that it
		// matches the local file byte for byte.
		try (InputStream in = new URL(Greeting.greetings.get(2).getUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(Greeting.greetingPath).toPath()), in.readAllBytes());
		}
	}

	@Test
	public void preview_recordingUnreadable_tapsAgainWithoutCrash() throws Exception {
		openNewGreeting();
		record("Lunch");
		// a call in a state the device's player refuses throws, as on a device
		ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// Opening the recording's data source now throws IOException, so each preview tap hits the
		// failure path. The test only requires that no exception escapes the three taps and that
		// the icon then shows stop.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Greeting.greetingPath), new IOException("unreadable"));
		for (int tap = 0; tap < 3; tap++) {
			fab.performClick();
		}
		assertIcon(R.drawable.ic_stop_white_48dp);
	}

	private void openNewGreeting() throws Exception {
		// Opens the main screen and picks the first More entry, then the toolbar's add action.
		a = open(null);
		tapMore(0);
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bar_add, 0);
		// Runs the queued fragment transaction, so the new fragment and its views exist before the
		// lookups below.
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof NewGreetingFragment);
		fab = a.findViewById(R.id.greetings_fab);
	}

	/** Names the greeting, taps record, speaks a moment, taps stop. */
	private void record(String name) throws InterruptedException {
		((TextView) a.findViewById(R.id.greeting_name)).setText(name);
		fab.performClick();
		assertEquals("Recording…", text(R.id.greeting_record_text));
		assertIcon(R.drawable.ic_stop_white_48dp);
		// speaks until some sound has been written after the WAV header
		waitFor(() -> new File(Greeting.greetingPath).length() > 44);
		fab.performClick();
	}

	private void assertIcon(int drawable) {
		// Checks the resource the icon's drawable was built from, because drawables themselves do
		// not compare by resource.
		assertEquals(drawable, shadowOf(((ImageView) a.findViewById(R.id.greetings_recording_icon)).getDrawable()).getCreatedFromResId());
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
