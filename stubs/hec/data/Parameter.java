// Stand-in for the maker's Parameter: a time-series parameter "<base>[-<sub>]", its base one of
// the parameters below, each with its units.
package hec.data;

public class Parameter {

  static final String[] NAMES = {"Temp", "Precip", "Conc", "Dir", "Speed", "Volt", "Depth", "Evap",
      "Stor", "Flow", "%"};
  static final String[] UNITS = {"F", "in", "mg/l", "deg", "mph", "volt", "in", "in", "ac-ft", "cfs",
      "%"};

  private int base = -1;
  private String sub;

  /** A parameter by its id; an empty sub-parameter ("Flow-") is the base alone. */
  public Parameter(String id) {
    int i = id == null ? -1 : id.indexOf('-');
    String name = i < 0 ? id : id.substring(0, i);
    sub = i < 0 ? "" : id.substring(i + 1);
    for (int n = 0; n < NAMES.length; n++) {
      if (NAMES[n].equalsIgnoreCase(name)) {
        base = n;
      }
    }
    if (base < 0 || sub.indexOf('.') >= 0) {
      throw new DataSetIllegalArgumentException("Unknown parameter: " + id);
    }
  }

  /** The base parameters, in the order they are to be tried. */
  public static String[] getAvailableParameters() {
    return (String[])NAMES.clone();
  }

  /** The units of the base parameter. */
  public String getUnitsString() {
    return UNITS[base];
  }

  public Units getUnits() {
    return new Units(UNITS[base]);
  }

  public String toString() {
    return sub.length() == 0 ? NAMES[base] : NAMES[base] + "-" + sub;
  }
}
