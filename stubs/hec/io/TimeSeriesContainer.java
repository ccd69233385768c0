// Stand-in for the maker's TimeSeriesContainer: a time series handed between windows, here by its
// full name (Location.Parameter.Type.Interval.Duration.Version).
package hec.io;

import java.io.Serializable;

public class TimeSeriesContainer implements Serializable {

  public String fullName;

  public TimeSeriesContainer() {
  }
}
