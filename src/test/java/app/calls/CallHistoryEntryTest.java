/*
 * Runs CallHistoryEntry.CallHistoryTask against NsApiServer's cdr2 and older cdr tables and checks
 * the lists it fills. setUp closes the main screen, lets pending work settle, empties cdr2, logs
 * in and clears the stored calls. tearDown restores cdr2 and empties cdr. Each test seeds records
 * aged from now in seconds, runs load in a mode ("1" ascending), then reads calls or
 * incomingCalls.
 */
package app.calls;

import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import app.calls.history.CallHistoryFragment;
import nsapi.NsApiServer;

import static app.calls.HistorySteps.cdr2;
import static app.calls.HistorySteps.settle;
import static org.junit.Assert.assertEquals;

/** Issue 10 rules: call records of cdr2 and of the older cdr, and the time windows the loads step through. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryEntryTest {
	private static final long DAY = 86400;
	/**
	 * Epoch seconds, shared by every seeded record so that their ages stay relative to one
	 * instant.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Before
	public void setUp() throws Exception {
		MainScreen.close();
		settle();
		HistorySteps.emptyCdr2();
		LoginBehindLicence.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice@demo.example", "alice-secret");
		CallHistoryEntry.clearAll();
	}

	@After
	public void tearDown() throws Exception {
		HistorySteps.restoreCdr2();
		JSONArray old = NsApiServer.start().table("cdr");
		// The cdr array is emptied in place with remove rather than being replaced by a new array.
		while (old.length() > 0) {
			old.remove(0);
		}
	}

	@Test
	public void recordsParse_cdr2SwapsTypes0And1_olderCdrTypesFromAnswerAndVoicemail() throws Exception {
		cdr2(now - 3600, "0", "sip:1002@demo.example", "Bob", 1);
		cdr2(now - 7200, "1", "5550001", "null", 1);
		load("0");
		// cdr2 type "0" comes out as type 1 and "1" as type 0. The sip URI becomes the bare
		// number, and the name "null" is kept as it stands.
		assertCalls("1:1002:Bob", "0:5550001:null");
		// getTime gives the record's start as GMT text in the format built by gmt.
		assertEquals(gmt(now - 3600), CallHistoryEntry.calls.get(0).getTime());

		// API versions below 36 read the older records (outgoing when orig_sub is the user)
		AccountSession.instance.apiVersion = "Platform 35.4";
		// Any real answer time marks an answered call; "0" and the all-zero date mark unanswered
		// ones.
		String answered = "2026-01-01 00:00:01";
		old(1, "1001", "1002", "sip:1002@demo.example", answered, "");
		old(2, "1001", "1003", "VMail", answered, "");
		old(3, "1001", "1004", "sip:1004@demo.example", "0", "");
		old(4, "1002", "1001", "sip:1001@demo.example", answered, "Bob Brown");
		old(5, "1003", "1001", "sip:1001@demo.example", "0000-00-00 00:00:00", "Carol Clark");
		old(6, "5557777", "1001", "VMail", answered, "Erin Evans");
		old(7, "1001", "MoveMyCall", "sip:MoveMyCall@demo.example", answered, "");
		// Clearing first keeps the cdr2 result from the first load out of this list.
		CallHistoryEntry.clearAll();
		load("0");
		// Expected: outgoing answered 1, outgoing to VMail or unanswered 3, incoming answered 0,
		// incoming unanswered or to VMail 2. MoveMyCall is left out. Records are newest first,
		// which here means shortest duration first.
		assertCalls("1:1002:1002", "3:1003:1003", "3:1004:1004", "0:1002:Bob Brown", "2:1003:Carol Clark", "2:5557777:Erin Evans");
	}

	@Test
	public void descendingLoadsStepBackThreeDays_emptyOnesRetriedThreeTimes_ascendingTakesTheLastTwoHours() throws Exception {
		for (long age : new long[]{3600, DAY, 4 * DAY, 13 * DAY, 28 * DAY}) {
			cdr2(now - age, "1", String.valueOf(age), "x", 1);
		}
		// calls grows with each load, so each size counts everything loaded so far.
		int[] sizes = new int[6];
		// One ascending load comes first, then five descending loads that step further back in
		// time.
		String[] modes = {"1", "0", "0", "0", "0", "0"};
		for (int i = 0; i < modes.length; i++) {
			load(modes[i]);
			sizes[i] = CallHistoryEntry.calls.size();
		}
		// 2 h; days 0-3 (the 1 h call once); 3-6; 6-15 after two empty windows; 15-27: the retries give up; 27-30
		assertEquals("[1, 2, 3, 4, 4, 5]", Arrays.toString(sizes));
	}

	@Test
	public void ascendingRefreshOnTodaysWindow_keepsEachCallOnceInItsTypeList() throws Exception {
		// A record ten minutes old falls in the ascending two-hour window of both loads.
		cdr2(now - 600, "1", "1002", "Bob", 1);
		load("1");
		load("1");
		// cdr2 type "1" goes to incomingCalls, and the second load must not add it again.
		assertEquals(1, CallHistoryEntry.incomingCalls.size());
	}

	/** An older cdr record from orig_sub, as many minutes old as its duration in seconds (which orders them). */
	private void old(int duration, String sub, String toUser, String termTo, String answer, String fromName) throws Exception {
		// Subscribers starting with "10" get a sip URI on the domain; any other caller stays a
		// bare number.
		String from = sub.startsWith("10") ? "sip:" + sub + "@demo.example" : sub;
		// Every field is stored as a string, duration included.
		NsApiServer.start().table("cdr").put(new JSONObject().put("domain", "demo.example").put("user", "1001")
				.put("orig_sub", sub).put("orig_to_user", toUser).put("term_to_uri", termTo).put("time_answer", answer)
				.put("orig_from_uri", from).put("orig_from_name", fromName).put("duration", String.valueOf(duration))
				.put("time_start", gmt(now - 60 * duration)));
	}

	private static String gmt(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting in GMT keeps the text the same whatever the device's time zone.
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(seconds * 1000));
	}

	/** Runs one load of the call history task ("1" ascending) and its retries, with no list to tell. */
	private static void load(String mode) throws Exception {
		// The task is stored in CallHistoryFragment.loadTask, and settle then waits for it and its
		// retries.
		CallHistoryFragment.loadTask = new CallHistoryEntry.CallHistoryTask().execute(null, mode);
		settle();
	}

	private static void assertCalls(String... expected) {
		String[] shown = new String[CallHistoryEntry.calls.size()];
		for (int i = 0; i < shown.length; i++) {
			CallHistoryEntry c = CallHistoryEntry.calls.get(i);
			shown[i] = c.getType() + ":" + c.number + ":" + c.name;
		}
		// The lists are compared as strings, so the order of entries matters as well as their
		// content.
		assertEquals(Arrays.toString(expected), Arrays.toString(shown));
	}
}
