// Stand-in for the maker's TimeSeriesContainer: a time series handed between windows, by its full
// name (Location.Parameter.Type.Interval.Duration.Version) and, once retrieved, its values, each
// at its time (milliseconds from 1970 UTC).
package hec.io;

public class TimeSeriesContainer extends DataContainer {

  public long[] times;
  public double[] values;

  public TimeSeriesContainer() {
  }
}
