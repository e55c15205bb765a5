/*
 * Tests that the Firebase token is kept in the default shared preferences under firebase_id and
 * reaches the server's push table only once a login has supplied the SIP identity. Each test
 * starts an NsApiServer and a fresh session, and the SIP core is destroyed afterwards. The upload
 * happens away from the test thread, so awaitPush polls the push table; findPush reads it while
 * holding the server object's lock.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.preference.PreferenceManager;

import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.calls.AccountSession;
import app.calls.LoginBehindLicence;
import nsapi.NsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Issue 16 job 1: the push token is stored and sent to the phone system (push/create) once the SIP identity is known. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
	private NsApiServer server;

	@Before
	public void setUp() throws Exception {
		server = NsApiServer.start();
		AccountSession.instance = new AccountSession();
	}

	@After
	public void tearDown() {
		CoreManager.destroy();
	}

	@Test
	public void tokenFromLoginScreenUploadedAfterLogin() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Opening the login screen is enough to store a token before any login.
		String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("firebase_id", "");
		assertFalse(token.isEmpty());

		LoginBehindLicence.logIn(activity, "alice@demo.example", "alice-secret");

		// The uploaded record ties the token to the logged-in account's SIP address, user and
		// domain, and to the firebase network.
		JSONObject push = awaitPush(token);
		assertNotNull(push);
		assertEquals("sip:1001m@demo.example", push.getString("device"));
		assertEquals("1001", push.getString("user"));
		assertEquals("demo.example", push.getString("domain"));
		assertEquals("firebase", push.getString("network"));
	}

	@Test
	public void newTokenStoredAndUploadedOnlyOnceLoggedIn() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

		// A token received before login is stored at once, but 300 ms later it is still absent
		// from the server.
		service.onNewToken("tokenBeforeLogin1");
		assertEquals("tokenBeforeLogin1", PreferenceManager.getDefaultSharedPreferences(activity).getString("firebase_id", ""));
		Thread.sleep(300);
		assertNull(findPush("tokenBeforeLogin1"));

		// The stored token is uploaded once login completes, with no new onNewToken call.
		LoginBehindLicence.logIn(activity, "alice@demo.example", "alice-secret");
		assertNotNull(awaitPush("tokenBeforeLogin1"));

		// Once logged in, a new token is uploaded directly with the same device address.
		service.onNewToken("tokenWhileLoggedIn2");
		assertEquals("sip:1001m@demo.example", awaitPush("tokenWhileLoggedIn2").getString("device"));
	}

	private JSONObject awaitPush(String token) throws Exception {
		// Up to 100 checks 50 ms apart, about five seconds; null means the token never arrived.
		for (int i = 0; i < 100; i++) {
			JSONObject push = findPush(token);
			if (push != null) {
				return push;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private JSONObject findPush(String token) throws Exception {
		// Synchronized on the server object, so the read does not interleave with other code that
		// locks the same object.
		synchronized (server) {
			JSONArray pushes = server.table("push");
			for (int i = 0; i < pushes.length(); i++) {
				// optString keeps records without a device_token field from throwing.
				if (token.equals(pushes.getJSONObject(i).optString("device_token"))) {
					return pushes.getJSONObject(i);
				}
			}
		}
		return null;
	}
}
