// Stand-in for the maker's stringContainer: a holder that DSS reads fill.
package hec.heclib.util;

public class stringContainer {

  public String string = null;

  public String toString() {
    return string == null ? "" : string;
  }
}
