// Stand-in for the maker's TSLocationSet: the time-series locations (TsNodes) of a map.
package hec.dssmapgui.model;

import java.util.Vector;

public class TSLocationSet {

  private Vector nodes;

  public TSLocationSet(Vector nodes) {
    this.nodes = nodes;
  }

  public Vector getNodeVector() {
    return nodes;
  }
}
