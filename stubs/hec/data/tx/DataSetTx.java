// Stand-in for the maker's DataSetTx: the values of a time series, each with its time
// (milliseconds) and quality.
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

  public String toString() {
    return desc + " (" + times.length + " values)";
  }
}
