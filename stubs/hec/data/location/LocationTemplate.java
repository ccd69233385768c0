// Stand-in for the maker's LocationTemplate: the catalog of locations (office, location).
package hec.data.location;

import hec.data.meta.CatalogTemplate;

public class LocationTemplate {

  public static CatalogTemplate getLocationCatalogTemplate() {
    return new CatalogTemplate("LOCATION", new String[] {"OFFICE_ID", "LOCATION"});
  }
}
