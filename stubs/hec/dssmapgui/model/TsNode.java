// Stand-in for the maker's TsNode: a location of the map with the data sets shown there.
package hec.dssmapgui.model;

import java.util.Vector;

public class TsNode {

  private String name;
  private Vector dataNames;

  /** dataNames: the TsDataSetNames of the location. */
  public TsNode(String name, Vector dataNames) {
    this.name = name;
    this.dataNames = dataNames;
  }

  public String getName() {
    return name;
  }

  public Vector getActiveDataNameList() {
    return dataNames;
  }

  public String toString() {
    return name;
  }
}
