/*
 * Uses Robolectric to check how ApiManager behaves when the local NsApiServer expires its access
 * tokens. setUp starts the server, drops any core left by an earlier test, gives AccountSession a
 * fresh instance, logs in through LoginActivity and starts LinphoneService. It then keeps the user
 * preferences file so tests can read the tokens saved there. One test expects callApi,
 * callApiArray and postRequest each to succeed after an expiry, with new tokens stored and no
 * activity started. Another expects an error status with an empty body to reach the caller. A
 * third expects a failed refresh to open LoginActivity, unless a call exists.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calls.AccountSession;
import app.calls.LoginBehindLicence;
import app.shared.IntHolder;
import nsapi.NsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: an expired access token is refreshed once with the stored refresh token; a refresh that fails sends to login. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
	private NsApiServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = NsApiServer.start();
		CoreManager.destroy();
		AccountSession.instance = new AccountSession();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginBehindLicence.logIn(login, "alice@demo.example", "alice-secret");
		Robolectric.setupService(LinphoneService.class);
		// The preferences file name is itself a string resource, so it is looked up through the
		// activity before opening the file.
		prefs = login.getSharedPreferences(login.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		CoreManager.destroy();
	}

	/**
	 * The preference key is a string resource id, resolved to its text first; an absent preference
	 * gives null.
	 */
	private String stored(int key) {
		return prefs.getString(RuntimeEnvironment.getApplication().getString(key), null);
	}

	@Test
	public void expiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
		// The token from login is kept so the test can tell that the expiry led to a new one.
		String before = ApiManager.accessToken;
		server.expireAccessTokens();
		// Getting the version back after an expiry shows that the request was repeated once new
		// tokens were in place.
		assertEquals("Platform 41.2.1", ApiManager.callApi("version", "version", "").getString("apiversion"));
		assertNotEquals(before, ApiManager.accessToken);
		assertEquals(ApiManager.accessToken, stored(R.string.user_preferences_access_token));
		assertEquals(ApiManager.refreshToken, stored(R.string.user_preferences_refresh_token));

		server.expireAccessTokens();
		assertEquals(5, ApiManager.callApiArray("uiconfig", "read", "domain=demo.example&user=1001&config_name=*").length());

		server.expireAccessTokens();
		// Starting at -1 makes sure the later check of 200 fails if postRequest never sets the
		// status.
		IntHolder status = new IntHolder(-1);
		String body = ApiManager.postRequest(AccountSession.getApiUrl(),
				"object=subscriber&action=read&login=alice@demo.example&format=json", status);
		assertEquals(200, status.value);
		assertTrue(body.contains("\"user\":\"1001\""));
		// No started activity means none of the three refreshes sent the user to login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void errorStatusWithNoBodyIsReturnedToTheCaller() throws Exception {
		IntHolder status = new IntHolder(-1);

		// The /none/ path on the server's own host is expected to answer 404 with no body, which
		// comes back as an empty string.
		assertEquals("", ApiManager.postRequest("https://" + server.hostname() + "/none/", "", status));
		assertEquals(404, status.value);
	}

	@Test
	public void refreshThatCannotReachTheTokenHostSendsToLoginUnlessInACall() throws Exception {
		// commit() writes synchronously, so the unreachable hostname on port 1 is in place before
		// the refresh tries it.
		prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.user_preferences_api_hostname),
				"https://localhost:1/ns-api/").commit();
		server.expireAccessTokens();

		ApiManager.callApi("version", "version", "");

		Intent kickout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), kickout.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, kickout.getFlags());

		// Clears the recorded login intent, so the next check sees only what the second call
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// With a call placed on the core, the same failed refresh must not open the login screen.
		CoreManager.getCore().invite("sip:1002@demo.example");
		ApiManager.callApi("version", "version", "");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
