// Stand-in for the maker's Duration: the time a value covers, "0" or an interval's name.
package hec.data;

public class Duration {

  private String name;

  public Duration(String id) {
    if (Interval.minutesOf(id) < 0) {
      throw new DataSetIllegalArgumentException("Unknown duration: " + id);
    }
    name = new Interval(id).toString();
  }

  public String toString() {
    return name;
  }
}
