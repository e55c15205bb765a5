/*
 * Dialog button listener that opens the system Wi-Fi settings screen from the LoginActivity using
 * the android.settings.WIFI_SETTINGS intent action.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    WifiSettingsListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }
}
