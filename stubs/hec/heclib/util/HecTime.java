// Stand-in for the maker's HecTime: a date and time; here only made, holding none yet.
package hec.heclib.util;

public class HecTime {

  public HecTime() {
  }
}
