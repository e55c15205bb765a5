/*
 * Tests that feed chat and SMS pushes straight into MyFirebaseMessagingService and check the
 * notifications it posts. Each test clears the handled-message ids and the static contact list,
 * logs in behind the licence, and adds one contact so a sender's extension can resolve to a name.
 * The tests look notifications up by an id taken from the sender: 1002 for a chat from extension
 * 1002, 15550101 for an SMS from +15550101. The push helper fills the data map the service reads.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.calls.AccountSession;
import app.calls.LoginBehindLicence;
import app.calls.ServerContact;
import app.tabs.TabsFragment;
import nsapi.NsApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16 job 3: chat and SMS pushes become notifications that open the Chat tab. */
@RunWith(RobolectricTestRunner.class)
public class PushChatTest {
	private Application app;
	private NotificationManager notifications;
	private MyFirebaseMessagingService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		// Message ids the service has handled are kept statically; clearing them lets every test
		// reuse ids without them counting as duplicates.
		MyFirebaseMessagingService.processedMessageIds.clear();
		ServerContact.serverContacts.clear();
		// Logs in without the licence lookup, so the service has a session for user 1001.
		LoginBehindLicence.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice@demo.example", "alice-secret");
		// Bob as the contacts list holds him once loaded
		ServerContact.serverContacts.add(new ServerContact("Bob", "Brown", "", "1002", "", "open", "1002", "bob@demo.example",
				"", "ext", false, null, ""));
		// The service is set up after the login and the contact, so both are in place for every
		// message it receives.
		service = Robolectric.setupService(MyFirebaseMessagingService.class);
	}

	@After
	public void tearDown() {
		// Clears the static list again so no later test class finds this contact.
		ServerContact.serverContacts.clear();
		CoreManager.destroy();
	}

	@Test
	public void chatPushNotifiesWithContactNameAndOpensChatTab() throws Exception {
		// A chat push whose sender is extension 1002's SIP address.
		service.onMessageReceived(push("chat", "m1", "s1", "from_uid", "1002@demo.example", "See you at 3"));

		Notification n = shadowOf(notifications).getNotification(1002);
		// Chat notifications use channel "1", which exists once the first one has been posted.
		assertEquals("1", n.getChannelId());
		assertNotNull(notifications.getNotificationChannel("1"));
		// The title is the contact's first and last name found in the list, not the raw address.
		assertEquals("Bob Brown", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("See you at 3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping opens the main activity with a starting-screen extra, and that activity then
		// selects the page at index 2.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LinphoneActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("chat_tab", tap.getStringExtra("starting_screen"));
		Robolectric.buildActivity(LinphoneActivity.class, tap).setup();
		assertEquals(2, TabsFragment.viewPager.getCurrentItem());
	}

	@Test
	public void chatPushNotifiedOncePerMessageId() throws Exception {
		service.onMessageReceived(push("chat", "m2", "s1", "from_uid", "1002@demo.example", "first"));
		service.onMessageReceived(push("chat", "m2", "s1", "from_uid", "1002@demo.example", "again"));

		// The second push with the same id is dropped instead of updating the notification, so the
		// first text stays.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("first", shadowOf(notifications).getNotification(1002).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void chatPushSkippedWhenSessionMutedOrChatOff_smsStillShown() throws Exception {
		// a muted session whose id the server sends as a number
		NsApiServer.start().table("messagesession").put(new JSONObject().put("session_id", 77).put("user", "1001")
				.put("domain", "demo.example").put("remote", "1003@demo.example").put("muted", "yes"));
		// The push sends the session id as the string "77", and it still matches the muted record
		// stored with the number 77, so nothing is posted.
		service.onMessageReceived(push("chat", "m3", "77", "from_uid", "1003@demo.example", "muted"));
		assertEquals(0, shadowOf(notifications).size());

		// Turning the chat-enabled preference off blocks chat pushes even for a session that is
		// not muted.
		app.getSharedPreferences(app.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.user_preferences_chat_enabled), false).commit();
		service.onMessageReceived(push("chat", "m4", "s1", "from_uid", "1002@demo.example", "chat is off"));
		assertNull(shadowOf(notifications).getNotification(1002));

		// SMS pushes ignore the chat preference; the title is the raw number and the channel is
		// shared with chat.
		service.onMessageReceived(push("sms", "m5", "s2", "from_num", "+15550101", "Thanks!"));
		Notification sms = shadowOf(notifications).getNotification(15550101);
		assertEquals("+15550101", sms.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("1", sms.getChannelId());
	}

	/**
	 * Builds the data map the service reads; fromKey is from_uid for chat and from_num for SMS.
	 */
	private static RemoteMessage push(String type, String id, String sessionId, String fromKey, String from, String text) {
		Map<String, String> data = new HashMap<>();
		data.put("type", type);
		data.put("id", id);
		data.put("session_id", sessionId);
		data.put(fromKey, from);
		data.put("text", text);
		return new RemoteMessage("push-host", data, null);
	}
}
