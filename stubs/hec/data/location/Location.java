// Stand-in for the maker's Location: a location of an office's database.
package hec.data.location;

import java.io.Serializable;

public class Location implements Serializable {

  private String officeId;
  private String locationId;

  public Location(String officeId, String locationId) {
    this.officeId = officeId;
    this.locationId = locationId;
  }

  /** The location with its office. */
  public String toStringBig() {
    return locationId + " (office " + officeId + ")";
  }
}
