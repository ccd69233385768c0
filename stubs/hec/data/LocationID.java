// Stand-in for the maker's LocationID: the location part of a time-series name.
package hec.data;

public class LocationID {

  private String id;

  public LocationID(String id) {
    if (id == null || id.length() == 0 || id.indexOf('.') >= 0) {
      throw new DataSetIllegalArgumentException("Not a location: " + id);
    }
    this.id = id;
  }

  public String toString() {
    return id;
  }
}
