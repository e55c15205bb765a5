// Stand-in for the Linphone SDK logger org.linphone.core.tools.Log.
package org.linphone.core.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes to android.util.Log (tag "Linphone") and, while debug mode is on (Factory.setDebugMode), keeps the
 * lines in memory as the log collection.
 */
public final class Log {
	private static final String TAG = "Linphone";
	private static final int MAX_COLLECTED = 5000;
	private static final List<String> collected = new ArrayList<>();
	private static volatile boolean debugEnabled = false;
	private static volatile String tag = TAG;

	private Log() {
	}

	/** Debug mode: d() lines are written and every line is collected. */
	public static void setDebug(boolean enabled, String newTag) {
		debugEnabled = enabled;
		if (newTag != null && !newTag.isEmpty()) {
			tag = newTag;
		}
		if (!enabled) {
			synchronized (collected) {
				collected.clear();
			}
		}
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/** The lines collected since debug mode was turned on. */
	public static List<String> getCollectedLines() {
		synchronized (collected) {
			return new ArrayList<>(collected);
		}
	}

	public static void d(Object... objects) {
		if (debugEnabled) {
			write(android.util.Log.DEBUG, "D", objects);
		}
	}

	public static void i(Object... objects) {
		write(android.util.Log.INFO, "I", objects);
	}

	public static void w(Object... objects) {
		write(android.util.Log.WARN, "W", objects);
	}

	public static void e(Object... objects) {
		write(android.util.Log.ERROR, "E", objects);
	}

	private static void write(int priority, String level, Object... objects) {
		StringBuilder sb = new StringBuilder();
		if (objects != null) {
			for (Object o : objects) {
				if (o instanceof Throwable) {
					StringWriter sw = new StringWriter();
					((Throwable) o).printStackTrace(new PrintWriter(sw));
					sb.append(sw);
				} else {
					sb.append(o);
				}
			}
		}
		String line = sb.toString();
		android.util.Log.println(priority, tag, line);
		if (debugEnabled) {
			synchronized (collected) {
				if (collected.size() >= MAX_COLLECTED) {
					collected.remove(0);
				}
				collected.add(System.currentTimeMillis() + " " + level + " " + line);
			}
		}
	}
}
