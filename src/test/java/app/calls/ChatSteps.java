package app.calls;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onecloud.onecloudmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.calls.history.ContactsFragment;
import nsapi.NsApiServer;

import static org.junit.Assert.assertTrue;

/**
 * Test helper for the chat screens: waits for background loads, cuts a refresher's sleep short, and keeps the
 * API stand-in's chat data as seeded between tests.
 */
public final class ChatSteps {
	private static final String[] TABLES = {"messagesession", "message"};
	private static final Map<String, String> saved = new HashMap<>();

	private ChatSteps() {
	}

	/** The main screen once its server contacts are in, so that the lists opened next are named after them. */
	public static LinphoneActivity openWithContacts() throws Exception {
		// a load an earlier test left running never finishes (its looper is gone) and would hold off the contacts
		ContactsFragment.loadTask = null;
		LinphoneActivity a = MainScreen.open(null);
		waitFor(() -> ServerContact.serverContacts.size() == 4);
		return a;
	}

	/** The main screen on the Chat & SMS tab, its rows named after the contacts loaded first. */
	public static LinphoneActivity openChatTab() throws Exception {
		LinphoneActivity a = openWithContacts();
		MainScreen.tapTab(2);
		RecyclerView list = a.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() >= 2 && ((TextView) list.getChildAt(list.getChildCount() - 1)
				.findViewById(R.id.chat_and_sms_contact_name)).getText().toString().equals("Dave Diaz"));
		return a;
	}

	/** Idles the main looper until done (background tasks run on real threads), at most ~10 s. */
	public static void waitFor(Check done) throws Exception {
		for (int i = 0; i < 500 && !done.ok(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.ok());
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Wakes this refresher, as when its interval has passed, until done: a wake while its previous load still
	 * runs only skips a round.
	 */
	public static void wakeUntil(Class<? extends Runnable> refresher, Check done) throws Exception {
		waitFor(() -> {
			wake(refresher);
			return done.ok();
		});
	}

	/** Wakes the threads sleeping in this refresher's loop. */
	private static void wake(Class<? extends Runnable> refresher) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(refresher.getName())) {
					t.interrupt();
					break;
				}
			}
		}
	}

	/** A time beside the seed's, moved on as the API stand-in moved the seed's times, so that it keeps its age. */
	public static String seedTime(String time) throws Exception {
		return NsApiServer.start().moved(time);
	}

	/** Adds a record to the stand-in, as another party would. */
	public static void addRecord(String object, JSONObject record) throws Exception {
		NsApiServer server = NsApiServer.start();
		synchronized (server) {
			server.table(object).put(record);
		}
	}

	/** The stand-in's session, message and other records of an object matching a field, as JSON text. */
	public static String records(String object, String field, String value) throws Exception {
		NsApiServer server = NsApiServer.start();
		JSONArray out = new JSONArray();
		synchronized (server) {
			JSONArray table = server.table(object);
			for (int i = 0; i < table.length(); i++) {
				if (value.equals(table.getJSONObject(i).optString(field))) {
					out.put(table.getJSONObject(i));
				}
			}
		}
		return out.toString();
	}

	/** Remembers the stand-in's sessions and messages (call in @Before). */
	public static void saveChatData() throws Exception {
		NsApiServer server = NsApiServer.start();
		synchronized (server) {
			for (String t : TABLES) {
				saved.put(t, server.table(t).toString());
			}
		}
	}

	/** Puts the remembered sessions and messages back (call in @After). */
	public static void restoreChatData() throws Exception {
		NsApiServer server = NsApiServer.start();
		synchronized (server) {
			for (String t : TABLES) {
				JSONArray live = server.table(t);
				while (live.length() > 0) {
					live.remove(0);
				}
				JSONArray old = new JSONArray(saved.get(t));
				for (int i = 0; i < old.length(); i++) {
					live.put(old.get(i));
				}
			}
		}
	}
}
