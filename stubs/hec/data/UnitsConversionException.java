// Stand-in for the maker's UnitsConversionException: units that do not convert to others.
package hec.data;

public class UnitsConversionException extends Exception {

  public UnitsConversionException(Units from, Units to) {
    super("Cannot convert units '" + from + "' to '" + to + "'");
  }
}
