package app.calls;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.tabs.TabsFragment;

/**
 * Test helper: the main screen as Android opens it after alice logged in behind the licence, and taps on it.
 */
public final class MainScreen {

	private MainScreen() {
	}

	/** Logs alice in, starts the service and opens the launcher activity with this intent (null: as the launcher). */
	public static LinphoneActivity open(Intent intent) throws Exception {
		// static lists and loads of an earlier test in this JVM go, as on log out
		AccountSession.clearLibraryState();
		AccountSession.restartServices();
		LoginBehindLicence.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice@demo.example", "alice-secret");
		// the screen an earlier test opened is paused (its process would have ended), reading the core the login made:
		// its fragments' refresh loops wait instead of reloading, and taking over the static loads of, this test's lists
		if (running != null) {
			running.pause();
		}
		Robolectric.setupService(LinphoneService.class);
		shown = Robolectric.buildActivity(LinphoneActivity.class, intent).setup();
		running = shown;
		ShadowLooper.idleMainLooper();
		return shown.get();
	}

	private static ActivityController<LinphoneActivity> shown;
	/** The activity open() opened last, closed or not, until the next open() pauses it. */
	private static ActivityController<LinphoneActivity> running;

	/**
	 * Takes the activity open() opened off the screen (its window goes, no app code runs), so its views stop laying
	 * out, and paging their lists, in later tests.
	 */
	public static void close() {
		if (shown != null) {
			View decor = shown.get().getWindow().getDecorView();
			WindowManager windows = shown.get().getWindowManager();
			shown = null;
			if (decor.isAttachedToWindow()) {
				windows.removeViewImmediate(decor);
			}
		}
	}

	/** Taps the tab at this index of the tab strip. */
	public static void tapTab(int index) {
		((ViewGroup) TabsFragment.tabLayout.getChildAt(0)).getChildAt(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The toolbar title the user sees, or null while the toolbar shows no title. */
	public static String shownTitle(LinphoneActivity activity) {
		ActionBar bar = activity.getActionBar();
		return (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) == 0 ? null : String.valueOf(bar.getTitle());
	}
}
