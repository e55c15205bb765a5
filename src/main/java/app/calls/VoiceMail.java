/*
 * Holds one voicemail's fields and, when constructed, adds itself to VoicemailFragment's saved or
 * new list, so creating an instance is enough to list it. formatDate turns the server timestamp
 * into a long local display string. compareTo orders messages newest first.
 */
package app.calls;

import app.calls.history.VoicemailFragment;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Defines the metadata for a voicemail message.
 */
public class VoiceMail implements Comparable<VoiceMail> {

  public String name;
  public String timestamp;
  public String duration;
  public String link;
  public String index;
  public String number;
  public String text;

  public VoiceMail(String name, String timestamp, String duration, String link, String number,
                   String text, String folder, String index, boolean prepend) {
    super();

    this.name = name;
    this.timestamp = timestamp;
    this.duration = duration;
    this.index = index;
    this.number = number;
    this.text = text;
    // Removing amp; turns HTML-escaped &amp; separators into a plain &.
    this.link = link.replace("amp;", "");

    // Only the exact folder vmail/save goes to savedItems; any other folder goes to newItems, at
    // the front when prepend is true.
    if (folder.contentEquals("vmail/save")) {
      if (prepend) {
        VoicemailFragment.savedItems.add(0, this);
      } else {
        VoicemailFragment.savedItems.add(this);
      }
    } else {
      if (prepend) {
        VoicemailFragment.newItems.add(0, this);
      } else {
        VoicemailFragment.newItems.add(this);
      }
    }
  }

  public String formatDate() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
        Locale.getDefault());
    Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    Calendar.getInstance().getTimeZone();
    String ianaLocalTimeZone = TimeZone.getDefault().getID();

    try {
      // If parsing fails the calendar keeps the current time, so the current moment is formatted
      // instead.
      utcCal.setTime(dateFormat.parse(this.timestamp));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // The parsed time is shifted by the zone's raw offset, and also by its DST offset when the
    // shifted time falls in daylight time.
    long time = utcCal.getTime().getTime() + TimeZone
        .getTimeZone(ianaLocalTimeZone).getRawOffset();

    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(ianaLocalTimeZone));

    cal.setTimeInMillis(time);

    if (TimeZone.getTimeZone(ianaLocalTimeZone).inDaylightTime(cal.getTime())) {
      time = time + cal.get(Calendar.DST_OFFSET);
    }

    Date date = new Date(time);

    try {
      // The output uses full weekday and month names and a 12-hour clock with an AM/PM marker.
      dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' hh:mm aaa");
      return dateFormat.format(date);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public String getText() {
    if (this.text != null) {
      return this.text;
    } else {
      return "";
    }
  }

  /**
   * @return Voice sort order.
   */
  @Override
  public int compareTo(VoiceMail vm) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
        Locale.getDefault());

    int result = 0;

    try {
      // The argument is compared with this one, which reverses the natural order so newer messages
      // sort first; an unparsable timestamp makes the pair compare equal.
      result = (dateFormat.parse(vm.timestamp).compareTo(dateFormat.parse(this.timestamp)));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return result;
  }
}
