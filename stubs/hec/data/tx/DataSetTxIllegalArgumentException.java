// Stand-in for the maker's DataSetTxIllegalArgumentException: a data set cannot be made of what
// it was given.
package hec.data.tx;

public class DataSetTxIllegalArgumentException extends Exception {

  public DataSetTxIllegalArgumentException(String message) {
    super(message);
  }
}
