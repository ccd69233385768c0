// Stand-in for the maker's TimeInterval: a length of time as a count of a unit named by its first
// two letters: se(conds), mi(nutes), hr or ho(urs), dy or da(ys), wk or we(eks).
package rma.util;

public class TimeInterval {

  static final String[] TYPES = {"se", "mi", "hr", "ho", "dy", "da", "wk", "we"};
  static final long[] MILLIS = {1000L, 60000L, 3600000L, 3600000L, 86400000L, 86400000L, 604800000L, 604800000L};

  private String type = null;
  private long unit = 0;
  private int length = 0;

  public TimeInterval() {
  }

  public TimeInterval(String type, int length) throws Exception {
    setIntervalType(type);
    setLength(length);
  }

  public void setIntervalType(String type) throws Exception {
    for (int i = 0; type != null && type.length() >= 2 && i < TYPES.length; i++) {
      if (type.substring(0, 2).equalsIgnoreCase(TYPES[i])) {
        this.type = type;
        unit = MILLIS[i];
        return;
      }
    }
    throw new Exception("Unknown time interval type: " + type);
  }

  public void setLength(int length) {
    this.length = length;
  }

  /** The length in milliseconds. */
  public long getInterval() {
    return unit * length;
  }

  /** The first multiple of the interval (counted from 1970 UTC) after the time; the time itself when the interval is empty. */
  public long getNextInterval(long time) {
    long length = getInterval();
    if (length <= 0) {
      return time;
    }
    return time - ((time % length) + length) % length + length;
  }

  public String toString() {
    return length + " " + type;
  }
}
