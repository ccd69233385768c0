// Stand-in for the maker's booleanContainer: a boolean a method can change for its caller.
package hec.heclib.util;

public class booleanContainer {

  public boolean value;

  public booleanContainer(boolean value) {
    this.value = value;
  }
}
