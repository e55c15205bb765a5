/*
 * Tests the call path of MyFirebaseMessagingService while the app is in the background. A call
 * push should post a notification with id 121 on channel "0", start the main activity, hold a wake
 * lock and later start the SIP service. It must do nothing when RECORD_AUDIO is not granted, when
 * the SIP service reports being in the foreground, or after logout. The static foreground flag and
 * the session are reset around each test, and recordAudio edits the package's requested
 * permissions to grant or refuse the microphone.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.Map;

import app.calls.AccountSession;
import app.calls.LoginBehindLicence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16 job 2: a push for an incoming call while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushIncomingCallTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		// Every test starts from a session with no login and an app in the background.
		AccountSession.instance = new AccountSession();
		LinphoneService.inForeground = false;
	}

	@After
	public void tearDown() {
		// A test sets this static flag to true, so it is reset for the tests that follow.
		LinphoneService.inForeground = false;
		CoreManager.destroy();
	}

	@Test
	public void callPushNotifiesStartsAppAndWakesScreen() throws Exception {
		recordAudio(true);
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

		service.onMessageReceived(callPush());

		// Call notifications use the fixed id 121 and channel "0".
		Notification n = shadowOf(notifications).getNotification(121);
		assertEquals("0", n.getChannelId());
		assertNotNull(notifications.getNotificationChannel("0"));
		assertEquals("Incoming Call", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("From: 5551234", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The service starts the main activity itself instead of relying on a tap on the
		// notification.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LinphoneActivity.class.getName(), started.getComponent().getClassName());
		// The latest wake lock is still held, and the static flag records that this call began
		// from a push in the background.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(MyFirebaseMessagingService.callStartedInBackground);
		// CallStartRunnable: the service that holds the SIP core is started to take the call
		Intent sipService = null;
		// The SIP service is started a little later, so the started services are polled up to 100
		// times, 20 ms apart.
		for (int i = 0; i < 100 && sipService == null; i++) {
			sipService = shadowOf(app).getNextStartedService();
			Thread.sleep(20);
		}
		assertEquals(LinphoneService.class.getName(), sipService.getComponent().getClassName());
	}

	@Test
	public void callPushIgnoredWithoutRecordAudioOrInForeground() {
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// Refused after the service is set up, so the permission is checked for each message and
		// not only at startup.
		recordAudio(false);
		service.onMessageReceived(callPush());
		assertNull(shadowOf(notifications).getNotification(121));
		assertNull(shadowOf(app).getNextStartedActivity());

		recordAudio(true);
		// With the permission back, an app in the foreground still suppresses the call push.
		LinphoneService.inForeground = true;
		service.onMessageReceived(callPush());
		assertNull(shadowOf(notifications).getNotification(121));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callPushIgnoredAfterLogout() throws Exception {
		recordAudio(true);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginBehindLicence.logIn(activity, "alice@demo.example", "alice-secret");
		// Logs in and then out, so the session no longer holds an account when the push arrives.
		AccountSession.instance.logout(activity, false);
		ShadowLooper.idleMainLooper();
		// Empties the queue of started activities left by login and logout, so the final check
		// sees only what the push would start.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the login screen's own starts
		}
		// Set again right before the push, so only the logout can explain why it is ignored.
		LinphoneService.inForeground = false;

		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(callPush());

		assertNull(shadowOf(notifications).getNotification(121));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * RECORD_AUDIO as the package manager reports it for the app (what the service checks). Robolectric counts every
	 * permission the manifest asks for as granted to the app itself, so a refused one is taken out of the list.
	 */
	private void recordAudio(boolean granted) {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// A slot holding RECORD_AUDIO, or a null left by an earlier refusal, becomes the
		// permission or null. For example, a refusal turns the entry into null, and a later grant
		// finds that null and restores it.
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			if (Manifest.permission.RECORD_AUDIO.equals(info.requestedPermissions[i]) || info.requestedPermissions[i] == null) {
				info.requestedPermissions[i] = granted ? Manifest.permission.RECORD_AUDIO : null;
			}
		}
	}

	private static RemoteMessage callPush() {
		// A call push carries only the alert type and the caller's number, which the notification
		// text shows as "From: 5551234".
		Map<String, String> data = new HashMap<>();
		data.put("alert", "call");
		data.put("phonenumber", "5551234");
		return new RemoteMessage("push-host", data, null);
	}
}
