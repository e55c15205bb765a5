/*
 * Tests that reach the login screen through the launcher, then fill in or bypass its form and
 * check the dialogs, toasts, saved preferences and started activities that follow. Each test
 * starts an NsApiServer and a fresh AccountSession, and destroys the SIP core before and after, so
 * static state from one test does not carry into the next. Logins that must succeed go through
 * LoginBehindLicence, while a login from the real form ends at the licence lookup's server error.
 * Helpers idle the main looper and poll with waitFor, because some results show up only after
 * repeated idling with real time passing.
 */
package com.lanralin.snapmobileandroid.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.onecloud.onecloudmobile.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.api.ApiManager;
import app.calls.AccountSession;
import app.calls.LoginBehindLicence;
import app.tabs.TabsFragment;
import nsapi.NsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the login screens from the launcher, the login chain's end, auto-login, the forgot flows, registration feedback, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Started fresh before each test; tests read its hostname and edit its tables to shape what
	 * the app receives.
	 */
	private NsApiServer server;

	@Before
	public void setUp() throws Exception {
		server = NsApiServer.start();
		// Drops any SIP core an earlier test left, so this test builds its own.
		CoreManager.destroy();
		// Tests that need registration to finish idle the looper for 400 ms, which is longer than
		// this 300 ms delay.
		Core.registrationDelayMs = 300;
		// A new session, so no extension or credentials carry over from an earlier test.
		AccountSession.instance = new AccountSession();
	}

	@After
	public void tearDown() {
		// CoreManager holds the core statically, so it would outlive the test without this.
		CoreManager.destroy();
	}

	/** The launcher with no logged-in account hands on to the login screen. */
	private static ActivityController<LoginActivity> fromLauncher() {
		// With no saved login, setting up the launcher makes it start LoginActivity and finish
		// itself.
		Activity launcher = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertTrue(launcher.isFinishing());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is built from the launcher's own intent but not created, so callers
		// choose which lifecycle steps run, as the auto-login test does.
		return Robolectric.buildActivity(LoginActivity.class, next);
	}

	private static ActivityController<LoginActivity> start() {
		ActivityController<LoginActivity> login = fromLauncher().setup();
		// Runs whatever the lifecycle calls posted to the main looper before the test inspects the
		// screen.
		ShadowLooper.idleMainLooper();
		return login;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of idling and a 20 ms sleep, about ten seconds in all.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Checks once more, so a timeout fails here instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the login's progress dialog to give way to the error dialog, and returns the error. */
	private static String loginError() throws InterruptedException {
		// ProgressDialog is itself an AlertDialog, so it is excluded by name; without that, the
		// wait would end while the login is still running.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		// The cast holds because the wait above ends only on an AlertDialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static SharedPreferences prefs(Context context) {
		// The named preferences file the app saves its login to; its name comes from a string
		// resource.
		return context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
	}

	@Test
	public void startWithNoAccountOpensLoginForm() {
		LoginActivity login = start().get();

		// With nothing saved, the form shows, the splash is hidden, the user name is empty and no
		// dialog has opened.
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.splash_image).getVisibility());
		assertEquals("", ((EditText) login.findViewById(R.id.UserNameEditText)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginFromStartEndsInServerErrorAtTheLicenceLookup() throws Exception {
		LoginActivity login = start().get();
		type(login, R.id.UserNameEditText, "alice@demo.example");
		type(login, R.id.PasswordEditText, "alice-secret");

		// From the real form the chain reaches the licence lookup, which fails here and shows the
		// server error.
		login.findViewById(R.id.login_button).performClick();

		assertEquals(login.getString(R.string.user_server_exception), loginError());
		// The activity stays open and nothing is saved on failure.
		assertFalse(login.isFinishing());
		assertNull(prefs(login).getString("username", null));
	}

	@Test
	public void loginBehindLicenceSavesLoginAndOpensMainScreen() throws Exception {
		ActivityController<LoginActivity> controller = start();
		LoginActivity login = controller.get();

		// LoginBehindLicence skips the licence lookup and drives the rest of the chain to its end.
		LoginBehindLicence.logInAndFinish(login, "alice@demo.example", "alice-secret");

		SharedPreferences prefs = prefs(login);
		assertEquals("alice@demo.example", prefs.getString(login.getString(R.string.user_preferences_username), null));
		assertEquals("alice-secret", prefs.getString(login.getString(R.string.user_preferences_password), null));
		assertEquals("genvox", prefs.getString(login.getString(R.string.user_preferences_hostname), null));
		assertEquals("mobile-app", prefs.getString(login.getString(R.string.user_preferences_client_id), null));
		assertEquals("mobile-secret", prefs.getString(login.getString(R.string.user_preferences_client_secret), null));
		// The API address is built from the running server's hostname, so it differs from run to
		// run.
		assertEquals("https://" + server.hostname() + "/ns-api/", prefs.getString(login.getString(R.string.user_preferences_api_hostname), null));
		// The saved tokens must equal the ones ApiManager holds once the login is done.
		assertEquals(ApiManager.accessToken, prefs.getString(login.getString(R.string.user_preferences_access_token), null));
		assertEquals(ApiManager.refreshToken, prefs.getString(login.getString(R.string.user_preferences_refresh_token), null));
		assertEquals("1001", AccountSession.getExtension());

		// the main screen opens once the SIP account has registered
		shadowOf(login.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Idling for 400 ms has passed the 300 ms registration delay, so the login screen has
		// started the main activity and is finishing.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LinphoneActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The service is set up first, and the main activity is then built from the intent the
		// login screen started.
		Robolectric.setupService(LinphoneService.class);
		Robolectric.buildActivity(LinphoneActivity.class, next).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(5, TabsFragment.tabLayout.getTabCount());
	}

	@Test
	public void wrongPasswordShowsTheErrorOnTheForm() throws Exception {
		LoginActivity login = start().get();

		// The server refuses the wrong password, so the error names the user name or password
		// instead of the server, the form stays, nothing is saved and no activity starts.
		LoginBehindLicence.logInAndFinish(login, "alice@demo.example", "wrong");

		assertEquals(login.getString(R.string.user_username_password_exception), loginError());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
		assertNull(prefs(login).getString("password", null));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedLoginLogsInOnceByItself() throws Exception {
		// as LoginFinishRunnable saved them
		prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("servername", "genvox")
				.putString("username", "bob@demo.example").putString("password", "bob-secret").commit();
		// Only create and start run here, so the screen can be checked before the rest of the
		// lifecycle starts the auto-login.
		ActivityController<LoginActivity> controller = fromLauncher().create().start();
		LoginActivity login = controller.get();
		// A saved login hides the form and shows the splash while the automatic login is pending.
		assertEquals(View.GONE, login.findViewById(R.id.loginLayout).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.splash_image).getVisibility());

		// Finishing the lifecycle starts the login with the saved credentials, which then sit in
		// the session.
		controller.postCreate(null).resume().visible();
		assertEquals("bob@demo.example", AccountSession.getUsername());
		assertEquals("bob-secret", AccountSession.getPassword());
		// the licence lookup refuses it as it does any login from the start; the form shows again
		assertEquals(login.getString(R.string.user_server_exception), loginError());
		// The form comes back once the automatic login has failed.
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());

		// back to the screen later: no second login
		android.app.Dialog error = ShadowDialog.getLatestDialog();
		error.dismiss();
		// A later resume must not log in again, so the latest dialog is still the dismissed error
		// and not a new progress dialog.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertSame(error, ShadowDialog.getLatestDialog());
	}

	@Test
	public void forgotLoginEndsAtTheLicenceRefusal() throws Exception {
		LoginActivity login = start().get();
		// Switches to the forgot-login form; idling lets the switch finish before its fields are
		// filled.
		login.findViewById(R.id.forgot_login_text).performClick();
		ShadowLooper.idleMainLooper();
		type(login, R.id.forgot_login_email, "alice@demo.example");
		type(login, R.id.forgot_login_extension, "1001");

		login.findViewById(R.id.forgot_login_submit).performClick();

		// The refusal comes back as a toast, and the progress dialog is closed by then.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Please enter a valid Host/ID", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forgotPasswordEndsAtTheLicenceRefusalAndBackReturnsToLogin() throws Exception {
		LoginActivity login = start().get();
		// Only the login form's user name is filled; the forgot-password form is submitted as soon
		// as it opens.
		type(login, R.id.UserNameEditText, "alice@demo.example");
		login.findViewById(R.id.forgot_password_text).performClick();
		ShadowLooper.idleMainLooper();

		login.findViewById(R.id.forgot_password_submit).performClick();

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Please enter a valid Host/ID", ShadowToast.getTextOfLatestToast());
		// Back from the forgot screen returns to the login state instead of finishing the
		// activity.
		login.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(AssistantState.LOGIN, login.currentState);
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
	}

	/** What the forgot flow does once the licence lookup has passed (reached only behind it). */
	@Test
	public void acceptedForgotRequestShowsSentAndOkReturnsToLogin() throws Exception {
		LoginActivity login = start().get();
		login.findViewById(R.id.forgot_login_text).performClick();
		ShadowLooper.idleMainLooper();
		// Shown by hand so the test can check that the result step closes it.
		android.app.ProgressDialog progress = new android.app.ProgressDialog(login);
		progress.show();

		// Runs the result step directly with success set to true, skipping the request and the
		// licence lookup that would refuse it.
		new ForgotLoginResultRunnable(new ForgotLoginRequestRunnable(login, "genvox", login, progress, ""), true).run();

		assertFalse(progress.isShowing());
		assertTrue(login.resultDialog.isShowing());
		// OK on the sent dialog goes back to the login state with the form showing.
		login.resultDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(AssistantState.LOGIN, login.currentState);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
	}

	@Test
	public void failedRegistrationOffersWifiSettingsAndContinue() throws Exception {
		LoginActivity login = start().get();
		// An empty authentication key in the server's device record is what this login picks up,
		// so the account does not register and the error dialog shows; the finally block puts the
		// key back even if the login throws.
		JSONObject device = server.table("device").getJSONObject(0);
		String key = device.getString("authentication_key");
		device.put("authentication_key", "");
		try {
			LoginBehindLicence.logInAndFinish(login, "alice@demo.example", "alice-secret");
		} finally {
			device.put("authentication_key", key);
		}
		// After the registration delay the failure dialog is showing.
		shadowOf(login.getMainLooper()).idleFor(Duration.ofMillis(400));

		assertTrue(login.errorDialog.isShowing());
		((AlertDialog) login.errorDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The neutral button opens the system Wi-Fi settings and leaves the dialog to return.
		ShadowLooper.idleMainLooper();
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(login).getNextStartedActivity().getAction());
		// A new registration attempt fails the same way, so the dialog shows again.
		CoreManager.getCore().refreshRegisters();
		shadowOf(login.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(login.errorDialog.isShowing());
		((AlertDialog) login.errorDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button goes on to the main screen although registration failed.
		ShadowLooper.idleMainLooper();
		assertEquals(LinphoneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutFromMoreReturnsToLoginKeepingTheUserName() throws Exception {
		LoginActivity login = start().get();
		LoginBehindLicence.logInAndFinish(login, "alice@demo.example", "alice-secret");
		shadowOf(login.getMainLooper()).idleFor(Duration.ofMillis(400));
		Robolectric.setupService(LinphoneService.class);
		// The main activity is built from the intent the login screen started after registering.
		LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		// an account an earlier login left beside this one
		CoreManager.getInstance().addSipAccount("1002", "1002m", "demo.example", "k", null, "", "", null, 30);

		((ViewGroup) TabsFragment.tabLayout.getChildAt(0)).getChildAt(4).performClick();
		ShadowLooper.idleMainLooper();
		// Clicking the fifth tab opened this list dialog; its last item logs out.
		AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(more).clickOnItem(more.getListView().getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();

		// Logout starts the login screen, finishes the main one, clears the extension and removes
		// every proxy config and auth info, including the extra account added above.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", AccountSession.getExtension());
		assertEquals(0, CoreManager.getCore().getProxyConfigList().length);
		assertEquals(0, CoreManager.getCore().getAuthInfoList().length);
		// The user name and server name are kept for the next login, while the password and
		// refresh token are removed.
		SharedPreferences prefs = prefs(main);
		assertEquals("alice@demo.example", prefs.getString("username", null));
		assertEquals("genvox", prefs.getString("servername", null));
		assertNull(prefs.getString("password", null));
		assertNull(prefs.getString(main.getString(R.string.user_preferences_refresh_token), null));

		// The next login screen opens with the form showing, the kept user name filled in and the
		// password empty.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("alice@demo.example", ((EditText) again.findViewById(R.id.UserNameEditText)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.PasswordEditText)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.loginLayout).getVisibility());
	}

	@Test
	public void countryFilterMatchesTheCountryInAnyCaseOrTheCallingCode() throws Exception {
		LoginActivity login = start().get();
		// Built through the activity because CountryAdapter is an inner class; it covers the SIP
		// library's dial plans.
		final LoginActivity.CountryAdapter adapter = login.new CountryAdapter(Factory.instance().getDialPlans());

		// Android filters run off the main thread and publish back through the looper, so the
		// count is polled; a mixed-case part of a country name matches exactly one plan.
		adapter.getFilter().filter("fRAN");
		waitFor(() -> adapter.getCount() == 1);
		assertEquals("France", adapter.getItem(0).getCountry());
		// A calling code matches its country as well.
		adapter.getFilter().filter("353");
		waitFor(() -> adapter.getCount() == 1);
		assertEquals("Ireland", adapter.getItem(0).getCountry());
	}
}
