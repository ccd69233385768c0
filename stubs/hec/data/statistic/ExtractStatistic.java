// Stand-in for the maker's ExtractStatistic: what the DBI did for one extract, how many values
// it wrote to the DSS file and the series' description in the database.
package hec.data.statistic;

import java.io.Serializable;

public class ExtractStatistic implements Serializable {

  private Extract extract;
  private String oracleDescription = null;
  private int valuesWritten = 0;

  public ExtractStatistic(Extract extract) {
    this.extract = extract;
  }

  public Extract getExtract() {
    return extract;
  }

  /** The description of the series in the database; null when the database has none. */
  public String getOracleDescription() {
    return oracleDescription;
  }

  public void setOracleDescription(String desc) {
    oracleDescription = desc;
  }

  public void setValuesWritten(int n) {
    valuesWritten = n;
  }

  public boolean dataWritten() {
    return valuesWritten > 0;
  }

  public String toString() {
    return extract.getParameter() + " -> " + extract.getDssPathname() + ": " + valuesWritten + " values written" +
        (oracleDescription == null ? " (not in the database)" : "");
  }
}
