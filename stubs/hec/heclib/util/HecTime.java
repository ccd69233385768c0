// Stand-in for the maker's HecTime: a date and time, undefined until it is set.  Its date and
// clock (year() ... minute(), the "date,time" text it reads and writes) are read in UTC: a
// HecTime(Date, offset) keeps the clock time at that many minutes from UTC.  add and subtract
// count in the time increment set: 1 minutes, 2 hours (the default), 3 days.
package hec.heclib.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HecTime {

  static final long[] INCREMENTS = {0, 60000L, 3600000L, 86400000L};
  static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  private long millis = Long.MIN_VALUE;
  private int increment = 2;

  public HecTime() {
  }

  public HecTime(HecTime time) {
    millis = time.millis;
    increment = time.increment;
  }

  /** The time of "ddMMMyyyy,HHmm" (any case; the time also HH:mm; none is 0000); undefined when it is not one. */
  public HecTime(String dateAndTime) {
    int i = dateAndTime.indexOf(',');
    SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy", Locale.US);
    format.setLenient(false);
    format.setTimeZone(UTC);
    String date = (i < 0 ? dateAndTime : dateAndTime.substring(0, i)).trim();
    ParsePosition pos = new ParsePosition(0);
    Date day = format.parse(date, pos);
    if (day != null && pos.getIndex() == date.length()) {
      millis = day.getTime();
      setTime(i < 0 ? "0000" : dateAndTime.substring(i + 1));
    }
  }

  /** The date's clock time at offsetMinutes from UTC. */
  public HecTime(Date date, int offsetMinutes) {
    millis = date.getTime() + offsetMinutes * 60000L;
  }

  public boolean isDefined() {
    return millis != Long.MIN_VALUE;
  }

  /** The time in milliseconds from 1970 UTC; Long.MIN_VALUE when undefined. */
  public long getTimeInMillis() {
    return millis;
  }

  public void setTimeInMillis(long millis) {
    this.millis = millis;
  }

  /** Sets the clock time ("HHmm" or "HH:mm") of the day; undefined when it is not one. */
  public void setTime(String time) {
    time = time.trim().replace(":", "");
    if (!isDefined() || !time.matches("\\d{4}") || Integer.parseInt(time.substring(2)) > 59
        || Integer.parseInt(time) > 2400) {
      millis = Long.MIN_VALUE;
      return;
    }
    millis = millis - Math.floorMod(millis, INCREMENTS[3])
        + Integer.parseInt(time.substring(0, 2)) * INCREMENTS[2] + Integer.parseInt(time.substring(2)) * INCREMENTS[1];
  }

  public void setTimeIncrement(int type) {
    increment = type;
  }

  public void add(int count) {
    millis += count * INCREMENTS[increment];
  }

  public void subtract(int count) {
    millis -= count * INCREMENTS[increment];
  }

  public boolean greaterThan(HecTime time) {
    return millis > time.millis;
  }

  int field(int field) {
    Calendar c = Calendar.getInstance(UTC, Locale.US);
    c.setTimeInMillis(millis);
    return c.get(field);
  }

  public int year() {
    return field(Calendar.YEAR);
  }

  public int month() {
    return field(Calendar.MONTH) + 1;
  }

  public int day() {
    return field(Calendar.DAY_OF_MONTH);
  }

  public int hour() {
    return field(Calendar.HOUR_OF_DAY);
  }

  public int minute() {
    return field(Calendar.MINUTE);
  }

  /** The date and time as "ddMMMyyyy, HH:mm" (the style 4 asked for here). */
  public String dateAndTime(int style) {
    SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy, HH:mm", Locale.US);
    format.setTimeZone(UTC);
    return format.format(new Date(millis));
  }

  public String toString() {
    return isDefined() ? dateAndTime(4) : "undefined";
  }
}
