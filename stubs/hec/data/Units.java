// Stand-in for the maker's Units: the units a data set is asked in or given in, and the table
// of units below, each with the kind of quantity it measures (units of one kind convert).
package hec.data;

import java.io.Serializable;

public class Units implements Serializable {

  static final String[] NAMES = {"F", "in", "mg/l", "deg", "mph", "volt", "ac-ft", "m3", "cfs", "cms",
      "%"};
  static final String[] KINDS = {"temperature", "length", "concentration", "angle", "speed", "voltage",
      "volume", "volume", "flow", "flow", "percent"};

  /** The units' name, "" for no units. */
  private String name = "";

  public Units() {
  }

  /** Units by name, in the table's spelling when it has them; null gives no units, as Units(). */
  public Units(String units) {
    name = getBestMatch(units);
  }

  /** The table's spelling of units (any case), else units as given; never null. */
  public static String getBestMatch(String units) {
    int i = indexOf(units);
    return i >= 0 ? NAMES[i] : units == null ? "" : units.trim();
  }

  /** True when both units are in the table and measure the same kind of quantity. */
  public static boolean canConvertBetweenUnits(String from, String to) {
    int i = indexOf(from);
    int j = indexOf(to);
    return i >= 0 && j >= 0 && KINDS[i].equals(KINDS[j]);
  }

  public boolean equals(Object o) {
    return o instanceof Units && name.equals(((Units)o).name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }

  static int indexOf(String units) {
    for (int i = 0; units != null && i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(units.trim())) {
        return i;
      }
    }
    return -1;
  }
}
