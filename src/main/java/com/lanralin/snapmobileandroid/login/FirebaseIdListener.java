/*
 * Receives the result of a Firebase instance-ID request. When the request succeeded, it saves the
 * token to the app's default shared preferences under "firebase_id" and logs the token.
 */
package com.lanralin.snapmobileandroid.login;

import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import org.linphone.core.tools.Log;

class FirebaseIdListener implements OnCompleteListener<InstanceIdResult> {
    final LoginActivity activity;

    FirebaseIdListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // On failure the exception is logged and nothing is written, so any token saved earlier
        // stays in place.
        if (!task.isSuccessful()) {
            Log.w("AssistantActivity", "getInstanceId failed", task.getException());
            return;
        }
        final String token = task.getResult().getToken();

        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putString("firebase_id", token).apply();
        Log.d("AssistantActivity", token);
    }
}
