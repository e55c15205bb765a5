package org.linphone.firebase;

import c.d.a.a.e.c_2;
import c.d.a.a.e.h;

import org.linphone.core.tools.Log;
import org.linphone.settings.CoreSettings;

/**
 * A successful (or failed) listener that receives and stores the token.
 */
class TokenResultListener implements c_2<com.google.firebase.iid.a_2> {
    final FirebasePushHelper pushHelper;

    TokenResultListener(FirebasePushHelper pushHelper) {
        this.pushHelper = pushHelper;
    }

    @Override
    public void a(h<com.google.firebase.iid.a_2> task) {
        // If task.e() is false, the error from task.a() is logged and the stored push token is
        // left unchanged.
        if (!task.e()) {
            Log.e("[Push Notification] firebase getInstanceId failed: " + task.a());
            return;
        }

        String token = task.b().a();
        Log.i("[Push Notification] firebase token is: " + token);

        // A successful result overwrites any push token saved before.
        CoreSettings.getInstance().setPushToken(token);
    }
}
