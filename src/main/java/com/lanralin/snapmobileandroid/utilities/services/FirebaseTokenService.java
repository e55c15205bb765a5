package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.calls.AccountSession;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseTokenService extends FirebaseInstanceIdService {

    /**
     * Returns "" unless there is a push token and both the AOR user and domain are non-empty.
     * Otherwise it builds device, user, domain, token and network=firebase.
     */
    static String buildRegistrationParams(String pushToken) {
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

    public static void registerPushToken(Context context) {
        // Read the saved firebase ID from our preferences
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A token that was never saved reads as "". The uploader then builds an empty query and
        // sends nothing.
        final String firebasePushToken = preferences.getString("firebase_id", "");

        // The upload runs on a separate thread because it makes a network call.
        new Thread(new IidTokenUploader(firebasePushToken)).start();
    }
}
