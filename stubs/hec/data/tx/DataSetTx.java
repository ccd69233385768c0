// Stand-in for the maker's DataSetTx: the values of a time series, each with its time
// (milliseconds) and quality.
package hec.data.tx;

import hec.data.AbstractDataSet;
import hec.data.Units;

import java.util.Arrays;

public class DataSetTx extends AbstractDataSet {

  /** Quality bits of a value: missing, questioned, rejected. */
  static final int MISSING = 0x4;
  static final int QUESTION = 0x8;
  static final int REJECT = 0x10;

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

  public int getNumberValuesQuestion() {
    return count(QUESTION);
  }

  public int getNumberValuesReject() {
    return count(REJECT);
  }

  public int getNumberValuesMissing() {
    return count(MISSING);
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
    while (n > 0 && (quality[n - 1] & MISSING) != 0) {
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
