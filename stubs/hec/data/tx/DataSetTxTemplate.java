// Stand-in for the maker's DataSetTxTemplate: asks for the values of a time series in a time
// window (milliseconds, both ends included).
package hec.data.tx;

import hec.data.AbstractDataSet;
import hec.data.Units;

public class DataSetTxTemplate extends AbstractDataSet {

  private DescriptionTx desc;
  private long startTime;
  private long endTime;
  private Units units;

  public DataSetTxTemplate(DescriptionTx desc, long startTime, long endTime, Units units) {
    this.desc = desc;
    this.startTime = startTime;
    this.endTime = endTime;
    this.units = units;
  }

  /** Asks for the series in a window set later. */
  public DataSetTxTemplate(DescriptionTx desc) throws DataSetTxIllegalArgumentException {
    this(desc, Long.MIN_VALUE, Long.MIN_VALUE, null);
    if (desc == null) {
      throw new DataSetTxIllegalArgumentException("No time series name");
    }
  }

  public DescriptionTx getDescriptionTx() {
    return desc;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public Units getUnits() {
    return units;
  }

  public String toString() {
    return desc.toString();
  }
}
