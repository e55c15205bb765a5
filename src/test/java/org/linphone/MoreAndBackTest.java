/*
 * Drives the main activity through the tab bar's More menu and the Back key. MainScreen.open
 * builds the activity, tapTab selects a tab by index and shownTitle reads the toolbar title. Each
 * test idles the main looper after a click so fragment transactions commit before the container,
 * title, spinner and floating button are checked. Tab 4 shows a dialog, not a page, and Back from
 * a More screen or a floating-button screen returns to the tabs on the page that was left.
 */
package org.linphone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import com.onecloud.onecloudmobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.obderex.AboutFragment;
import app.obderex.EditUserProfileFragment;
import app.obderex.GreetingsFragment;
import app.obderex.ObdeRexFragment;
import app.obderex.PreferencesFragment;
import app.tabs.TabsFragment;
import org.linphone.fragments.DialerFragment;

import static app.calls.MainScreen.open;
import static app.calls.MainScreen.shownTitle;
import static app.calls.MainScreen.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 jobs 3-4: the More tab opens the More screens; Back pops them off to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndBackTest {

	@After
	public void tearDown() {
		// Destroys the shared core so the next test's open does not reuse one built here.
		CoreManager.destroy();
	}

	@Test
	public void moreEntriesOpenTheirScreens() throws Exception {
		LinphoneActivity a = open(null);
		Class<?>[] screens = {GreetingsFragment.class, ObdeRexFragment.class, EditUserProfileFragment.class,
				PreferencesFragment.class, AboutFragment.class};
		String[] titles = {"Greetings", "Answering Rules", "My Profile", "Settings", "About"};
		// The More dialog is reopened on each pass because picking an item closes it; item i is
		// paired with screens[i] and titles[i].
		for (int i = 0; i < screens.length; i++) {
			tapTab(4);
			AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
			ListAdapter items = more.getListView().getAdapter();
			// Six items: the five screens checked here plus a sixth, read after the loop as "Log
			// out".
			assertEquals(6, items.getCount());
			assertEquals(titles[i], items.getItem(i));
			shadowOf(more).clickOnItem(i);
			ShadowLooper.idleMainLooper();

			assertFalse(more.isShowing());
			assertTrue(screens[i].isInstance(a.getSupportFragmentManager().findFragmentById(R.id.containerView)));
			assertEquals(titles[i], shownTitle(a));
			assertEquals(View.GONE, a.findViewById(R.id.nav_spinner).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.contact_details_fab).getVisibility());
			// Back pops the screen so the next pass starts from the tabs again.
			a.onBackPressed();
			ShadowLooper.idleMainLooper();
		}
		// The dialog from the last pass is still the latest one, so its sixth entry can be read
		// after the loop.
		assertEquals("Log out", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(5));
	}

	@Test
	public void backShowsThePageLeft_withItsToolbarAndButton() throws Exception {
		LinphoneActivity a = open(null);
		// Pages 0 to 3 are the swipeable tab pages; index 4 is More.
		for (int page = 0; page <= 3; page++) {
			tapTab(page);
			String title = shownTitle(a);
			View fab = a.findViewById(R.id.contact_details_fab);
			// the page's button opens its screen over the tabs: the dialer, or new chat on the chat page
			fab.performClick();
			ShadowLooper.idleMainLooper();
			// Recorded so the second click below can be checked to open the same kind of screen
			// again.
			Class<?> over = a.getSupportFragmentManager().findFragmentById(R.id.containerView).getClass();
			assertEquals(View.GONE, fab.getVisibility());
			a.onBackPressed();
			ShadowLooper.idleMainLooper();

			// After Back the pager and the chat flag must match the page left; only page 2 counts
			// as the chat page, and only there is the spinner hidden.
			assertEquals(page, TabsFragment.viewPager.getCurrentItem());
			assertEquals(page == 2, TabsFragment.chatTabActive);
			assertEquals(title, shownTitle(a));
			assertEquals(page == 2 ? View.GONE : View.VISIBLE, a.findViewById(R.id.nav_spinner).getVisibility());
			fab.performClick();
			ShadowLooper.idleMainLooper();
			// A second click after the round trip must still open the same screen, so the button's
			// handler survives Back.
			assertEquals(over, a.getSupportFragmentManager().findFragmentById(R.id.containerView).getClass());
			a.onBackPressed();
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void backPopsScreensToTheTabs_thenLeaves() throws Exception {
		LinphoneActivity a = open(null);
		// Page 2, then More: the pager stays on 2 because More only shows a menu.
		tapTab(2);
		tapTab(4);
		// Item 0 of the More menu is the first screen in its list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		a.onBackPressed();
		ShadowLooper.idleMainLooper();

		// the tabs again, on the chat page left (More opens a menu, not a page); then contacts, with its menu and the dialer button
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TabsFragment);
		// A back-stack count of zero shows the screen was popped off rather than the tabs being
		// pushed on top of it.
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(2, TabsFragment.viewPager.getCurrentItem());
		assertTrue(TabsFragment.chatTabActive);
		tapTab(0);
		// The contacts page shows no title; the spinner is visible in its place.
		assertNull(shownTitle(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_spinner).getVisibility());
		assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_bar_search).isVisible());
		a.findViewById(R.id.contact_details_fab).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof DialerFragment);
		// The dialer leaves the toolbar menu empty, unlike the contacts page with its search item.
		assertEquals(0, ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().size());

		// the dialer's own back arrow, then Back on the tabs leaves the app
		a.findViewById(R.id.dialer_back).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TabsFragment);
		assertFalse(a.isFinishing());
		// With nothing left to pop, Back finishes the activity; no idling is needed because finish
		// marks the activity at once.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
