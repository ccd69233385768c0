// Stand-in for the maker's TsDataSetName: the name of a data set shown at a map location, a
// database (Oracle) time-series name or another source's.
package hec.dssmapgui.client;

public class TsDataSetName {

  private String name;
  private boolean fromOracle;

  public TsDataSetName(String name, boolean fromOracle) {
    this.name = name;
    this.fromOracle = fromOracle;
  }

  public boolean fromOracle() {
    return fromOracle;
  }

  /** The database name, Location.Parameter.Type.Interval.Duration.Version; null when not from the database. */
  public String oracleName() {
    return fromOracle ? name : null;
  }

  public String toString() {
    return name;
  }
}
