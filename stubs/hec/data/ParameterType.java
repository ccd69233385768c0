// Stand-in for the maker's ParameterType: how a value stands for its duration.
package hec.data;

public class ParameterType {

  static final String[] NAMES = {"Inst", "Ave", "Max", "Min", "Total"};

  private String name;

  public ParameterType(String id) {
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(id)) {
        name = NAMES[i];
      }
    }
    if (name == null) {
      throw new DataSetIllegalArgumentException("Unknown parameter type: " + id);
    }
  }

  public String toString() {
    return name;
  }
}
