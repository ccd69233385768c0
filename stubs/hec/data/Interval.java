// Stand-in for the maker's Interval: the time-series intervals by name and length in minutes
// (0: irregular), and the times at their tops.
package hec.data;

import java.io.Serializable;
import java.util.TimeZone;

public class Interval implements Serializable {

  static final String[] NAMES = {"1Minute", "2Minutes", "3Minutes", "4Minutes", "5Minutes",
      "6Minutes", "10Minutes", "12Minutes", "15Minutes", "20Minutes", "30Minutes", "1Hour",
      "2Hours", "3Hours", "4Hours", "6Hours", "8Hours", "12Hours", "1Day", "1Week"};
  static final int[] MINUTES = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60, 120, 180, 240, 360,
      480, 720, 1440, 10080};

  private String name;
  private int minutes;

  /** An interval by its name, or "0" for irregular. */
  public Interval(String name) {
    minutes = minutesOf(name);
    if (minutes < 0) {
      throw new DataSetIllegalArgumentException("Unknown interval: " + name);
    }
    this.name = minutes == 0 ? "0" : NAMES[indexOf(minutes)];
  }

  /** An interval by its length in minutes, 0 for irregular. */
  public Interval(int minutes) {
    if (minutes != 0 && indexOf(minutes) < 0) {
      throw new DataSetIllegalArgumentException("No interval of " + minutes + " minutes");
    }
    this.minutes = minutes;
    name = minutes == 0 ? "0" : NAMES[indexOf(minutes)];
  }

  /** The names of the regular intervals, shortest first. */
  public static String[] getAvailableIntervals() {
    return (String[])NAMES.clone();
  }

  public String toString() {
    return name;
  }

  /** The first top of the named interval at or after time (ms), in the time zone. */
  public static long getTimeAtTopOfIntervalOnOrAfter(long time, String intervalName, TimeZone tz) {
    long top = getTimeAtTopOfIntervalOnOrBefore(time, intervalName, tz);
    return top == time ? top : top + minutesOf(intervalName) * 60000L;
  }

  /** The last top of the named interval at or before time (ms), in the time zone. */
  public static long getTimeAtTopOfIntervalOnOrBefore(long time, String intervalName, TimeZone tz) {
    long length = minutesOf(intervalName) * 60000L;
    if (length <= 0) {
      return time;
    }
    long local = time + tz.getOffset(time);
    return time - (((local % length) + length) % length);
  }

  static int minutesOf(String name) {
    if ("0".equals(name)) {
      return 0;
    }
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(name)) {
        return MINUTES[i];
      }
    }
    return -1;
  }

  static int indexOf(int minutes) {
    for (int i = 0; i < MINUTES.length; i++) {
      if (MINUTES[i] == minutes) {
        return i;
      }
    }
    return -1;
  }
}
