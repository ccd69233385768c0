// Stand-in for the maker's HecTimeSeries: a time-series record (type TS) of the DSS stand-in file
// described in HecDataManager.
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.util.Util;

public class HecTimeSeries extends HecDataManager {

  /**
   * Gives the units and type of the record at the current pathname (null when it has none);
   * start and end are left as they are, this HecTime holding no time.
   */
  public void getTSRecordInfo(HecTime start, HecTime end, stringContainer units, stringContainer type) {
    String[] rec = getRecord(pathname);
    String head = rec == null ? null : rec[1].split("\n", 2)[0];
    units.string = Util.getKeyWordValue(head, "units");
    type.string = Util.getKeyWordValue(head, "type");
  }
}
