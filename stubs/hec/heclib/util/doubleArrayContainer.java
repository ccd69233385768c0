// Stand-in for the maker's doubleArrayContainer: a holder of doubles that DSS reads fill.
package hec.heclib.util;

public class doubleArrayContainer {

  public double[] array = null;
  public int length = 0;
}
