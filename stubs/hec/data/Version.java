// Stand-in for the maker's Version: the version part of a time-series name.
package hec.data;

import java.io.Serializable;

public class Version implements Serializable {

  private String id;

  public Version(String id) {
    setVersion(id);
  }

  public void setVersion(String id) {
    if (id == null || id.length() == 0 || id.indexOf('.') >= 0) {
      throw new DataSetIllegalArgumentException("Not a version: " + id);
    }
    this.id = id;
  }

  public String toString() {
    return id;
  }
}
