// Stand-in for the maker's Extract: one entry of a DSS extract list, a time series of the
// database (its description) to be written, in a time window, to a DSS pathname.  As a list
// line it reads "tsId[=dssPath][;Type=type][;Units=units]"; without a DSS pathname it is written
// to //LOCATION/PARAMETER//INTERVAL/VERSION/.
package hec.data.statistic;

import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

public class Extract implements Serializable {

  private DataSetTxTemplate template;
  private String dssPath;
  private String type;
  private String units;
  private TimeZone tz;

  /** dssPath, type and units may be null. */
  public Extract(DescriptionTx desc, String dssPath, String type, String units) {
    template = new DataSetTxTemplate(desc, Long.MIN_VALUE, Long.MIN_VALUE, null);
    this.dssPath = dssPath;
    this.type = type;
    this.units = units;
  }

  public Extract(Extract extract) {
    this(extract.template.getDescriptionTx(), extract.dssPath, extract.type, extract.units);
    setTimeWindow(extract.template.getStartTime(), extract.template.getEndTime(), extract.tz);
  }

  public void setTimeWindow(long start, long end, TimeZone tz) {
    template = new DataSetTxTemplate(template.getDescriptionTx(), start, end, null);
    this.tz = tz;
  }

  /** The series and its time window. */
  public DataSetTxTemplate getConstructTemplate() {
    return template;
  }

  /** The series' description, as the list names it. */
  public String getParameter() {
    return template.getDescriptionTx().toString();
  }

  public String getDssPathname() {
    if (dssPath != null) {
      return dssPath;
    }
    List parts = template.getDescriptionTx().convertToList();
    return ("//" + parts.get(0) + "/" + parts.get(1) + "//" + parts.get(3) + "/" + parts.get(5) + "/").toUpperCase();
  }

  /** The DSS data type, INST-VAL when the list gives none. */
  public String getType() {
    return type != null ? type : "INST-VAL";
  }

  /** The units, "" when the list gives none. */
  public String getUnits() {
    return units != null ? units : "";
  }

  /** The list line. */
  public String toString() {
    return getParameter() + (dssPath != null ? "=" + dssPath : "") + (type != null ? ";Type=" + type : "") +
        (units != null ? ";Units=" + units : "");
  }
}
