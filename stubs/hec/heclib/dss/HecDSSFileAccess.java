// Stand-in for the maker's HecDSSFileAccess: the DSS stand-in keeps no files open and no
// library options, so these settings have nothing to change.
package hec.heclib.dss;

public class HecDSSFileAccess {

  public static void catchSevereErrors() {
  }

  public static void zset(String option, String value, int number) {
  }
}
