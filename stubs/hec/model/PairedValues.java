// Stand-in for the maker's PairedValues: a curve of (x, y) pairs, interpolated linearly between
// them.
package hec.model;

import hec.io.DSSIdentifier;

import java.util.List;
import java.util.Vector;

public class PairedValues {

  private DSSIdentifier dssId = null;
  private Vector pairs = new Vector();

  public void setDssIdentifer(DSSIdentifier dssId) {
    this.dssId = dssId;
  }

  public void addPair(double x, double y) {
    pairs.addElement(new double[] {x, y});
  }

  /** Checks the curve; its faults as messages, none when it has two pairs or more, x increasing. */
  public List init() {
    Vector messages = new Vector();
    String curve = dssId == null ? "Curve" : "Curve " + dssId.getFileName() + ":" + dssId.getDSSPath();
    if (pairs.size() < 2) {
      messages.addElement(curve + " has fewer than two pairs");
    }
    for (int i = 1; i < pairs.size(); i++) {
      if (((double[])pairs.elementAt(i))[0] <= ((double[])pairs.elementAt(i - 1))[0]) {
        messages.addElement(curve + ": x does not increase at pair " + (i + 1));
      }
    }
    return messages;
  }

  /** y at x, linear between the pairs around it; Double.NEGATIVE_INFINITY off the curve. */
  public double interpolateValue(double x) {
    for (int i = 1; i < pairs.size(); i++) {
      double[] a = (double[])pairs.elementAt(i - 1);
      double[] b = (double[])pairs.elementAt(i);
      if (x >= a[0] && x <= b[0]) {
        return x == a[0] ? a[1] : a[1] + (x - a[0]) * (b[1] - a[1]) / (b[0] - a[0]);
      }
    }
    return Double.NEGATIVE_INFINITY;
  }
}
