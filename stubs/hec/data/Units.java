// Stand-in for the maker's Units: the units a data set is asked in or given in.
package hec.data;

import java.io.Serializable;

public class Units implements Serializable {

  public Units() {
  }
}
