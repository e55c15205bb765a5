/*
 * Robolectric tests of the login steps that follow the licence lookup, run against the tables
 * NsApiServer serves. setUp drops any core, puts a blank AccountSession.instance in place and
 * builds a LoginActivity. tearDown destroys the core and clears AccountSession's static uiConfigs.
 * One test runs GetUserInfoTask alone with a prepared token task. The others log in through
 * LoginBehindLicence and then check the server's device table, the core's registration, the dialog
 * shown, or what the login saved.
 */
package app.calls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import json.core.JsonDeviceEntry;
import nsapi.NsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the login chain's checks behind the licence lookup (scope, device creation, timeouts). */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {
	private NsApiServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = NsApiServer.start();
		// A core left by an earlier test in the same JVM is dropped, so this test's login
		// configures its own.
		CoreManager.destroy();
		// A blank static session, so the credentials and ids an earlier test set do not carry
		// over.
		AccountSession.instance = new AccountSession();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		CoreManager.destroy();
		// uiConfigs is a private static field, so it is reset by reflection; no configs loaded in
		// this test remain for the next one.
		Field configs = AccountSession.class.getDeclaredField("uiConfigs");
		configs.setAccessible(true);
		configs.set(null, null);
	}

	@Test
	public void tokenWithoutScopeFailsTheLogin() throws Exception {
		AccountSession session = new AccountSession();
		session.context = login;
		session.progressDialog = new ProgressDialog(login);
		// A token with an access and a refresh token but no scope field, which the user-info step
		// has to reject.
		final JsonDeviceEntry token = new JsonDeviceEntry("{\"access_token\":\"a\",\"refresh_token\":\"r\",\"recover\":false}");
		// A finished task takes the place of the access-token request, so GetUserInfoTask reads
		// this token and no network call is made for it.
		session.accessTokenTask = new AsyncTask<Void, Void, JsonDeviceEntry>() {
			@Override
			protected JsonDeviceEntry doInBackground(Void... params) {
				return token;
			}
		}.execute();
		// The error flag is static and may still be set by an earlier test; clearing it means the
		// assertions below see only this task's failure.
		AccountSession.encounteredIpe = false;

		// On this failure the task returns null and records the username/password message rather
		// than a generic error.
		assertNull(session.new GetUserInfoTask().execute().get());
		assertTrue(AccountSession.hasEncounteredIpe());
		assertEquals(login.getString(R.string.user_username_password_exception), AccountSession.errorMessage);
	}

	@Test
	public void missingMobileDeviceIsCreatedAndRegisters() throws Exception {
		// The array returned is the server's live device table, so the device the login creates
		// appears in it below.
		JSONArray devices = removeBobsMobileDevice();

		LoginBehindLicence.logIn(login, "bob@demo.example", "bob-secret");

		// Picks the entry for bob's mobile device; if the login created none, created stays null
		// and the next line throws.
		JSONObject created = null;
		for (int i = 0; i < devices.length(); i++) {
			if ("sip:1002m@demo.example".equals(devices.getJSONObject(i).optString("device"))) {
				created = devices.getJSONObject(i);
			}
		}
		assertEquals("1002", created.getString("user"));
		// The generated key is 10 characters long, and it is the same password the core's first
		// auth info holds.
		assertEquals(10, created.getString("authentication_key").length());
		assertEquals(created.getString("authentication_key"), CoreManager.getCore().getAuthInfoList()[0].getPassword());
		// Registration finishes on the main looper, so its clock is moved on 400 ms before the
		// state is read.
		shadowOf(login.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(RegistrationState.Ok, CoreManager.getCore().getDefaultProxyConfig().getState());
	}

	@Test
	public void secondLoginWithTheCreatedDeviceRegisters() throws Exception {
		removeBobsMobileDevice();
		LoginBehindLicence.logIn(login, "bob@demo.example", "bob-secret");
		// a fresh core, as when the app starts again; the device read now finds the device the first login created
		CoreManager.destroy();
		// A new core, started as at app launch, for the second login to configure.
		CoreManager.createAndStart(login);

		LoginBehindLicence.logIn(login, "bob@demo.example", "bob-secret");

		shadowOf(login.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The identity is the device the first login created, so the second login found that
		// device and used it.
		assertEquals("sip:1002m@demo.example", CoreManager.getCore().getDefaultProxyConfig().getIdentityAddress().asStringUriOnly());
		assertEquals(RegistrationState.Ok, CoreManager.getCore().getDefaultProxyConfig().getState());
	}

	@Test
	public void tokenRequestTimeoutShowsTheTimeoutMessage() throws Exception {
		SSLSocketFactory normal = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Every SSL socket creation now throws a read timeout, so the token request fails as if
		// the host never answered.
		HttpsURLConnection.setDefaultSSLSocketFactory(new TimingOutSocketFactory());
		try {
			LoginBehindLicence.logInAndFinish(login, "alice@demo.example", "alice-secret");
		} finally {
			// Put back in finally, so later tests connect normally even when the login throws.
			HttpsURLConnection.setDefaultSSLSocketFactory(normal);
		}
		// Runs what LoginFinishRunnable posted, so the error dialog is up before it is read.
		ShadowLooper.idleMainLooper();

		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		// The timeout maps to the socket_timeout text with error number 7 after a blank line.
		assertEquals(login.getString(R.string.socket_timeout) + "\n\nError #7", shadowOf(shown).getMessage().toString());
	}

	@Test
	public void accountWithoutMobileAccessIsNotLoggedIn() throws Exception {
		// A config row for carol (user 1003) that sets mobile Android access to no.
		JSONObject disabled = new JSONObject().put("domain", "demo.example").put("user", "1003")
				.put("config_name", "MOBILE_ANDROID_ENABLED").put("config_value", "no");
		JSONArray configs = server.table("uiconfig");
		configs.put(disabled);
		try {
			LoginBehindLicence.logInAndFinish(login, "carol@demo.example", "carol-secret");
		} finally {
			// The added row is the last one, so removing length - 1 restores the table even if the
			// login throws.
			configs.remove(configs.length() - 1);
		}
		ShadowLooper.idleMainLooper();

		// A refused login leaves a dialog showing, saves no username, gives the core no proxy
		// config and starts no activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(login.getSharedPreferences(login.getString(R.string.user_preferences_file_key), 0).getString("username", null));
		assertNull(CoreManager.getCore().getDefaultProxyConfig());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Bob has no mobile device on the server, as before his first login; the device table, live. */
	private JSONArray removeBobsMobileDevice() throws Exception {
		JSONArray devices = server.table("device");
		// Walks backwards so removing an entry does not shift the entries still to be checked;
		// every matching entry goes.
		for (int i = devices.length() - 1; i >= 0; i--) {
			if ("sip:1002m@demo.example".equals(devices.getJSONObject(i).optString("device"))) {
				devices.remove(i);
			}
		}
		return devices;
	}

	/** The token host's answer does not come in time. */
	private static class TimingOutSocketFactory extends SSLSocketFactory {
		/**
		 * Each createSocket overload throws the same timeout, so the request fails whichever
		 * overload the HTTPS stack uses.
		 */
		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			throw new SocketTimeoutException("Read timed out");
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			throw new SocketTimeoutException("Read timed out");
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			throw new SocketTimeoutException("Read timed out");
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			throw new SocketTimeoutException("Read timed out");
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			throw new SocketTimeoutException("Read timed out");
		}

		@Override
		public String[] getDefaultCipherSuites() {
			// No socket is ever made, so no cipher suites are offered.
			return new String[0];
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return new String[0];
		}
	}

}
