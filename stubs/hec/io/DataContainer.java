// Stand-in for the maker's DataContainer: the data of a data set handed between programs, named
// by its full name.
package hec.io;

import java.io.Serializable;

public class DataContainer implements Serializable {

  public String fullName;
}
