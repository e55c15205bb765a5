package app.calls;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nsapi.NsApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the More screens: opens one from the More tab, and keeps the stand-in's tables a test changes.
 */
public final class MoreSteps {
	private static final Map<String, String> saved = new HashMap<>();

	private MoreSteps() {
	}

	/** Taps the More tab (the last one) and the entry at this index of its list. */
	public static void tapMore(int entry) {
		MainScreen.tapTab(app.tabs.TabsFragment.tabLayout.getTabCount() - 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until done (background tasks run on real threads), at most ~10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Remembers these tables of the stand-in (call in @Before). */
	public static void saveTables(String... objects) throws Exception {
		NsApiServer server = NsApiServer.start();
		synchronized (server) {
			saved.clear();
			for (String t : objects) {
				saved.put(t, server.table(t).toString());
			}
		}
	}

	/** Puts the remembered tables back (call in @After). */
	public static void restoreTables() throws Exception {
		NsApiServer server = NsApiServer.start();
		synchronized (server) {
			for (Map.Entry<String, String> t : saved.entrySet()) {
				JSONArray live = server.table(t.getKey());
				while (live.length() > 0) {
					live.remove(0);
				}
				JSONArray old = new JSONArray(t.getValue());
				for (int i = 0; i < old.length(); i++) {
					live.put(old.get(i));
				}
			}
		}
	}
}
