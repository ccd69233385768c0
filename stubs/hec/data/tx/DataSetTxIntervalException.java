// Stand-in for the maker's DataSetTxIntervalException: a value whose time is off the regular
// interval of its data set.
package hec.data.tx;

public class DataSetTxIntervalException extends Exception {

  public DataSetTxIntervalException(String message) {
    super(message);
  }
}
