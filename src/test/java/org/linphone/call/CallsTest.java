/*
 * Places and takes calls through the dialer, the contacts list and callNumber, then follows them
 * through the outgoing, incoming and in-call activities. Robolectric does not launch started
 * activities, so open reads the intent the previous activity started and builds that activity. The
 * core is driven by hooks such as remoteAnswer, simulateIncomingCall, remoteUpdate and
 * remoteTerminate, and the main looper is idled after each so listeners and screens react. setUp
 * sets the answer delay and snapshots the server's device table; tearDown restores both, so tests
 * that edit devices don't affect later ones.
 */
package org.linphone.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.calls.Contact;
import app.calls.MainScreen;
import nsapi.NsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: calls placed and taken on the app's screens, the in-call screen, its statistics, the switch to another device. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	/**
	 * Main activity opened in setUp; every call flow starts from it.
	 */
	private LinphoneActivity main;
	/**
	 * The server's live device table, edited in place by the device tests.
	 */
	private JSONArray devices;
	/**
	 * Text copy of the device table taken before any test edits it, used to rebuild it in
	 * tearDown.
	 */
	private String devicesBefore;

	@Before
	public void setUp() throws Exception {
		// A negative delay is set here and 2000 is restored in tearDown; tests answer outgoing
		// calls themselves with remoteAnswer.
		Core.remoteAnswerDelayMs = -1;
		devices = NsApiServer.start().table("device");
		devicesBefore = devices.toString();
		main = MainScreen.open(null);
		// One second of looper time lets the startup work queued by open run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Drains the activities started during startup so later getNextStartedActivity calls see
		// only the ones each test causes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the login screen's own starts
		}
	}

	@After
	public void tearDown() throws Exception {
		Core.remoteAnswerDelayMs = 2000;
		// The array is emptied and refilled in place rather than replaced, since the tests' edits
		// to this same object reach the server.
		while (devices.length() > 0) {
			devices.remove(0);
		}
		JSONArray before = new JSONArray(devicesBefore);
		for (int i = 0; i < before.length(); i++) {
			devices.put(before.get(i));
		}
		// Destroys the shared core so the next test's open builds a new one.
		CoreManager.destroy();
	}

	@Test
	public void dialerCallRingsThenConnectsToInCallScreenUntilHangUp() {
		main.findViewById(R.id.contact_details_fab).performClick();
		ShadowLooper.idleMainLooper();
		// Keys are found by their content description; see key.
		for (String digit : new String[]{"1", "0", "0", "2"}) {
			key(main, digit).performClick();
		}
		main.findViewById(R.id.dialer_call).performClick();
		// Builds the outgoing screen from the intent the dialer's call button started.
		Activity outgoing = open(main);
		assertEquals("1002", text(outgoing, R.id.call_contact_number));
		// A second of looper time moves the call on to ringing before the state label is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Ringing…", text(outgoing, R.id.call_state));

		Call call = core().getCurrentCall();
		assertEquals("sip:1002@demo.example", call.getRemoteAddress().asStringUriOnly());
		// Answering makes the outgoing screen start the in-call screen and finish itself.
		call.remoteAnswer();
		CallActivity inCall = (CallActivity) open(outgoing);
		assertTrue(outgoing.isFinishing());
		assertEquals("In call", text(inCall, R.id.call_state));
		// An audio-only call keeps the video placeholder hidden.
		assertEquals(View.GONE, inCall.videoPlaceholder.getVisibility());

		inCall.findViewById(R.id.call_hang_up).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Call.State.Released, call.getState());
		assertTrue(inCall.isFinishing());
	}

	@Test
	public void contactCallShowsNameAndHangsUpWhileRinging() throws Exception {
		ListView contacts = main.findViewById(R.id.contact_data_view);
		// Contacts arrive in the background; the loop sleeps and idles up to 1000 times, about ten
		// seconds, until the list has an entry.
		for (int i = 0; i < 1000 && contacts.getCount() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		String name = ((Contact) contacts.getItemAtPosition(0)).getFullName();
		// Clicking row 0 opens that contact's details, whose call button is used next.
		contacts.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.contact_details_item_call).performClick();
		Activity outgoing = open(main);
		assertEquals(name, text(outgoing, R.id.call_contact_name));
		Call call = core().getCurrentCall();
		assertEquals(name, call.getRemoteAddress().getDisplayName());

		outgoing.findViewById(R.id.call_hang_up).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Call.State.Released, call.getState());
		assertTrue(outgoing.isFinishing());
	}

	@Test
	public void callWithAnEmptyName_showsTheNumber() {
		// as a voicemail without a caller name calls back
		main.callNumber("+15550101", "");
		// An empty name falls back to the number on screen and leaves the SIP display name unset.
		assertEquals("+15550101", text(open(main), R.id.call_contact_name));
		assertNull(core().getCurrentCall().getRemoteAddress().getDisplayName());
	}

	@Test
	public void callingMethodChosenInDialerIsHonoured() {
		main.findViewById(R.id.contact_details_fab).performClick();
		ShadowLooper.idleMainLooper();
		// Method 1, phone, makes callNumber hand the number to the system dialer with ACTION_DIAL,
		// so the core gets no call.
		pickCallType(1);
		assertEquals("Call with phone", text(main, R.id.dialer_call_type_text));
		main.callNumber("5551234", "Dentist");
		Intent phone = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, phone.getAction());
		assertEquals("tel:5551234", phone.getData().toString());
		assertEquals(0, core().getCallsNb());

		// Method 2 asks each time: no call exists until an item of the dialog is picked, and item
		// 0 places it through the app.
		pickCallType(2);
		main.callNumber("1003", "Carol");
		assertEquals(0, core().getCallsNb());
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals("Carol", core().getCurrentCall().getRemoteAddress().getDisplayName());
		assertTrue(open(main) instanceof CallOutgoingActivity);
	}

	@Test
	public void incomingCallAnsweredOrDeclined() {
		// simulateIncomingCall returns the call and makes the main activity start the incoming
		// screen, which open then builds.
		Call first = core().simulateIncomingCall("sip:1002@demo.example");
		Activity incoming = open(main);
		assertTrue(incoming instanceof CallIncomingActivity);
		assertEquals("1002", text(incoming, R.id.call_contact_number));
		incoming.findViewById(R.id.call_accept).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting runs the streams and hands over to the in-call screen.
		assertEquals(Call.State.StreamsRunning, first.getState());
		assertTrue(incoming.isFinishing());
		assertTrue(open(incoming) instanceof CallActivity);

		// A second call rings while the first is active; declining it must release only the
		// second.
		Call second = core().simulateIncomingCall("sip:1003@demo.example");
		Activity ringing = open(main);
		ringing.findViewById(R.id.call_decline).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Call.State.Released, second.getState());
		assertTrue(ringing.isFinishing());
		assertEquals(Call.State.StreamsRunning, first.getState());
	}

	@Test
	public void inCallScreenControls() {
		// answer leaves the in-call screen up for a call from 1002.
		CallActivity screen = answer("sip:1002@demo.example");
		Call first = core().getCurrentCall();
		screen.findViewById(R.id.call_speaker).performClick();
		assertTrue(screen.getSystemService(AudioManager.class).isSpeakerphoneOn());
		screen.findViewById(R.id.call_dialpad).performClick();
		// Keys of the in-call dialpad send DTMF, and the call records the sequence sent.
		key(screen, "5").performClick();
		assertEquals("5", first.getDtmfSequence());

		// The pause button toggles: the first click pauses, the second resumes.
		screen.findViewById(R.id.call_pause).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Call.State.Paused, first.getState());
		assertEquals("Paused", text(screen, R.id.call_state));
		screen.findViewById(R.id.call_pause).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Call.State.StreamsRunning, first.getState());

		// a second call answered: the list shows both, and picking the first brings it back
		Call second = core().simulateIncomingCall("sip:1003@demo.example");
		// The second call is accepted from its own incoming screen; the list then holds a row for
		// each call.
		open(main).findViewById(R.id.call_accept).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup calls = screen.findViewById(R.id.calls_list);
		assertEquals(2, calls.getChildCount());
		// Row 0 is the first call; picking it resumes that call and holds the second.
		calls.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Call.State.StreamsRunning, first.getState());
		assertEquals(Call.State.Paused, second.getState());

		// the far end adds video: the screen asks, and declining keeps video off
		first.remoteUpdate(true);
		ShadowLooper.idleMainLooper();
		// The video question is kept on the activity so the test can reach its buttons.
		Dialog video = screen.videoDialog;
		video.findViewById(R.id.video_decline).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(video.isShowing());
		assertFalse(first.getCurrentParams().videoEnabled());

		// Ending the held second call must leave the screen open while the first goes on.
		second.remoteTerminate();
		ShadowLooper.idleMainLooper();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.call_hang_up).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void statisticsFillEachStreamsFieldsUntilTheCallEnds() throws Exception {
		// A call placed by callNumber with a name goes through the app directly.
		main.callNumber("1002", "Bob");
		Activity outgoing = open(main);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		core().getCurrentCall().remoteAnswer();
		CallActivity screen = (CallActivity) open(outgoing);
		screen.findViewById(R.id.call_stats).performClick();
		Dialog stats = ShadowDialog.getLatestDialog();
		// Statistics fill on a timer; the loop waits up to about ten seconds for the video codec
		// field, then all ten fields are checked.
		for (int i = 0; i < 1000 && text(stats, R.id.video_codec).isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// ids and shown are paired by index.
		int[] ids = {R.id.audio_codec, R.id.audio_payload, R.id.audio_sample_rate, R.id.audio_channels, R.id.audio_bitrate,
				R.id.audio_ice, R.id.video_codec, R.id.video_sample_rate, R.id.video_bitrate, R.id.video_round_trip};
		String[] shown = {"Codec: opus", "Format parameters: useinbandfec=1", "Sample rate: 48000 Hz", "Channels: 2",
				"Bitrate: 32 kbit/s", "ICE: NotActivated", "Codec: VP8", "Sample rate: 90000 Hz", "Bitrate: 512 kbit/s", "Round trip: 40 ms"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(stats, ids[i]));
		}

		screen.findViewById(R.id.call_hang_up).performClick();
		ShadowLooper.idleMainLooper();
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so a schedule
		// that succeeds means the statistics timer was left running.
		try {
			screen.statsTimer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the statistics timer still runs");
		} catch (IllegalStateException cancelled) {
			// stopped by CallStateTimerListener
		}
	}

	@Test
	public void heldCallEnds_statisticsOfTheShownCallGoOn() {
		// Two answered calls, with the statistics dialog opened on the shown call.
		CallActivity screen = answer("sip:1002@demo.example");
		Call second = core().simulateIncomingCall("sip:1003@demo.example");
		open(main).findViewById(R.id.call_accept).performClick();
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.call_stats).performClick();
		ViewGroup calls = screen.findViewById(R.id.calls_list);
		// the second call's statistics, then the first's: the second is held
		calls.getChildAt(1).performClick();
		// Going back to row 0 resumes the first call and holds the second.
		calls.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Call.State.Paused, second.getState());
		// The held call ends; the statistics timer follows the shown call and must keep running,
		// so the schedule below must not throw.
		second.remoteTerminate();
		ShadowLooper.idleMainLooper();
		// throws once the timer is cancelled
		screen.statsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0);
	}

	@Test
	public void switchCallToAnotherRegisteredDevice() throws Exception {
		// The server appends each call request to its "call" table; the length before the switch
		// is the index of the request to expect.
		JSONArray requests = NsApiServer.start().table("call");
		int sent = requests.length();
		CallActivity screen = answer("sip:1002@demo.example");
		AlertDialog dialog = openDevices(screen);
		// Each row reads the device's address part, a bar, then its user agent.
		assertEquals("Switch call from OneCloud to which number?", shadowOf(dialog).getTitle().toString());
		ListView list = dialog.findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		assertEquals("1001 | Desk phone", list.getItemAtPosition(0));
		// Picking a device closes the dialog and sends a call request from that device to the
		// MoveMyCall address on the domain.
		list.performItemClick(null, 0, 0);
		assertFalse(dialog.isShowing());
		JSONObject request = awaitRequest(requests, sent);
		assertEquals("1001", request.getString("origination"));
		assertEquals("sip:MoveMyCall@demo.example", request.getString("destination"));

		// reopened after the switch: the same devices, each once
		list = openDevices(screen).findViewById(R.id.listView1);
		// Reopening must not add the rows from the first read a second time.
		assertEquals(1, list.getCount());
		assertEquals("1001 | Desk phone", list.getItemAtPosition(0));
	}

	@Test
	public void deviceDialogLeavesOutOwnAndSpecialEndpointsAndCutsLongLabels() throws Exception {
		// Unregisters the device at index 1 and adds endpoints whose names carry suffixes or
		// prefixes the dialog leaves out, so no device remains to show.
		devices.getJSONObject(1).put("registered", "no");
		for (String aor : new String[]{"1001m", "1001t", "1001data", "screen1001", "conference-1001"}) {
			devices.put(device(aor, "Phone"));
		}
		CallActivity screen = answer("sip:1002@demo.example");
		AlertDialog none = openDevices(screen);
		// With none left, the dialog has only a title and no list.
		assertEquals("No other devices found", shadowOf(none).getTitle().toString());
		assertNull(none.findViewById(R.id.listView1));
		// The first call is hung up before the next one is answered.
		screen.findViewById(R.id.call_hang_up).performClick();
		ShadowLooper.idleMainLooper();

		// A long address and agent show the cut labels, while the full address still goes into the
		// request.
		devices.put(device("1001-reception-desk", "Polycom VVX 450 firmware 6.4"));
		JSONArray requests = NsApiServer.start().table("call");
		int sent = requests.length();
		ListView list = openDevices(answer("sip:1003@demo.example")).findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		// Each part is cut to 17 characters and "..." is added: "1001-reception-desk" becomes
		// "1001-reception-de...".
		assertEquals("1001-reception-de... | Polycom VVX 450 f...", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		assertEquals("1001-reception-desk", awaitRequest(requests, sent).getString("origination"));
	}

	@Test
	public void presetTurnsVideoOnForPlacedAndAnsweredCalls() {
		// With the default preferences, a placed call asks for video and sets an audio bandwidth
		// limit of 0.
		main.callNumber("1002", "Bob");
		assertTrue(core().getCurrentCall().getParams().videoEnabled());
		assertEquals(0, core().getCurrentCall().getParams().getAudioBandwidthLimit());
		core().getCurrentCall().terminate();
		ShadowLooper.idleMainLooper();
		// Drains the outgoing screen's start so answer's open reads the incoming screen's intent.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the outgoing screen
		}
		answer("sip:1003@demo.example");
		assertTrue(core().getCurrentCall().getParams().videoEnabled());
	}

	@Test
	public void coreListenerFollowsCallStates() {
		// ZRTP encryption makes the in-call screen show the SAS dialog once the call connects.
		core().setMediaEncryption(MediaEncryption.ZRTP);
		main.callNumber("1002", "Bob");
		open(main);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Call call = core().getCurrentCall();
		call.remoteAnswer();
		// the in-call screen is up before the streams run
		CallActivity screen = Robolectric.buildActivity(CallActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_view).getVisibility());
		assertEquals(View.GONE, screen.videoPlaceholder.getVisibility());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.zrtp_sas_local));

		// A far-end pause hides the video view and disables the resume button until the far end
		// resumes.
		call.remotePause();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, screen.findViewById(R.id.video_view).getVisibility());
		assertFalse(screen.resumeButton.isEnabled());
		call.remoteResume();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_view).getVisibility());
		assertTrue(screen.resumeButton.isEnabled());

		// a ringing call leaves the list alone
		core().simulateIncomingCall("sip:1003@demo.example");
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.calls_list)).getChildCount());
		// Index 1 is the ringing call; declining it clears it before the chat check.
		core().getCalls()[1].decline();
		core().simulateIncomingMessage("sip:1003@demo.example", "call me");
		ShadowLooper.idleMainLooper();
		// A message from the far end during the call raises the chat badge to 1.
		assertEquals("1", text(screen, R.id.call_chat_badge));

		// the far end adds video: unanswered, the question goes after 30 s and video stays off
		remoteAddsVideo(call);
		Dialog video = screen.videoDialog;
		// Left unanswered, the question closes after 30 seconds of looper time and video stays
		// off.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertFalse(video.isShowing());
		assertFalse(call.getCurrentParams().videoEnabled());

		// video calls off in the settings: refused without asking; auto-accepted video: not asked either
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("video.enable", false).commit();
		// With video turned off in the settings, no dialog is built, so videoDialog stays null.
		remoteAddsVideo(call);
		assertNull(screen.videoDialog);
		assertFalse(call.getCurrentParams().videoEnabled());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("video.enable", true)
				.putBoolean("video.autoaccept", true).commit();
		// With auto-accept on, video is taken without a question.
		remoteAddsVideo(call);
		assertNull(screen.videoDialog);
	}

	@Test
	public void videoQuestionAnswered_itsCloseLeavesTheNextQuestion() {
		CallActivity screen = answer("sip:1002@demo.example");
		Call call = core().getCurrentCall();
		// The first question is declined at once; 20 seconds later a second question opens.
		remoteAddsVideo(call);
		screen.videoDialog.findViewById(R.id.video_decline).performClick();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		remoteAddsVideo(call);
		Dialog second = screen.videoDialog;
		// the first question's 30 s are over, the second's not
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		// At 35 seconds the first question's 30 s have passed but only 15 of the second's, so the
		// first's timer must not close the second; it closes at 50.
		assertTrue(second.isShowing());
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertFalse(second.isShowing());
	}

	private static void remoteAddsVideo(Call call) {
		// An update without video comes first, so each use starts from a call without video and
		// the second update adds it.
		call.remoteUpdate(false);
		ShadowLooper.idleMainLooper();
		call.remoteUpdate(true);
		ShadowLooper.idleMainLooper();
	}

	/** The dialer's calling-method menu: 0 app, 1 phone, 2 ask. */
	private void pickCallType(int item) {
		// The call-type control opens a popup window whose content is a ListView; item indexes
		// follow the comment above.
		main.findViewById(R.id.dialer_call_type).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, item, item);
		ShadowLooper.idleMainLooper();
	}

	private CallActivity answer(String from) {
		// Simulates the call, builds the incoming screen from main's started intent, accepts it,
		// then builds the in-call screen that the incoming one started.
		core().simulateIncomingCall(from);
		Activity incoming = open(main);
		incoming.findViewById(R.id.call_accept).performClick();
		return (CallActivity) open(incoming);
	}

	private static JSONObject device(String user, String agent) throws Exception {
		// Every device made here belongs to user 1001 and is registered; only the address user and
		// the agent vary.
		return new JSONObject().put("domain", "demo.example").put("user", "1001").put("registered", "yes")
				.put("aor", "sip:" + user + "@demo.example").put("user_agent", agent);
	}

	/** Switch-phone button: the progress dialog, the device read on its thread, then the dialog it shows. */
	private static AlertDialog openDevices(CallActivity screen) throws Exception {
		screen.findViewById(R.id.call_switch_phone).performClick();
		// The progress dialog is the latest one right after the click; the loop waits up to about
		// ten seconds for a newer dialog to replace it.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == progress; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static JSONObject awaitRequest(JSONArray requests, int before) throws Exception {
		// Only sleeps, up to about ten seconds, until the table grows; getJSONObject(before) is
		// then the first new request and throws if none came.
		for (int i = 0; i < 1000 && requests.length() == before; i++) {
			Thread.sleep(10);
		}
		return requests.getJSONObject(before);
	}

	/** Builds the activity the given one started last, as Android would. */
	private static Activity open(Activity from) {
		// Idles first so any queued work that starts the next activity has run.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The intent's component names the class; setup runs create, start and resume with
			// that intent.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	private static Core core() {
		return CoreManager.getCore();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static View key(Activity activity, String digit) {
		ArrayList<View> found = new ArrayList<>();
		// Views are matched by content description; the first match is returned, and an empty
		// result throws.
		activity.getWindow().getDecorView().findViewsWithText(found, digit, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}
}
