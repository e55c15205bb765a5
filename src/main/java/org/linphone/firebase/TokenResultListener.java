package org.linphone.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import org.linphone.core.tools.Log;
import org.linphone.settings.CoreSettings;

/**
 * A successful (or failed) listener that receives and stores the token.
 */
class TokenResultListener implements OnCompleteListener<InstanceIdResult> {
    final FirebasePushHelper pushHelper;

    TokenResultListener(FirebasePushHelper pushHelper) {
        this.pushHelper = pushHelper;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // If the task failed, its exception is logged and the stored push token is
        // left unchanged.
        if (!task.isSuccessful()) {
            Log.e("[Push Notification] firebase getInstanceId failed: " + task.getException());
            return;
        }

        String token = task.getResult().getToken();
        Log.i("[Push Notification] firebase token is: " + token);

        // A successful result overwrites any push token saved before.
        CoreSettings.getInstance().setPushToken(token);
    }
}
