// Stand-in for the maker's DescriptionTx: the name of a time series,
// Location.Parameter.ParameterType.Interval.Duration.Version, which is also a row of the
// description catalog.
package hec.data.tx;

import hec.data.DataSetIllegalArgumentException;
import hec.data.meta.CatalogTemplate;
import hec.data.meta.CatalogTemplateProducer;

import java.util.List;
import java.util.Vector;

public class DescriptionTx implements CatalogTemplateProducer {

  /** The columns of the description catalog, one for each part of the name. */
  public static final String[] CATALOG_COLUMNS = {"LOCATION", "PARAMETER", "PARAMETER_TYPE", "INTERVAL", "DURATION", "VERSION"};

  private String[] parts;

  public DescriptionTx(String description) {
    parts = description == null ? new String[0] : description.trim().split("\\.", -1);
    boolean ok = parts.length == CATALOG_COLUMNS.length;
    for (int i = 0; ok && i < parts.length; i++) {
      ok = parts[i].length() > 0;
    }
    if (!ok) {
      throw new DataSetIllegalArgumentException("Not a time series name (Location.Parameter.Type.Interval.Duration.Version): " + description);
    }
  }

  public static CatalogTemplate getDescriptionTxCatalogTemplate() {
    return new CatalogTemplate("DESCRIPTION", CATALOG_COLUMNS);
  }

  public CatalogTemplate getCatalogTemplate() {
    return getDescriptionTxCatalogTemplate();
  }

  public List convertToList() {
    Vector row = new Vector();
    for (int i = 0; i < parts.length; i++) {
      row.addElement(parts[i]);
    }
    return row;
  }

  public String toString() {
    return String.join(".", parts);
  }

  /** Names are the same in any case. */
  public boolean equals(Object o) {
    return o instanceof DescriptionTx && toString().equalsIgnoreCase(o.toString());
  }

  public int hashCode() {
    return toString().toUpperCase().hashCode();
  }
}
