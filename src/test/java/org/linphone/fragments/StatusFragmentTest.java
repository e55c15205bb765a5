/*
 * Runs the app under Robolectric from the login screen and checks two things: the main screen's
 * status LED and text follow the registration of the account that the login creates, and on a ZRTP
 * call the lock icon and SAS dialog follow the user's verification. setUp holds registration back
 * with a long static delay, so each test decides when registration ends by advancing the main
 * looper clock through registrationEnds. Failed logins come from blanking a device key on the API
 * server for one login only. Screens are opened in the order Android would open them, and each
 * started intent is passed on to the next activity.
 */
package org.linphone.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.settings.CoreSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.calls.LoginBehindLicence;
import nsapi.NsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the status bar follows the SIP registration; the ZRTP lock and SAS dialog on a call screen. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {
	/**
	 * Long enough that no test reaches the end of registration by accident: registration stays in
	 * progress until registrationEnds advances the looper clock by exactly this many milliseconds.
	 */
	private static final long REGISTRATION_MS = 60_000;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		CoreManager.destroy();
		// The delay is a static field, so tearDown puts it back to 300 and the 60 s value does not
		// outlive these tests.
		Core.registrationDelayMs = REGISTRATION_MS;
		// setup() takes the login activity through create, start and resume, so LoginBehindLicence
		// works on a screen that is already showing.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Core.registrationDelayMs = 300;
		CoreManager.destroy();
	}

	@Test
	public void loginAccountRegistersAndStatusBarFollows() throws Exception {
		LoginBehindLicence.logIn(login, "alice@demo.example", "alice-secret");
		Core core = CoreManager.getCore();
		ProxyConfig account = core.getDefaultProxyConfig();
		// The SIP user 1001m and its password differ from the typed e-mail and password, so these
		// checks prove the account is built from device data the login obtained, not from the
		// form.
		assertEquals("\"Alice Adams\" <sip:1001m@demo.example>", account.getIdentityAddress().asString());
		assertEquals("sip:localhost:5060", account.getServerAddr());
		assertEquals(60, account.getExpires());
		assertEquals("Ab3dE5gH7j", core.findAuthInfo(null, "1001m", "demo.example").getPassword());

		// The service is set up before LinphoneActivity, the same order openMainScreen keeps; at
		// this point the registration is still pending under the 60 s delay.
		Robolectric.setupService(LinphoneService.class);
		ActivityController<LinphoneActivity> main = Robolectric.buildActivity(LinphoneActivity.class).setup();
		assertStatus(main.get(), R.drawable.led_inprogress, "Connecting…");

		// registered while another screen covers the main one: the bar shows it when the main screen comes back
		main.pause();
		registrationEnds();
		assertEquals(RegistrationState.Ok, account.getState());
		// Still Connecting although the account is already Ok, which proves the bar is not redrawn
		// while the screen is paused.
		assertStatus(main.get(), R.drawable.led_inprogress, "Connecting…");
		main.resume();
		assertStatus(main.get(), R.drawable.led_connected, "Connected");
	}

	@Test
	public void failedRegistrationContinueShowsErrorOnStatusBar() throws Exception {
		// Continue is the positive button; the login then starts LinphoneActivity, and
		// openMainScreen checks and uses that intent.
		AlertDialog error = failedRegistrationDialog();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity main = openMainScreen(shadowOf(login).getNextStartedActivity());
		assertStatus(main, R.drawable.led_error, "Error");
	}

	@Test
	public void failedRegistrationResetAccountLeavesNoAccount() throws Exception {
		AlertDialog error = failedRegistrationDialog();
		// Reset account is the negative button.
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work that the click posted to the main looper before the proxy list is counted.
		ShadowLooper.idleMainLooper();
		assertEquals(0, CoreManager.getCore().getProxyConfigList().length);
		// the launcher opens the main screen again
		Activity main = openMainScreen(null);
		assertStatus(main, R.drawable.led_disconnected, "No account");
	}

	@Test
	public void zrtpSasAcceptedThenDeniedOnCallScreen() throws Exception {
		// Set before logging in so that the call which follows is encrypted with ZRTP.
		CoreSettings.getInstance().setMediaEncryption(MediaEncryption.ZRTP);
		LoginBehindLicence.logIn(login, "alice@demo.example", "alice-secret");
		Activity main = openMainScreen(null);
		registrationEnds();

		// bob calls in; alice answers and the call screen opens
		Call call = CoreManager.getCore().simulateIncomingCall("sip:1002@demo.example");
		// Lets the incoming-call event reach the main screen, which starts CallIncomingActivity;
		// that activity is then built from the very intent it started.
		ShadowLooper.idleMainLooper();
		Intent incoming = shadowOf(main).getNextStartedActivity();
		assertEquals(CallIncomingActivity.class.getName(), incoming.getComponent().getClassName());
		Activity ringing = Robolectric.buildActivity(CallIncomingActivity.class, incoming).setup().get();
		ringing.findViewById(R.id.call_accept).performClick();
		// Accepting starts CallActivity from the ringing screen, so its intent is read there and
		// not from the main screen.
		Activity callScreen = Robolectric.buildActivity(CallActivity.class, shadowOf(ringing).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		ImageView quality = callScreen.findViewById(R.id.call_quality);
		assertEquals(View.VISIBLE, quality.getVisibility());
		// The call quality icon shows at first and is hidden once one second of looper time has
		// passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, quality.getVisibility());

		// the encryption came up unverified: the SAS dialog (incoming call: own half first) and a pending lock
		String token = call.getAuthenticationToken().toUpperCase();
		Dialog sas = ShadowDialog.getLatestDialog();
		assertTrue(sas.isShowing());
		// For a token such as AB12, zrtp_sas_local must read AB and zrtp_sas_remote must read 12.
		assertEquals(token.substring(0, 2), ((TextView) sas.findViewById(R.id.zrtp_sas_local)).getText().toString());
		assertEquals(token.substring(2), ((TextView) sas.findViewById(R.id.zrtp_sas_remote)).getText().toString());
		ImageView lock = callScreen.findViewById(R.id.encryption);
		assertLock(lock, R.drawable.security_pending);

		// OK closes the dialog and marks the token verified on the Call object itself, not only in
		// the view.
		sas.findViewById(R.id.dialog_ok_button).performClick();
		assertFalse(sas.isShowing());
		assertTrue(call.getAuthenticationTokenVerified());
		assertLock(lock, R.drawable.security_ok);

		// the lock opens the dialog again; deny takes the verification back
		lock.performClick();
		sas = ShadowDialog.getLatestDialog();
		assertTrue(sas.isShowing());
		// The dialog reuses its delete button as Deny.
		assertEquals("Deny", ((Button) sas.findViewById(R.id.dialog_delete_button)).getText().toString());
		sas.findViewById(R.id.dialog_delete_button).performClick();
		assertFalse(sas.isShowing());
		assertFalse(call.getAuthenticationTokenVerified());
		assertLock(lock, R.drawable.security_ko);
	}

	/** Logs in with a device that has no authentication key: the registration fails and the login screen says so. */
	private AlertDialog failedRegistrationDialog() throws Exception {
		// The first row of the server's device table, whose key is blanked for this one login.
		JSONObject device = NsApiServer.start().table("device").getJSONObject(0);
		String key = device.getString("authentication_key");
		device.put("authentication_key", "");
		// The finally block puts the key back even if the login throws, so no later login sees the
		// blank key; the failure still shows after the restore, as the assertions below require.
		try {
			LoginBehindLicence.logInAndFinish(login, "alice@demo.example", "alice-secret");
		} finally {
			device.put("authentication_key", key);
		}
		// Advances past the registration delay so that the failed result and its dialog come
		// through.
		registrationEnds();
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(error.isShowing());
		// The dialog is checked by its title; the two calling tests then press its positive or its
		// negative button.
		assertEquals(login.getString(R.string.login_registration_failed), shadowOf(error).getTitle().toString());
		return error;
	}

	/**
	 * A null intent stands for a start by the launcher, and Robolectric then builds the activity
	 * with a default intent; a given intent must target LinphoneActivity.
	 */
	private static Activity openMainScreen(Intent intent) {
		if (intent != null) {
			assertEquals(LinphoneActivity.class.getName(), intent.getComponent().getClassName());
		}
		Robolectric.setupService(LinphoneService.class);
		return Robolectric.buildActivity(LinphoneActivity.class, intent).setup().get();
	}

	private static void registrationEnds() {
		// idleFor moves the main looper's clock forward by REGISTRATION_MS and runs every task due
		// by then, including the delayed registration result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(REGISTRATION_MS));
	}

	private static void assertLock(ImageView lock, int drawable) {
		assertEquals(View.VISIBLE, lock.getVisibility());
		// getCreatedFromResId is the resource id that the shadow recorded when the drawable was
		// loaded, so drawables are compared by resource and not by instance.
		assertEquals(drawable, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}

	private static void assertStatus(Activity screen, int led, String text) {
		// The LED is compared by the same resource id, and the text as a plain string such as
		// Connecting… with its single ellipsis character.
		assertEquals(led, shadowOf(((ImageView) screen.findViewById(R.id.status_led)).getDrawable()).getCreatedFromResId());
		assertEquals(text, ((TextView) screen.findViewById(R.id.status_text)).getText().toString());
	}
}
