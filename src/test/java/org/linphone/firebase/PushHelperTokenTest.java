/*
 * Starts LinphoneService under Robolectric and checks that the Firebase instance-id token lands in
 * the default shared preferences under "firebase_id". Idling the main looper lets the token
 * callback run before the store is read, and the service is destroyed at the end.
 */
package org.linphone.firebase;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Issue 16 job 1: the token the service asks for at start lands in the one store the uploads read ("firebase_id"). */
@RunWith(RobolectricTestRunner.class)
public class PushHelperTokenTest {

	@Test
	public void serviceStartStoresInstanceIdTokenForUpload() {
		ServiceController<LinphoneService> service = Robolectric.buildService(LinphoneService.class).create();
		ShadowLooper.idleMainLooper();

		String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("firebase_id", "");
		// An empty default here means the key was never written.
		assertFalse(stored.isEmpty());
		// The stored value must equal the token instance-id returns, not merely be set.
		assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), stored);
		service.destroy();
	}
}
