// Stand-in for the maker's PortRange: names the server whose remote objects are exported.
package rma.rmi.server;

public class PortRange {

  static String _prefix = null;

  public static void setPrefix(String prefix) {
    _prefix = prefix;
  }
}
