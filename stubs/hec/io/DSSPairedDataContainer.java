// Stand-in for the maker's DSSPairedDataContainer: a paired-data record as read, its x ordinates,
// its curves (a doubleArrayContainer of y values each), their units, types and labels.
package hec.io;

import hec.heclib.util.doubleArrayContainer;

import java.util.Vector;

public class DSSPairedDataContainer {

  public DSSIdentifier dssId;
  public doubleArrayContainer xdata = null;
  public Vector ydata = null;
  public int numberRead = 0;
  public String xtype = null;
  public String ytype = null;
  public String xunits = null;
  public String yunits = null;
  public String[] labels = null;

  public DSSPairedDataContainer(DSSIdentifier dssId) {
    this.dssId = dssId;
  }
}
