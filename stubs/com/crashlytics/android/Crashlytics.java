// Stand-in for Fabric Crashlytics: the crash service can't be reached here; the user id and log lines are kept in memory and logged.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final List<String> logLines = new ArrayList<>();
    private static String userIdentifier;

    private Crashlytics() {
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user " + identifier);
    }

    public static synchronized void log(String message) {
        logLines.add(message);
        Log.i(TAG, message);
    }
}
