/*
 * Tests the debug popup on the dialer: typing the configured debug address key by key shows a
 * "Debug" list dialog whose items enable logs, send them or disable them. setUp logs in behind the
 * licence, starts the SIP service and main activity, and taps the contact_details_fab view before
 * any key is pressed. typeDebugAddress and pick carry each step; the test checks that the items
 * change with the debug state and that sending ends in a delivered upload of a file on disk.
 * tearDown turns debug logging off because the setting lives in the shared CoreSettings instance.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.settings.CoreSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.calls.LoginBehindLicence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 job 3: the debug log popups opened by typing the debug address on the dialer. */
@RunWith(RobolectricTestRunner.class)
public class LogPopupTest {
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// Clears any core left behind, so the login builds a new one.
		CoreManager.destroy();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginBehindLicence.logIn(login, "alice@demo.example", "alice-secret");
		Robolectric.setupService(LinphoneService.class);
		main = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
		main.findViewById(R.id.contact_details_fab).performClick();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		// Debug logging would otherwise stay on for later tests through the CoreSettings instance.
		CoreSettings.getInstance().setDebugEnabled(false);
		CoreManager.destroy();
	}

	@Test
	public void enableThenSendThenDisableLogs() throws Exception {
		AlertDialog popup = typeDebugAddress();
		assertEquals("Debug", shadowOf(popup).getTitle().toString());
		// Opening the popup also clears the typed address from the dialer field.
		assertEquals("", ((EditText) main.findViewById(R.id.address)).getText().toString());
		// With logs off, the first item is Enable logs.
		pick(popup, "Enable logs", 0);
		assertTrue(CoreSettings.getInstance().isDebugEnabled());

		List<String> delivered = new ArrayList<>();
		// Records the info string of each upload that reaches Delivered; the test reads it as a
		// file URI.
		CoreManager.getCore().addListener(new CoreListenerStub() {
			@Override
			public void onLogCollectionUploadStateChanged(Core lc, Core.LogCollectionUploadState state, String info) {
				if (state == Core.LogCollectionUploadState.Delivered) {
					delivered.add(info);
				}
			}
		});
		// With logs on, Send logs sits at position 1.
		pick(typeDebugAddress(), "Send logs", 1);
		ShadowLooper.idleMainLooper();
		// Exactly one upload is delivered, and its info parses to the path of an existing file.
		assertEquals(1, delivered.size());
		assertTrue(new File(Uri.parse(delivered.get(0)).getPath()).isFile());
		// Sending leaves debug logging on.
		assertTrue(CoreSettings.getInstance().isDebugEnabled());

		// With logging on, Disable logs takes the first position that Enable logs had.
		pick(typeDebugAddress(), "Disable logs", 0);
		assertFalse(CoreSettings.getInstance().isDebugEnabled());
		// no share sheet: the upload is all Send logs does
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Presses the dialpad keys of the debug address; the popup opens on the last one. */
	private AlertDialog typeDebugAddress() {
		// Each character of the address is matched to a dialpad key by its content description,
		// and the first match is clicked.
		for (char key : CoreSettings.getInstance().getDebugPopupAddress().toCharArray()) {
			ArrayList<View> found = new ArrayList<>();
			main.getWindow().getDecorView().findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			found.get(0).performClick();
		}
		// The last key press has opened the popup, so the latest dialog is the one to return.
		AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static void pick(AlertDialog popup, String item, int position) {
		ListView list = (ListView) shadowOf(popup).getView();
		// The item text is checked before the click, so a change in menu order fails here; the
		// click must also close the popup.
		assertEquals(item, list.getAdapter().getItem(position).toString());
		list.performItemClick(null, position, position);
		assertFalse(popup.isShowing());
	}
}
