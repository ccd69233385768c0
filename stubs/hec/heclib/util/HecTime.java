// Stand-in for the maker's HecTime: a date and time, undefined until it is set.
package hec.heclib.util;

public class HecTime {

  private long millis = Long.MIN_VALUE;

  public HecTime() {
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
}
