/*
 * Opens the dialer from the floating button in setUp, then checks the keys, erase, long-press for
 * +, the call button, the calling-method popup and the matching-contacts list. Keys are found by
 * walking the dialpad for a DialpadButton whose large text equals the label. editAddressOnSelect
 * is cleared before the activity opens, so picking a number calls it unless a test ticks the edit
 * checkbox. tearDown clears loaded server contacts and destroys the core so each test starts
 * empty.
 */
package org.linphone.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;
import com.onecloud.onecloudmobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.call.CallOutgoingActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import app.calls.DrawableItem;
import app.calls.ServerContact;

import static app.calls.MainScreen.open;
import static app.calls.MainScreen.shownTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 job 5: the dialer from the floating button: keys, call button, calling method, matching contacts. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	/**
	 * The main activity; dialer holds its dialer fragment's root view, looked up after the click
	 * commits.
	 */
	private LinphoneActivity activity;
	private View dialer;

	@Before
	public void setUp() throws Exception {
		// Static, so it is set before open to apply to the fragment this test builds.
		DialerFragment.editAddressOnSelect = false;
		activity = open(null);
		activity.findViewById(R.id.contact_details_fab).performClick();
		ShadowLooper.idleMainLooper();
		// After idling, the container holds the dialer fragment, so its view can be cached for the
		// test.
		dialer = activity.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
	}

	@After
	public void tearDown() {
		ServerContact.serverContacts.clear();
		CoreManager.destroy();
	}

	@Test
	public void keysTypeTheNumber_callButtonCallsIt() throws Exception {
		assertEquals("Dialpad", shownTitle(activity));
		assertEquals(0, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
		press("1", "0", "0", "2");
		// A long press on 0 types + instead of 0, giving "1002+".
		key("0").performLongClick();
		assertEquals("1002+", address());
		dialer.findViewById(R.id.dialer_erase).performClick();
		assertEquals("1002", address());

		// The app call starts the outgoing screen with the number as an extra and leaves a core
		// call to user 1002.
		dialer.findViewById(R.id.dialer_call).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallOutgoingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("number"));
		assertEquals("1002", CoreManager.getCore().getCalls()[0].getRemoteAddress().getUsername());
	}

	@Test
	public void callTypeMenu_choiceShownStoredAndUsed() throws Exception {
		press("1", "0", "0", "3");
		ListPopupWindow menu = openCallTypeMenu();
		// Three methods, app, phone and ask; the choice is stored as its index under
		// "calltype.enable", with -1 read back when unset.
		assertEquals(3, menu.getListView().getAdapter().getCount());
		assertEquals("Call with OneCloud", ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
		menu.performItemClick(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Call with phone", callType());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("calltype.enable", -1));
		dialer.findViewById(R.id.dialer_call).performClick();
		// With phone chosen, the number goes to the system dialer as a tel: URI.
		Intent phone = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, phone.getAction());
		assertEquals("tel:1003", phone.getData().toString());

		openCallTypeMenu().performItemClick(2);
		ShadowLooper.idleMainLooper();
		assertEquals("Ask every time", callType());
		dialer.findViewById(R.id.dialer_call).performClick();
		// Ask shows a dialog with two choices instead of calling.
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

		openCallTypeMenu().performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("Call with OneCloud", callType());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("calltype.enable", -1));
	}

	@Test
	public void matchingContactOffersItsNumbers_pickCallsOrFillsField() throws Exception {
		// Server contacts load in the background; the loop waits up to 500 rounds of 20 ms, about
		// ten seconds, for three of them.
		for (int i = 0; i < 500 && ServerContact.serverContacts.size() < 3; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		press("1", "0", "0", "2");
		ListView list = dialer.findViewById(R.id.dialer_list);
		// The typed digits filter the list; "1002" leaves one contact.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob Brown", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		// Picking a contact shows its numbers in a dialog; with editing off, picking one calls it
		// at once.
		ListView numbers = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals("1002", ((DrawableItem) numbers.getAdapter().getItem(0)).getLabel());
		shadowOf(numbers).performItemClick(0);
		assertEquals("1002", CoreManager.getCore().getCalls()[0].getRemoteAddress().getUsername());

		// with "edit before calling" the number goes to the field and the dialpad shows for editing
		for (int i = 0; i < 4; i++) {
			// Four erases clear the four digits typed above.
			dialer.findViewById(R.id.dialer_erase).performClick();
		}
		((CheckBox) dialer.findViewById(R.id.dialer_edit_option)).performClick();
		// The toggle hides the dialpad; a picked number brings it back for editing.
		dialer.findViewById(R.id.dialer_toggle).performClick();
		assertEquals(View.GONE, dialer.findViewById(R.id.dialpad).getVisibility());
		// Key views are clicked directly, so typing works while the pad is hidden.
		press("2", "0", "1");
		assertEquals("Erin Evans", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		numbers = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		shadowOf(numbers).performItemClick(0);
		// With edit on, the number fills the field and no new call starts; the count stays at the
		// one earlier call.
		assertEquals("+15550201", address());
		assertEquals(View.VISIBLE, dialer.findViewById(R.id.dialpad).getVisibility());
		assertEquals(1, CoreManager.getCore().getCallsNb());
	}

	private ListPopupWindow openCallTypeMenu() {
		dialer.findViewById(R.id.dialer_call_type).performClick();
		ShadowLooper.idleMainLooper();
		// The latest ListPopupWindow is the one the click just opened.
		return ShadowListPopupWindow.getLatestListPopupWindow();
	}

	private String callType() {
		return ((TextView) dialer.findViewById(R.id.dialer_call_type_text)).getText().toString();
	}

	private String address() {
		return ((TextView) dialer.findViewById(R.id.address)).getText().toString();
	}

	private void press(String... labels) {
		for (String label : labels) {
			key(label).performClick();
		}
	}

	private View key(String label) {
		ViewGroup pad = dialer.findViewById(R.id.dialpad);
		return find(pad, label);
	}

	/**
	 * Searches depth first: a DialpadButton matches only by its large text and its children are
	 * not searched, while other groups are searched child by child and the first match is
	 * returned; null if nothing matches.
	 */
	private static View find(View view, String label) {
		if (view instanceof DialpadButton) {
			TextView text = view.findViewById(R.id.dialpad_button_text_large);
			return text != null && label.contentEquals(text.getText()) ? view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
