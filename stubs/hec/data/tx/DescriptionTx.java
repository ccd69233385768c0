// Stand-in for the maker's DescriptionTx: the name of a time series,
// Location.Parameter.ParameterType.Interval.Duration.Version, which is also a row of the
// description catalog.
package hec.data.tx;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Duration;
import hec.data.Interval;
import hec.data.LocationID;
import hec.data.Parameter;
import hec.data.ParameterType;
import hec.data.Version;
import hec.data.meta.CatalogTemplate;
import hec.data.meta.CatalogTemplateProducer;

import java.util.List;
import java.util.Vector;

public class DescriptionTx implements CatalogTemplateProducer {

  /** The columns of the description catalog, one for each part of the name. */
  public static final String[] CATALOG_COLUMNS = {"LOCATION", "PARAMETER", "PARAMETER_TYPE", "INTERVAL", "DURATION", "VERSION"};

  private String[] parts;
  /** The version part, which may be changed through getVersion(). */
  private Version version;

  public DescriptionTx(String description) {
    parts = description == null ? new String[0] : description.trim().split("\\.", -1);
    boolean ok = parts.length == CATALOG_COLUMNS.length;
    for (int i = 0; ok && i < parts.length; i++) {
      ok = parts[i].length() > 0;
    }
    if (!ok) {
      throw new DataSetIllegalArgumentException("Not a time series name (Location.Parameter.Type.Interval.Duration.Version): " + description);
    }
    version = new Version(parts[5]);
  }

  public DescriptionTx(DescriptionTx desc) {
    this(desc.toString());
  }

  public DescriptionTx(LocationID location, Parameter parameter, ParameterType type, Interval interval,
      Duration duration, Version version) {
    this(location + "." + parameter + "." + type + "." + interval + "." + duration + "." + version);
  }

  public LocationID getLocationID() {
    return new LocationID(parts[0]);
  }

  public Parameter getParameter() {
    return new Parameter(parts[1]);
  }

  public ParameterType getParameterType() {
    return new ParameterType(parts[2]);
  }

  public Interval getInterval() {
    return new Interval(parts[3]);
  }

  public Duration getDuration() {
    return new Duration(parts[4]);
  }

  public Version getVersion() {
    return version;
  }

  String part(int i) {
    return i == 5 ? version.toString() : parts[i];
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
      row.addElement(part(i));
    }
    return row;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(parts[0]);
    for (int i = 1; i < parts.length; i++) {
      sb.append('.').append(part(i));
    }
    return sb.toString();
  }

  /** Names are the same in any case. */
  public boolean equals(Object o) {
    return o instanceof DescriptionTx && toString().equalsIgnoreCase(o.toString());
  }

  public int hashCode() {
    return toString().toUpperCase().hashCode();
  }
}
