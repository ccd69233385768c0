// Stand-in for the maker's DataSetTx: the values of a time series, each with its time
// (milliseconds) and quality.  A value is valid when it is there: a number, not NaN, which marks
// a missing value (the DBI stand-in keeps it as "NaN").  Its quality is not judged, since raw
// values come unscreened (quality 0) and still are data received.
package hec.data.tx;

import hec.data.AbstractDataSet;
import hec.data.Units;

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
      if (!Double.isNaN(values[i])) {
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
      if (!Double.isNaN(values[i])) {
        valid++;
        min = valid == 1 ? values[i] : Math.min(min, values[i]);
        max = valid == 1 ? values[i] : Math.max(max, values[i]);
      }
    }
    System.out.println(desc + ": " + values.length + " values, " + valid + " valid, minimum " + min + ", maximum " + max);
  }

  public String toString() {
    return desc + " (" + times.length + " values)";
  }
}
