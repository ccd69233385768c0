// Stand-in for the maker's HecMath: the object that scripts compute with, made from a data set's
// container; here it holds the container (a time series) and gives it back.
package hec.hecmath;

import hec.io.DataContainer;
import hec.io.TimeSeriesContainer;

public class HecMath {

  private DataContainer data;

  HecMath(DataContainer data) {
    this.data = data;
  }

  /** The HecMath of a time series container; an Exception for any other data. */
  public static HecMath createInstance(DataContainer data) throws Exception {
    if (!(data instanceof TimeSeriesContainer) || ((TimeSeriesContainer)data).values == null) {
      throw new Exception("HecMath: no time series values in " + (data == null ? null : data.fullName));
    }
    return new HecMath(data);
  }

  public DataContainer getData() {
    return data;
  }
}
