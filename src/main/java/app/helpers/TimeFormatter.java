package app.helpers;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Relative times for the lists (calls, voicemail, chat).
 */
public class TimeFormatter {

    /**
     * serverTime is "yyyy-MM-dd HH:mm:ss" in UTC, as the server sends it. Less than a minute ago
     * (or a clock ahead of this one) gives "Just now", later ones the relative span in minutes,
     * hours, "Yesterday", days or the date. Text that is no such time, such as the "Just now" of
     * a message still being sent, is returned as it is.
     */
    public static String timeAgo(String serverTime) {
        if (serverTime == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        Date time;
        try {
            time = format.parse(serverTime);
        } catch (ParseException e) {
            return serverTime;
        }
        long now = System.currentTimeMillis();
        if (now - time.getTime() < DateUtils.MINUTE_IN_MILLIS) {
            return "Just now";
        }
        return DateUtils.getRelativeTimeSpanString(time.getTime(), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
