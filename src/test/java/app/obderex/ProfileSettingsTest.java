/*
 * Tests the profile, settings, calling method, about and privacy policy screens reached from More,
 * and checks that each settings switch changes behaviour. The screen tests open the main activity
 * once through more(), pick a More entry, and work with the fragment view that entry shows. The
 * switch tests skip the screens: they write a preference with commit(), then drive the core, a
 * call screen or a boot broadcast and watch the effect. The SWITCHES and KEYS arrays pair each
 * switch with its preference key by position. tearDown destroys the core and puts back any
 * subscriber row that a test changed on the server.
 */
package app.obderex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.onecloud.onecloudmobile.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.TransportType;
import org.linphone.settings.CoreSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

import app.calls.AccountSession;
import app.calls.history.PrivacyPolicyFragment;
import app.tabs.TabsFragment;
import nsapi.NsApiServer;

import static app.calls.MainScreen.open;
import static app.calls.MainScreen.shownTitle;
import static app.calls.MainScreen.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: my profile, settings, calling method, about and privacy policy, opened from More; issue 21: the switches take effect. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
	private LinphoneActivity a;
	/**
	 * Deep copy of the server's first subscriber row, taken before the profile test edits it, so
	 * tearDown can restore it. It stays null in tests that never take it.
	 */
	private JSONObject alice;

	@After
	public void tearDown() throws Exception {
		CoreManager.destroy();
		// Only the profile test sets alice. Other tests leave the server row as it was.
		if (alice != null) {
			NsApiServer.start().table("subscriber").put(0, alice);
		}
	}

	/**
	 * Creates the activity on first use only, so one test can reopen More on the same screen. Tab
	 * 4 shows the More dialog. In these tests, item 2 is the profile, 3 the settings and 4 the
	 * about screen. The result is the view of whatever fragment sits in the container after the
	 * transaction runs.
	 */
	private View more(int item) throws Exception {
		if (a == null) {
			a = open(null);
		}
		tapTab(4);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return a.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
	}

	private static void type(View v, int id, String text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void editProfile_submitSavesSendsAndGoesBack() throws Exception {
		View v = more(2);
		// Rebuilding the row from its JSON text gives an independent copy that later server edits
		// do not touch.
		alice = new JSONObject(NsApiServer.start().table("subscriber").getJSONObject(0).toString());
		assertEquals("Alice", text(v, R.id.user_profile_first_name_edit));
		// The values carry &, + and %, so the test fails if they are not encoded correctly on the
		// way to the server.
		type(v, R.id.user_profile_first_name_edit, "Ann Marie");
		type(v, R.id.user_profile_last_name_edit, "Adams & Co");
		type(v, R.id.user_profile_email_edit, "ann+work@demo.example");
		type(v, R.id.user_profile_status_message_edit, "Out 50% & back at 3");
		shadowOf(a).clickMenuItem(R.id.action_bar_submit);
		ShadowLooper.idleMainLooper();

		assertEquals("Ann Marie|Out 50% & back at 3", AccountSession.getFirstName() + "|" + AccountSession.getMessage());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TabsFragment);
		JSONObject sent = NsApiServer.start().table("subscriber").getJSONObject(0);
		// The server update arrives asynchronously, so this polls for up to 500 × 20 ms, about 10
		// s, before comparing all four fields.
		for (int i = 0; i < 500 && !"Adams & Co".equals(sent.optString("last_name")); i++) {
			Thread.sleep(20);
		}
		assertEquals("Ann Marie|Adams & Co|ann+work@demo.example|Out 50% & back at 3", sent.getString("first_name") + "|"
				+ sent.getString("last_name") + "|" + sent.getString("email") + "|" + sent.getString("message"));
	}

	@Test
	public void settings_switchesRoundTripThroughTheirKeys_ringtoneAfterStorageGrant() throws Exception {
		View v = more(3);
		assertEquals("Start OneCloud at boot", text(v, R.id.autostart_text));
		assertEquals(View.VISIBLE, v.findViewById(R.id.autodim_layout).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.fragment_preferences_default_calling_method_layout).getVisibility());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// The country must be set before the geolocation switch is flipped, because that flip
		// stores it. The stored value is upper-cased to "FR".
		shadowOf(a.getSystemService(TelephonyManager.class)).setNetworkCountryIso("fr");
		for (int i = 0; i < SWITCHES.length; i++) {
			Checkable sw = v.findViewById(SWITCHES[i]);
			boolean was = sw.isChecked();
			((View) sw).performClick();
			// Passing the old state as the default makes a missing key fail too. getBoolean would
			// return was, but the test expects !was.
			assertEquals(KEYS[i], !was, prefs.getBoolean(KEYS[i], was));
		}
		assertEquals("FR", prefs.getString("geolocation.country", null));

		// device ringtone: on asks for storage (again after a denial), applied once granted; off applies at once
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		v.findViewById(R.id.ringtone_checkbox).performClick();
		assertEquals(210, shadowOf(a).getLastRequestedPermission().requestCode);
		assertFalse(CoreSettings.instance().isDeviceRingtoneEnabled());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		// Delivers the grant as the system would, and the pending ringtone change is then applied.
		a.onRequestPermissionsResult(210, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(CoreSettings.instance().isDeviceRingtoneEnabled());

		a.onBackPressed();
		// Opening settings again must show every switch as read back from its key.
		v = more(3);
		for (int i = 0; i < SWITCHES.length; i++) {
			assertEquals(KEYS[i], prefs.getBoolean(KEYS[i], true), ((Checkable) v.findViewById(SWITCHES[i])).isChecked());
		}
		assertTrue(((Checkable) v.findViewById(R.id.ringtone_checkbox)).isChecked());
		// Turning it off needs no permission and applies at once.
		v.findViewById(R.id.ringtone_checkbox).performClick();
		assertFalse(CoreSettings.instance().isDeviceRingtoneEnabled());
	}

	@Test
	public void callingMethod_menuStoresChoiceUnderCalltype_labelShown() throws Exception {
		// With these permissions granted and a line number set, the calling method row becomes
		// visible. Without them, the settings test sees it GONE.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("5551230100");
		View v = more(3);
		assertEquals(View.VISIBLE, v.findViewById(R.id.fragment_preferences_default_calling_method_layout).getVisibility());
		assertEquals("OneCloud", text(v, R.id.fragment_preferences_selected_calling_method));
		String[] labels = {"Ask every time", "OneCloud", "Call with phone"};
		// Picks run 2, 0, 1, paired by position with the labels above. Each pick is stored as its
		// index under "calltype.enable". After the last pick (1), the reopened screen shows "Call
		// with phone".
		int[] picks = {2, 0, 1};
		for (int i = 0; i < picks.length; i++) {
			v.findViewById(R.id.fragment_preferences_default_calling_method_layout).performClick();
			ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
			// Checks the icon alpha of the row about to be picked; the value is asserted as it
			// stands.
			assertEquals(222, ((MenuItem) menu.getListView().getAdapter().getItem(picks[i])).getIcon().getAlpha());
			menu.performItemClick(picks[i]);
			assertEquals(labels[i], text(v, R.id.fragment_preferences_selected_calling_method));
			assertEquals(picks[i], PreferenceManager.getDefaultSharedPreferences(a).getInt("calltype.enable", -1));
		}
		a.onBackPressed();
		assertEquals("Call with phone", text(more(3), R.id.fragment_preferences_selected_calling_method));
	}

	@Test
	public void about_versionsAndSendLogs_uploadsWithoutAShareSheet() throws Exception {
		View v = more(4);
		assertEquals("Version: 1.0", text(v, R.id.fragment_about_version));
		assertEquals("Voice version: 1", text(v, R.id.fragment_about_voice_version));
		List<Core.LogCollectionUploadState> states = new ArrayList<>();
		CoreManager.getCore().addListener(new CoreListenerStub() {
			@Override
			public void onLogCollectionUploadStateChanged(Core lc, Core.LogCollectionUploadState state, String info) {
				states.add(state);
			}
		});
		// Drains the activities started so far, so the null check below sees only starts caused by
		// the submit tap.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the login screen's own starts
		}
		v.findViewById(R.id.fragment_about_submit_layout).performClick();
		ShadowLooper.idleMainLooper();
		// Sending logs must upload through the core and report InProgress then Delivered, with no
		// activity started for sharing.
		assertEquals("[InProgress, Delivered]", states.toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void privacyPolicy_fromAbout_showsThePage() throws Exception {
		more(4).findViewById(R.id.privacy_policy_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof PrivacyPolicyFragment);
		assertEquals("Privacy policy", shownTitle(a));
		WebView web = a.findViewById(R.id.webView);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("https://www.vendor.example/privacy-policy", shadowOf(web).getLastLoadedUrl());
		// Back must return to the about screen that opened the policy.
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof AboutFragment);
	}

	@Test
	public void vibrationSwitch_incomingCallVibratesWhileRingingOnlyWhenOn() {
		ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
		Call call = core().simulateIncomingCall("sip:1002@demo.example");
		// Vibration is on by default, so the first call vibrates until it is declined.
		assertTrue(vibrator.isVibrating());
		call.decline();
		assertFalse(vibrator.isVibrating());
		// commit() writes synchronously, so the next incoming call already reads the new value.
		prefs().edit().putBoolean("vibration.enable", false).commit();
		core().simulateIncomingCall("sip:1003@demo.example");
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void echoCancellationSwitch_followedFromTheNextCall() {
		core().simulateIncomingCall("sip:1002@demo.example").decline();
		// Echo cancellation is off after the first call, and it turns on for the next call once
		// the key is true.
		assertFalse(core().echoCancellationEnabled());
		prefs().edit().putBoolean("echocancellation.enable", true).commit();
		core().invite("sip:1003@demo.example");
		assertTrue(core().echoCancellationEnabled());
	}

	@Test
	public void rportSwitch_toldToTheEngineWhenTheAccountIsSetUp() {
		// The key must be written before the core starts and the account is added.
		prefs().edit().putBoolean("rport.enable", false).commit();
		core();
		CoreManager.instance().addSipAccount("1001", "1001", "demo.example", "secret", "Alice", null, null, TransportType.Udp, 3600);
		String told = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Linphone")) {
			// Keeps the last rport message logged under the Linphone tag, and null if none was
			// logged.
			told = item.msg.startsWith("[Core] rport") ? item.msg : told;
		}
		assertEquals("[Core] rport disabled", told);
	}

	@Test
	public void autodimSwitch_callScreenHoldsProximityLockOnlyWhenOn() {
		core().simulateIncomingCall("sip:1002@demo.example").accept();
		prefs().edit().putBoolean("autodim.enable", false).commit();
		ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class).setup();
		// With autodim off, opening the call screen takes no wake lock.
		assertNull(ShadowPowerManager.getLatestWakeLock());
		prefs().edit().putBoolean("autodim.enable", true).commit();
		// The key is read again on resume, so pause and resume pick up the new value. Pausing
		// releases the lock.
		screen.pause().resume();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		screen.pause();
		assertFalse(lock.isHeld());
	}

	@Test
	public void autostartSwitch_bootStartsTheServiceOnlyWhenOn() {
		Application app = RuntimeEnvironment.getApplication();
		prefs().edit().putBoolean("autostart.enable", false).commit();
		// A boot broadcast starts LinphoneService only when autostart is on.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
		prefs().edit().putBoolean("autostart.enable", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static Core core() {
		CoreManager.createAndStart(RuntimeEnvironment.getApplication());
		return CoreManager.getCore();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
	private static final int[] SWITCHES = {R.id.acra_checkbox, R.id.vibration_checkbox, R.id.geolocation_checkbox,
			R.id.echocancellation_checkbox, R.id.autodim_checkbox, R.id.autostart_checkbox, R.id.rport_checkbox};
	/**
	 * Must keep the same order and length as SWITCHES: KEYS[i] is the key that SWITCHES[i] writes.
	 */
	private static final String[] KEYS = {"acra.enable", "vibration.enable", "geolocation.enable", "echocancellation.enable",
			"autodim.enable", "autostart.enable", "rport.enable"};
}
