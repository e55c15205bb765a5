/*
 * Handles Firebase pushes for the signed-in account, turning call, chat and SMS data payloads into
 * notifications or a call screen, and keeps the device's push token registered. onMessageReceived
 * stops when the logged_in preference is false, tags Crashlytics with the user, and then
 * dispatches on the data map. The chat and SMS paths share one flow: skip ids already in
 * processedMessageIds, record the id, ask the server whether the session is muted, resolve a
 * display name, and post through showChatNotification. onNewToken saves the token under
 * firebase_id and uploads it on a new thread.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.api.ApiManager;
import app.calls.AccountSession;
import app.calls.Contact;
import app.calls.LocalContact;
import app.calls.ServerContact;
import app.shared.IntHolder;
import app.helpers.LogHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.onecloud.onecloudmobile.R;

import data.json.JsonDeviceEntry;
import data.json.JsonException;
import data.json.JsonList;

import java.util.HashMap;
import java.util.Map;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Maps Message ids and the result of processing them.
    // We need to only post one notification for every push message.
    public static final Map<String, Boolean> processedMessageIds = new HashMap<>();

    /**
     * Set to true by startCallActivity before the call thread and the call screen are started.
     */
    public static boolean callStartedInBackground = false;

    /**
     * Acts only when the app is not in the foreground and RECORD_AUDIO is granted: it posts the
     * call notification and then starts the call screen. Otherwise it only logs the reason. If
     * both conditions fail, only the permission message is logged, because of the else-if.
     */
    private void handleIncomingCall(RemoteMessage msg) {

        LogHelper.warn("MyFirebaseMsgService", "handleIncomingCall start of method");

        // The caller number from the push, shown as the notification's From text. A missing key
        // yields 'From: null'.
        String calleeId = msg.getData().get("phonenumber");

        PackageManager pm = getPackageManager();
        String pkg = getPackageName();
        int perm = pm.checkPermission(Manifest.permission.RECORD_AUDIO, pkg);
        boolean canRecordAudio = (perm == PackageManager.PERMISSION_GRANTED);
        // If is a background call, we start the call activity directly.
        if (!LinphoneService.inForeground && canRecordAudio) {

            LogHelper.warn("MyFirebaseMsgService", "handleIncomingCall - Service reports in background" +
                    " - starting call activity");

            showIncomingCallNotification(calleeId);
            startCallActivity();

        } else {
            if (!canRecordAudio) {
                LogHelper.warn("MyFirebaseMsgService", "handleIncomingCall - canRecordAudio is false");

            } else if (LinphoneService.inForeground) {
                LogHelper.warn("MyFirebaseMsgService", "handleIncomingCall - LinphoneService.inForeground is true");
            }
        }
    }

    /**
     * The gates run in this order: local chat preference (true when unset), duplicate id, account
     * chat setting, then session mute. The id is recorded only after the first three pass, so a
     * message rejected because account chat is off is checked again if it is delivered again.
     */
    private void handleChatMessage(RemoteMessage msg) {
        SharedPreferences userPreferences = getSharedPreferences(
                getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        boolean localChatEnabled = userPreferences.getBoolean(getString(R.string.user_preferences_chat_enabled), true);

        String sessionId = msg.getData().get("session_id");

        if (!localChatEnabled) {
            LogHelper.debug("Firebase", "chat disabled, skipping notification");
            return;
        }

        String msgId = msg.getData().get("id");
        // HashMap accepts a null key. So the first message with no id field is recorded under
        // null, and later messages with no id are skipped.
        if (!processedMessageIds.containsKey(msgId)) {
            LogHelper.debug("Firebase", "MessageMap does not contain this ID. continuing.");
            if (!AccountSession.isChatEnabled()) {
                LogHelper.debug("Firebase", "User chat disabled, skipping notification");
                return;
            }
        } else {
            LogHelper.debug("Firebase", "MessageMap contains this ID. skipping.");
            return;
        }

        // Recorded before the mute lookup, so a muted message still counts as handled and a repeat
        // of it skips the network call.
        processedMessageIds.put(msgId, true);
        String fromNumber = msg.getData().get("from_uid");

        if (isSessionMuted(sessionId)) {
            return;
        }

        // Strip the domain part from the caller ID, if present.
        String trimmedFromNumber = fromNumber;
        // For example, a from_uid of '1001@domain' becomes '1001', which is used for the contact
        // lookup and the notification id.
        if (fromNumber.contains("@")) {
            trimmedFromNumber = fromNumber.substring(0, fromNumber.indexOf("@"));
        }

        // Falls back to the untrimmed sender. A server contact wins over a local one.
        String displayName = fromNumber;
        // Search our Contacts list.
        Contact contact = ServerContact.findById(trimmedFromNumber);
        if (null != contact) {
            displayName = contact.getFullName();
        } else {
            // check local contacts
            final Contact contactLocal = LocalContact.findContact(trimmedFromNumber);
            if (null != contactLocal) {
                displayName = (contactLocal.getFullName());
            }
        }

        String text = msg.getData().get("text");

        showChatNotification(displayName, text, trimmedFromNumber);
    }

    /**
     * Returns true for a null or empty session id, so such messages never produce a notification.
     * Otherwise it posts a messagesession read query and returns true only when the entry whose
     * session_id matches has muted equal to 'yes'. Any exception while fetching or parsing, a JSON
     * error, or no matching session all give false, so the notification is shown.
     */
    private boolean isSessionMuted(String sessionId) {
        if (null != sessionId && !sessionId.equals("")) {
            String messageSessionQuery = buildMessageSessionQuery();
            String result;
            JsonList sessions;

            try {
                IntHolder responseCode = new IntHolder(-1);
                result = ApiManager.postRequestWithTimeouts(AccountSession.instance.getApiBaseUrl(),
                        messageSessionQuery, responseCode, 12000, 40000, true);
                sessions = new JsonList(result);
            } catch (Exception e) {
                return false;
            }
            try {
                for (int i = 0; i < sessions.length(); i++) {
                    JsonDeviceEntry session = sessions.getObject(i);

                    Object respSessionId = session.get("session_id");
                    // String.valueOf lets numeric and text ids compare alike: a JSON number 42
                    // matches the push value '42'.
                    if (String.valueOf(respSessionId).equals(sessionId)) {
                        String muted = session.getString("muted");
                        LogHelper.debug("Message Session Muted", muted);
                        return muted.equals("yes");
                    }
                }
            } catch (JsonException e) {
                return false;
            }
            return false;
        }
        return true;
    }

    private static String buildMessageSessionQuery() {
        return "object=messagesession&action=read&format=json" +
                "&domain=" + AccountSession.getDomain() +
                "&user=" + AccountSession.getExtension();
    }

    /**
     * Example: AOR user '1001', AOR domain 'd', extension '1001', domain 'd' and token 't' give
     * 'device=sip:1001@d&user=1001&domain=d&device_token=t&network=firebase'. An empty result
     * makes MessagingTokenUploader skip the upload.
     */
    static String buildDeviceRegistrationParams(String pushToken) {
        // If either of these are blank, we aren't logged in.  Send an empty query.
        if (pushToken != null && !pushToken.equals("") &&
                AccountSession.instance != null &&
                !"".equals(AccountSession.instance.getAorUserName()) &&
                !"".equals(AccountSession.instance.getAorDomainName())) {

            final String aor = "sip:" + AccountSession.instance.getAorUserName() +
                    "@" + AccountSession.instance.getAorDomainName();

            return "device=" + aor + "&user=" + AccountSession.getExtension() +
                    "&domain=" + AccountSession.getDomain() + "&device_token=" +
                    pushToken + "&network=firebase";
        }

        // We aren't logged in. Send an empty query.
        return "";
    }


    /**
     * Tapping the notification opens LinphoneActivity as a fresh task, clearing any existing one.
     * It uses channel '0' at maximum priority with the default notification sound, and it
     * dismisses itself when tapped.
     */
    private void showIncomingCallNotification(String fromNumber) {

        Intent notificationIntent = new Intent(this, LinphoneActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Uri soundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "0");
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle("Incoming Call");
        builder.setContentText("From: " + fromNumber);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSound(soundUri);
        builder.setVibrate(new long[]{0, 500, 500, 500, 500, 1000, 500, 500, 500, 500, 500, 1000});
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);

        // Gets an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // A fixed ID lets a later incoming call update this notification instead of adding another.
        int NOTIFICATION_ID = 121;

        // Builds the notification and issues it.
        // Android 8+ drops a notification whose channel does not exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("0", "Incoming Call", NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    // Incoming message from Firebase Messaging.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogHelper.debug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        LogHelper.debug("MyFirebaseMsgService", remoteMessage.toString());

        // Get preferences
        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing logged_in key counts as logged in, so pushes are handled until the flag is
        // saved as false.
        boolean userLoggedIn = userPreferences.getBoolean("logged_in", true);

        LogHelper.debug("MyFirebaseMsgService", "logged_in" + ": " + userLoggedIn);

        if (!userLoggedIn) return;

        // Built as extension@domain@server, for example '1001@d@s'. Crashlytics receives it only
        // when the extension is non-empty.
        final String uId = AccountSession.getExtension() + "@" + AccountSession.getDomain() + "@"
                + AccountSession.getServerName();

        LogHelper.info("MyFirebaseService", "Crashlytics onMessageReceived uId=" + uId);
        boolean HAS_FIREBASE_CRASHLYTICS_ENABLED = true;
        if (HAS_FIREBASE_CRASHLYTICS_ENABLED && !AccountSession.getExtension().equals("")) {
            com.crashlytics.android.Crashlytics.setUserIdentifier(uId);
        }

        // Only data payloads are acted on. The checks are exclusive and ordered, so a payload with
        // alert 'call' and type 'chat' is handled only as a call, and any other payload is only
        // logged.
        if (remoteMessage.getData().size() > 0) {
            // Crashlytics
            com.crashlytics.android.Crashlytics.log(String.format("%s - %s - %s",
                    "onMessageReceived",
                    remoteMessage.getData().get("alert"),
                    String.valueOf(remoteMessage.getData())));

            LogHelper.debug("MyFirebaseMsgService", "Message data payload: " +
                    remoteMessage.getData());

            // If the message is a dialer push
            if (remoteMessage.getData().containsKey("alert")
                    && remoteMessage.getData().get("alert").equals("call")) {
                handleIncomingCall(remoteMessage);
            } else if (remoteMessage.getData().containsKey("type")
                    && remoteMessage.getData().get("type").equals("chat")) {
                handleChatMessage(remoteMessage);
            } else if (remoteMessage.getData().containsKey("type")
                    && remoteMessage.getData().get("type").equals("sms")) {
                handleSmsMessage(remoteMessage);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogHelper.debug("MyFirebaseMsgService", "Message Notification Body: " +
                    remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Same flow as handleChatMessage but without either chat-enabled check, and the sender comes
     * from from_num instead of from_uid.
     */
    private void handleSmsMessage(RemoteMessage msg) {
        String sessionId = msg.getData().get("session_id");

        String msgId = msg.getData().get("id");
        if (!processedMessageIds.containsKey(msgId)) {
            LogHelper.debug("Firebase", "MessageMap does not contain this ID. continuing.");
        } else {
            LogHelper.debug("Firebase", "MessageMap contains this ID. skipping.");
            return;
        }

        processedMessageIds.put(msgId, true);
        String fromNumber = msg.getData().get("from_num");

        if (isSessionMuted(sessionId)) {
            return;
        }

        // Strip the domain part from the caller ID, if present.
        String trimmedFromNumber = fromNumber;
        if (fromNumber.contains("@")) {
            trimmedFromNumber = fromNumber.substring(0, fromNumber.indexOf("@"));
        }

        String displayName = fromNumber;
        // Search our Contacts list.
        Contact contact = ServerContact.findById(trimmedFromNumber);
        if (null != contact) {
            displayName = contact.getFullName();
        } else {
            // check local contacts
            final Contact contactLocal = LocalContact.findContact(trimmedFromNumber);
            if (null != contactLocal) {
                displayName = (contactLocal.getFullName());
            }
        }

        String text = msg.getData().get("text");

        showChatNotification(displayName, text, trimmedFromNumber);
    }

    /**
     * The flag is set before CallStartRunnable starts on a new thread and before the call screen
     * launches. The screen wake lock then turns the display on for the incoming call.
     */
    private void startCallActivity() {
        LogHelper.warn("MyFirebaseMsgService", "SMA885 - startCallActivity()");

        String uId = AccountSession.getExtension() + "@" + AccountSession.getDomain() + "@"
                + AccountSession.getServerName();

        LogHelper.info("MyFirebaseService", "Crashlytics onBackgroundMode uId=" + uId);
        boolean HAS_FIREBASE_CRASHLYTICS_ENABLED = true;
        if (HAS_FIREBASE_CRASHLYTICS_ENABLED && !AccountSession.getExtension().equals("")) {
            com.crashlytics.android.Crashlytics.setUserIdentifier(uId);
        }

        callStartedInBackground = true;

        new Thread(new CallStartRunnable(this)).start();

        Intent callIntent = new Intent(this, LinphoneActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(callIntent);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Incoming Call:");

        // The timed acquire releases itself after 10 seconds, so no explicit release is needed.
        screenWakeLock.acquire(10000);
    }

    @Override
    public void onNewToken(String token) {
        // Get updated InstanceID token.

        LogHelper.debug("MyFirebaseMsgService", "Firebase Debug onNewToken called! Token: " + token);

        // Saved under firebase_id, the key that FirebaseTokenService.registerPushToken reads when
        // it registers again. The upload below uses the token directly, so it does not wait on
        // apply().
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                putString("firebase_id", token).apply();

        LogHelper.debug("MyFirebaseMsgService", "Refreshed token: " + token);

        uploadDeviceToken(token);
    }

    /**
     * Starts a new thread for each call, so the upload does not run on the caller's thread.
     */
    public void uploadDeviceToken(String refreshedToken) {
        new Thread(new MessagingTokenUploader(this, refreshedToken)).start();
    }

    private void showChatNotification(String title, String message, String phoneNumber) {
        // Create an Intent for the activity you want to start
        Intent resultIntent = new Intent(this, LinphoneActivity.class);
        resultIntent.putExtra("starting_screen", "chat_tab");
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // SINGLE_TOP with BROUGHT_TO_FRONT reuses a running LinphoneActivity, and the intent
        // carries starting_screen=chat_tab.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT means all chat notifications share one
        // PendingIntent, whose extras the latest notification replaces.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification;

        final String CHANNEL_ID = "1";

        notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        notification
                .setSmallIcon(R.drawable.notification_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setChannelId(CHANNEL_ID)
                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setGroup("notification_chat")
                .setPriority(Notification.PRIORITY_MAX);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the sender number when it parses as an int, so each numeric
        // sender has one notification that later messages replace. For example, '1001' gives 1001.
        // 'sales', or a number too large for int such as '12345678901', falls back to 1, so those
        // senders share that notification.
        int numericId = 1;
        try {
            numericId = Integer.parseInt(phoneNumber);
        } catch (Exception ignored) {
        }
        // Android 8+ needs the channel to exist before notify. Creating it again on later calls is
        // allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(numericId, notification.build());
    }
}
