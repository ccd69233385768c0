// Stand-in for the maker's DataSetIllegalArgumentException: a data set name or value that does
// not parse.
package hec.data;

public class DataSetIllegalArgumentException extends IllegalArgumentException {

  public DataSetIllegalArgumentException(String message) {
    super(message);
  }
}
