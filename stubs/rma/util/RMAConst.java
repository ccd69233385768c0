// Stand-in for the maker's RMAConst: the value that stands for "no value".
package rma.util;

public class RMAConst {

  /** The undefined value, the most negative float (-3.4028234663852886E38). */
  public static final double UNDEFINED_DOUBLE = -Float.MAX_VALUE;

  public static boolean isUndefinedValue(double value) {
    return value == UNDEFINED_DOUBLE;
  }
}
