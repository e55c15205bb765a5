package com.lanralin.snapmobileandroid.login;

import android.preference.PreferenceManager;

import org.linphone.core.tools.Log;

class FirebaseIdListener implements c.d.a.a.e.c_2<com.google.firebase.iid.a_2> {
    final LoginActivity activity;

    FirebaseIdListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void a(c.d.a.a.e.h<com.google.firebase.iid.a_2> task) {
        if (!task.e()) {
            Log.w("AssistantActivity", "getInstanceId failed", task.a());
            return;
        }
        final String string = task.b().a();

        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putString("firebase_id", string).apply();
        Log.d("AssistantActivity", string);
    }
}
