// Stand-in for the maker's DataSetTx: the values of a time series, each with its time
// (milliseconds) and quality (the bits of QualityTx).  A value is valid when it is there: a
// number, not NaN (the DBI stand-in keeps a missing value as "NaN"), and not flagged missing.
// Its other quality is not judged, since raw values come unscreened (quality 0) and still are
// data received.  combine takes a quality as byte[4] (QualityTx) and keeps it packed into the
// int quality, byte 0 the highest.
package hec.data.tx;

import hec.data.AbstractDataSet;
import hec.data.Interval;
import hec.data.Units;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class DataSetTx extends AbstractDataSet {

  private DescriptionTx desc;
  private Units units;
  private long[] times;
  private double[] values;
  private int[] quality;

  /** A null quality gives each value the quality 0. */
  public DataSetTx(DescriptionTx desc, Units units, long[] times, double[] values, int[] quality) {
    this.desc = desc;
    this.units = units;
    this.times = times;
    this.values = values;
    this.quality = quality != null ? quality : new int[times.length];
  }

  /** A data set with no values yet. */
  public DataSetTx(DescriptionTx desc, Units units) {
    this(desc, units, new long[0], new double[0], null);
  }

  /**
   * Puts a value at its time, in time order, in place of a value already at that time (for one
   * value the replace rules 100 and 101 come to that; no value is protected here, so
   * overrideProtection changes nothing).  A null quality is 0.  A time off the top of the data
   * set's regular interval (in UTC) is refused with DataSetTxIntervalException.
   */
  public void combine(long time, double value, byte[] q, int rule, boolean overrideProtection)
      throws DataSetTxIntervalException {
    String interval = desc.getInterval().toString();
    if (Interval.getTimeAtTopOfIntervalOnOrBefore(time, interval, TimeZone.getTimeZone("UTC")) != time) {
      throw new DataSetTxIntervalException("Time " + new Date(time) + " is not at the top of the "
          + interval + " interval of " + desc);
    }
    int i = 0;
    while (i < times.length && times[i] < time) {
      i++;
    }
    if (i == times.length || times[i] != time) {
      long[] t = new long[times.length + 1];
      double[] v = new double[t.length];
      int[] qu = new int[t.length];
      System.arraycopy(times, 0, t, 0, i);
      System.arraycopy(times, i, t, i + 1, times.length - i);
      System.arraycopy(values, 0, v, 0, i);
      System.arraycopy(values, i, v, i + 1, times.length - i);
      System.arraycopy(quality, 0, qu, 0, i);
      System.arraycopy(quality, i, qu, i + 1, times.length - i);
      times = t;
      values = v;
      quality = qu;
      times[i] = time;
    }
    values[i] = value;
    quality[i] = 0;
    for (int b = 0; q != null && b < q.length; b++) {
      quality[i] = quality[i] << 8 | (q[b] & 0xff);
    }
  }

  public DescriptionTx getDescriptionTx() {
    return desc;
  }

  public long[] getTimes() {
    return times;
  }

  public double[] getValues() {
    return values;
  }

  public int[] getQuality() {
    return quality;
  }

  /** The index of the last valid value, -1 when there is none. */
  public int getIndexOfLatestValidValue() {
    for (int i = values.length - 1; i >= 0; i--) {
      if (!Double.isNaN(values[i]) && (quality[i] & QualityTx.MISSING) == 0) {
        return i;
      }
    }
    return -1;
  }

  /** Prints the number of values, how many are valid, and the least and greatest valid value. */
  public void tabulateStatistics() {
    int valid = 0;
    double min = Double.NaN;
    double max = Double.NaN;
    for (int i = 0; i < values.length; i++) {
      if (!Double.isNaN(values[i]) && (quality[i] & QualityTx.MISSING) == 0) {
        valid++;
        min = valid == 1 ? values[i] : Math.min(min, values[i]);
        max = valid == 1 ? values[i] : Math.max(max, values[i]);
      }
    }
    System.out.println(desc + ": " + values.length + " values, " + valid + " valid, minimum " + min + ", maximum " + max);
  }

  public int getNumberValuesQuestion() {
    return count(QualityTx.QUESTION);
  }

  public int getNumberValuesReject() {
    return count(QualityTx.REJECT);
  }

  public int getNumberValuesMissing() {
    return count(QualityTx.MISSING);
  }

  int count(int bit) {
    int n = 0;
    for (int i = 0; i < quality.length; i++) {
      if ((quality[i] & bit) != 0) {
        n++;
      }
    }
    return n;
  }

  /** Drops the missing values at the end. */
  public void trimTail() {
    int n = times.length;
    while (n > 0 && (quality[n - 1] & QualityTx.MISSING) != 0) {
      n--;
    }
    times = Arrays.copyOf(times, n);
    values = Arrays.copyOf(values, n);
    quality = Arrays.copyOf(quality, n);
  }

  /** Gives each value the quality 0 when the data set has no quality. */
  public void addEmptyQualityTx() {
    if (quality == null) {
      quality = new int[times.length];
    }
  }

  public String toString() {
    return desc + " (" + times.length + " values)";
  }
}
