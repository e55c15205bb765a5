package app.calls;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.calls.history.CallHistoryFragment;
import nsapi.NsApiServer;

/** Test helper: call records on the API stand-in, and waiting for the call history loads. */
public final class HistorySteps {
	private static String seeded;

	private HistorySteps() {
	}

	/** Empties the stand-in's cdr2 records (restoreCdr2 puts the seeded ones back). */
	public static void emptyCdr2() throws Exception {
		JSONArray cdr = NsApiServer.start().table("cdr2");
		if (seeded == null) {
			seeded = cdr.toString();
		}
		while (cdr.length() > 0) {
			cdr.remove(0);
		}
	}

	public static void restoreCdr2() throws Exception {
		emptyCdr2();
		JSONArray seed = new JSONArray(seeded);
		for (int i = 0; i < seed.length(); i++) {
			NsApiServer.start().table("cdr2").put(seed.get(i));
		}
	}

	/** Adds a cdr2 record of alice's: epoch seconds, type ("0" out, "1" in, "2" missed), number, name, seconds. */
	public static void cdr2(long time, String type, String number, String name, int duration) throws Exception {
		NsApiServer.start().table("cdr2").put(new JSONObject().put("domain", "demo.example").put("user", "1001")
				.put("time_start", String.valueOf(time)).put("type", type).put("number", number).put("name", name)
				.put("duration", String.valueOf(duration)));
	}

	/**
	 * Waits until the call history loads have stopped (each may start the next, also loads an earlier test left
	 * running): the AsyncTasks queued so far have run and their results have been handed on.
	 */
	public static void settle() throws Exception {
		Object last;
		do {
			last = CallHistoryFragment.loadTask;
			FutureTask<Void> mark = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(mark);
			mark.get(20, TimeUnit.SECONDS);
			ShadowLooper.idleMainLooper();
		} while (last != CallHistoryFragment.loadTask);
	}
}
