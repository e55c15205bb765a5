package org.linphone.firebase;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Asks Firebase for this install's push token; TokenResultListener stores it in the core settings.
 */
public class FirebasePushHelper {
	public void init() {
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenResultListener(this));
	}
}
