/*
 * Checks TimeFormatter.timeAgo on UTC "yyyy-MM-dd HH:mm:ss" timestamps built from the current
 * clock, and its handling of text that is not a time and of null.
 */
package app.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

	private static String serverTime(long offsetMillis) {
		// Locale.US keeps ASCII digits, and UTC matches how the server stamps times. A positive
		// offset gives a future time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	@Test
	public void underAMinuteAgoOrAheadIsJustNow() {
		assertEquals("Just now", TimeFormatter.timeAgo(serverTime(-30 * 1000L)));
		// A time an hour ahead also gives "Just now", so future times are not shown as a span.
		assertEquals("Just now", TimeFormatter.timeAgo(serverTime(3600 * 1000L)));
	}

	@Test
	public void olderTimesGiveTheRelativeSpan() {
		// 5 min 5 s ago rounds down to minutes. The extra 5 s keeps the span above 5 minutes while
		// the test runs.
		assertEquals("5 minutes ago", TimeFormatter.timeAgo(serverTime(-5 * 60 * 1000L - 5000)));
	}

	@Test
	public void textThatIsNoTimeStaysAsItIs() {
		assertEquals("Just now", TimeFormatter.timeAgo("Just now"));
	}

	@Test
	public void nullGivesEmpty() {
		assertEquals("", TimeFormatter.timeAgo(null));
	}
}
