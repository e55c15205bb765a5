/*
 * Drives the answering-rules screen, the second More entry, against NsApiServer's answerrule
 * table, which setUp saves and tearDown restores. rule and range add rows to that table before the
 * screen opens. openRules, waitForList and openDetails open the list and the details fragment.
 * assertRow checks a row's name, schedule summary, status image and up to four control icons.
 * Changes made on screen reach the server asynchronously, so results are polled through onServer
 * and waitFor.
 */
package app.obderex;

import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.calls.ObdeRex;
import nsapi.NsApiServer;

import static app.calls.MainScreen.open;
import static app.calls.MoreSteps.restoreTables;
import static app.calls.MoreSteps.saveTables;
import static app.calls.MoreSteps.tapMore;
import static app.calls.MoreSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14 jobs 7-10, answering rules from More: list, reorder by dragging, details, enable/disable; and the row rules. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {
	private LinphoneActivity a;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		saveTables("answerrule");
	}

	@After
	public void tearDown() throws Exception {
		restoreTables();
		CoreManager.destroy();
	}

	@Test
	public void list_namesSummariesIconsStatus() throws Exception {
		openRules();
		assertEquals(2, list.getAdapter().getCount());
		// In assertRow, status 0 means no status image. The seeded rule that is not active has
		// none, and the active one has the active image.
		assertRow(0, "After hours", "Always", 0, R.drawable.ic_ns_rule_forward);
		assertRow(1, "Default", "Always", R.drawable.ic_ns_rule_active_16dp, R.drawable.ic_ns_rule_unanswered);
	}

	@Test
	public void rows_iconsPerControl_summaryPerSchedule_statusActiveOverDisabled() throws Exception {
		JSONArray rules = NsApiServer.start().table("answerrule");
		// Empties the table in place by removing index 0 until none is left.
		while (rules.length() > 0) {
			rules.remove(0);
		}
		// do not disturb hides every other icon; forward always hides the conditional forwards
		rule("Dnd", 0, "yes", false, "dnd scr for sim");
		// Disabled ("no") and not active, so the row shows the disabled image. Two ranges on day
		// "1" join with a newline into dayTimes[1], in 12-hour form: 13:00 becomes 01:00 PM.
		rule("Office", 1, "no", false, "scr for foa fbu", range("1", "09:00", "12:00", "now", ""), range("1", "13:00", "17:30", "now", ""));
		// simultaneous ring is left out with forward-on-busy on; four icons at most
		rule("Holidays", 2, "no", true, "scr foa fbu fna fnr sim", range("*", "", "", "now", ""), range("*", "", "", "2026-12-24", "2026-12-26"));
		// time_frame "*" shows as "Default". A day range plus a date range gives "Days and
		// specific dates". "<OwnDevices>" becomes "All My Devices", and the "confirm_" prefix is
		// dropped.
		rule("*", 3, "yes", false, "sim", range("3", "08:00", "09:00", "now", ""), range("*", "", "", "2027-01-01", "2027-01-02"))
				.put("sim_parameters", "<OwnDevices> 1002 confirm_1003");
		// No controls and no time_range_data: "Always" and no icons.
		rules.put(new JSONObject().put("domain", "demo.example").put("user", "1001").put("time_frame", "Plain").put("priority", 4).put("enable", "yes"));
		openRules();

		assertEquals(5, list.getAdapter().getCount());
		assertRow(0, "Dnd", "Always", 0, R.drawable.ic_ns_rule_dnd);
		assertRow(1, "Office", "Days and times", R.drawable.ic_ns_rule_disabled_16dp, R.drawable.ic_ns_rule_screen, R.drawable.ic_ns_rule_forward);
		assertRow(2, "Holidays", "Specific dates", R.drawable.ic_ns_rule_active_16dp, R.drawable.ic_ns_rule_screen,
				R.drawable.ic_ns_rule_on_active, R.drawable.ic_ns_rule_busy, R.drawable.ic_ns_rule_unanswered);
		assertRow(3, "Default", "Days and specific dates", 0, R.drawable.ic_ns_rule_simring);
		assertEquals(R.drawable.ic_ns_rule_offline, ObdeRex.rules.get(2).ruleIcons[4]);
		assertEquals("09:00 AM to 12:00 PM\n01:00 PM to 05:30 PM", ObdeRex.rules.get(1).dayTimes[1]);
		assertEquals("[2026-12-24 to 2026-12-26]", ObdeRex.rules.get(2).periodRanges.toString());
		assertEquals("All My Devices, 1002, 1003", ObdeRex.rules.get(3).ruleDescriptions[0]);

		// scrolled on: the last row reuses a row that showed icons, and shows none
		List<View> shown = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(list.getChildAt(i));
		}
		// Two row heights bring row 4 into view.
		list.scrollListBy(list.getChildAt(0).getHeight() * 2);
		ShadowLooper.idleMainLooper();
		assertRow(4, "Plain", "Always", 0);
		assertTrue(shown.contains(list.getChildAt(4 - list.getFirstVisiblePosition())));
	}

	@Test
	public void dragDefaultAboveAfterHours_savedWhenScreenCloses() throws Exception {
		openRules();
		View row = list.getChildAt(1);
		// The touch lands inside the info area of the second row.
		float x = row.findViewById(R.id.obdeRexInfo).getLeft() + 20;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout starts the drag.
		idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		// Ten steps of an eighth of a row move the finger 1.25 rows up, above the first row.
		for (int step = 1; step <= 10; step++) {
			y -= row.getHeight() / 8f;
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			idleFor(20);
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Lets the drop settle before the rows are read.
		idleFor(1000);
		assertRow(0, "Default", "Always", R.drawable.ic_ns_rule_active_16dp, R.drawable.ic_ns_rule_unanswered);
		assertRow(1, "After hours", "Always", 0, R.drawable.ic_ns_rule_forward);

		a.onBackPressed();
		// The new order is sent when the screen closes: "*" gets priority 0 and "After hours" gets
		// 1.
		waitFor(() -> onServer("*").optInt("priority") == 0 && onServer("After hours").optInt("priority") == 1);
		// Reopening loads from the server, so the saved order shows again.
		tapMore(1);
		waitForList();
		assertRow(0, "Default", "Always", R.drawable.ic_ns_rule_active_16dp, R.drawable.ic_ns_rule_unanswered);
	}

	@Test
	public void details_statusTitleScheduleSettingsDaysPeriods() throws Exception {
		// Days 0 and 6 and one date range make three schedule rows. Its priority puts it third in
		// the list.
		rule("Weekend", 2, "no", false, "fna sim", range("0", "10:00", "14:00", "now", ""), range("6", "10:00", "14:00", "now", ""),
				range("*", "", "", "2026-12-24", "2026-12-26"))
				.put("fna_parameters", "vmail_1001").put("sim_parameters", "<OwnDevices> confirm_1003 1002;delay=10 confirm_1003;delay=10 2002;delay=5");
		openRules();
		// the forward targets' names come from the dial rules
		waitFor(() -> "vmail 1001".equals(ObdeRex.rules.get(2).ruleDescriptions[0]) && "1002 (Bob Brown)".equals(ObdeRex.rules.get(0).ruleDescriptions[0]));
		openDetails(2);
		assertEquals("Weekend", text(a.getWindow().getDecorView(), R.id.answering_rule_info_title));
		assertEquals("Days and specific dates", text(a.getWindow().getDecorView(), R.id.answering_rule_info_times));
		assertEquals("Inactive", text(a.getWindow().getDecorView(), R.id.answering_rule_info_status_text));
		LinearLayout settings = a.findViewById(R.id.ActiveSettingLayout);
		// Only the two enabled controls (fna, sim) get setting rows.
		assertEquals(2, settings.getChildCount());
		assertEquals("Forward when unanswered", text(settings.getChildAt(0), R.id.TitleTextView));
		assertEquals("Forward calls to vmail 1001", text(settings.getChildAt(0), R.id.SubTitleTextView));
		assertEquals("Simultaneous ring", text(settings.getChildAt(1), R.id.TitleTextView));
		// Targets without a delay come first. Delay groups follow in ascending order, 5 s before
		// 10 s. Within a group, targets join with commas and drop the "confirm_" prefix.
		assertEquals("All My Devices, 1003\nAfter 5 seconds ring 2002\nAfter 10 seconds ring 1002, 1003", text(settings.getChildAt(1), R.id.SubTitleTextView));
		LinearLayout schedule = a.findViewById(R.id.ScheduleLayout);
		assertEquals(3, schedule.getChildCount());
		assertEquals("Sunday", text(schedule.getChildAt(0), R.id.TitleTextView));
		// 14:00 is shown as 02:00 PM.
		assertEquals("10:00 AM to 02:00 PM", text(schedule.getChildAt(0), R.id.InfoTextView));
		assertEquals("Saturday", text(schedule.getChildAt(1), R.id.TitleTextView));
		assertEquals("2026-12-24 to 2026-12-26", text(schedule.getChildAt(2), R.id.TitleTextView));

		// neither active nor disabled: no status card
		a.onBackPressed();
		openDetails(0);
		assertEquals(View.GONE, a.findViewById(R.id.answering_rule_info_status_cardview).getVisibility());
		assertEquals("Forward calls to 1002 (Bob Brown)", text(((LinearLayout) a.findViewById(R.id.ActiveSettingLayout)).getChildAt(0), R.id.SubTitleTextView));
	}

	@Test
	public void toggle_disableThenEnable_serverFollows_defaultSentAsStar_nameEncoded() throws Exception {
		rule("Sales & Support", 2, "yes", false, "");
		openRules();
		openDetails(0);
		// Menu titles carry four leading spaces.
		assertEquals("    Disable", menu().findItem(R.id.action_bar_disable).getTitle().toString());
		menu().performIdentifierAction(R.id.action_bar_disable, 0);
		assertEquals("Inactive", text(a.getWindow().getDecorView(), R.id.answering_rule_info_status_text));
		assertEquals("    Enable", menu().findItem(R.id.action_bar_disable).getTitle().toString());
		// Waits for both the server row and the local disabled flag.
		waitFor(() -> "no".equals(onServer("After hours").optString("enable")) && ObdeRex.rules.get(0).disabled);
		menu().performIdentifierAction(R.id.action_bar_disable, 0);
		assertEquals("Active", text(a.getWindow().getDecorView(), R.id.answering_rule_info_status_text));
		waitFor(() -> "yes".equals(onServer("After hours").optString("enable")) && !ObdeRex.rules.get(0).disabled);

		a.onBackPressed();
		openDetails(1);
		menu().performIdentifierAction(R.id.action_bar_disable, 0);
		// The Default rule is matched on the server under time_frame "*".
		waitFor(() -> "no".equals(onServer("*").optString("enable")) && ObdeRex.rules.get(1).disabled);

		a.onBackPressed();
		openDetails(2);
		menu().performIdentifierAction(R.id.action_bar_disable, 0);
		// The server row is found under the full name with "&", so the name arrived whole.
		waitFor(() -> "no".equals(onServer("Sales & Support").optString("enable")));
	}

	@Test
	public void loadingCancelled_screenLeftBeforeRulesArrive_listStillBuilt() throws Exception {
		a = open(null);
		View left;
		// Holds the lock of the object NsApiServer.start() returns while the screen opens, its
		// loading dialog is cancelled and Back is pressed. Any server work synchronized on that
		// object waits until the screen has gone.
		synchronized (NsApiServer.start()) {
			tapMore(1);
			ShadowDialog.getLatestDialog().cancel();
			// Keeps the left fragment's view to check that its list still gets an adapter
			// afterwards.
			left = a.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
			a.onBackPressed();
			ShadowLooper.idleMainLooper();
		}
		ListView rules = left.findViewById(R.id.obdeRexDynamicListView);
		waitFor(() -> rules.getAdapter() != null);
	}

	private void openRules() throws Exception {
		a = open(null);
		tapMore(1);
		waitForList();
	}

	/** The list shows once the loading dialog is gone. */
	private void waitForList() throws InterruptedException {
		// Expects the latest dialog to be the loading ProgressDialog; the cast fails otherwise.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		list = a.findViewById(R.id.obdeRexDynamicListView);
	}

	private void openDetails(int position) throws InterruptedException {
		waitForList();
		list.getChildAt(position).findViewById(R.id.obdeRexInfo).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof ObdeRexInfoFragment);
	}

	/** The row's name, summary, status image (0: none) and icons (slot icon3 first), the other slots hidden. */
	private void assertRow(int position, String name, String summary, int status, int... icons) {
		// Subtracts the first visible position, so rows can be checked after scrolling.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(name, text(row, R.id.obdeRexTitle));
		assertEquals(summary, text(row, R.id.obdeRexTimeDescription));
		ImageView image = row.findViewById(R.id.answering_rule_item_status_image);
		assertEquals(status == 0 ? View.INVISIBLE : View.VISIBLE, image.getVisibility());
		if (status != 0) {
			assertEquals(status, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		// Slots fill from icon3. Any slot beyond the given icons must be GONE.
		int[] slots = {R.id.icon3, R.id.icon2, R.id.icon1, R.id.icon0};
		for (int i = 0; i < slots.length; i++) {
			ImageView icon = row.findViewById(slots[i]);
			assertEquals(i < icons.length ? View.VISIBLE : View.GONE, icon.getVisibility());
			if (i < icons.length) {
				assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
	}

	private Menu menu() {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Adds a rule of alice's to the stand-in with these controls on ("e"), the others off. */
	private static JSONObject rule(String name, int priority, String enable, boolean active, String on, JSONObject... times) throws Exception {
		// Every added rule belongs to user 1001 in the same domain.
		JSONObject r = new JSONObject().put("domain", "demo.example").put("user", "1001").put("time_frame", name)
				.put("priority", priority).put("enable", enable).put("active", active).put("time_range_data", new JSONArray(times));
		for (String control : new String[] {"sim", "fnr", "fna", "fbu", "for", "scr", "dnd", "foa"}) {
			// Padding both sides with spaces matches whole tokens only. Each control gets "e" or
			// "d" and empty parameters, so callers put parameters afterwards.
			r.put(control + "_control", (" " + on + " ").contains(" " + control + " ") ? "e" : "d").put(control + "_parameters", "");
		}
		NsApiServer.start().table("answerrule").put(r);
		return r;
	}

	private static JSONObject range(String days, String from, String to, String dateFrom, String dateTo) throws Exception {
		return new JSONObject().put("days", days).put("tod_from", from).put("tod_to", to).put("date_from", dateFrom).put("date_to", dateTo);
	}

	private static JSONObject onServer(String timeFrame) {
		try {
			JSONArray rules = NsApiServer.start().table("answerrule");
			for (int i = 0; i < rules.length(); i++) {
				// Matches by user "1001" and time_frame. Returns null when neither matches.
				if ("1001".equals(rules.getJSONObject(i).getString("user")) && timeFrame.equals(rules.getJSONObject(i).getString("time_frame"))) {
					return rules.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
