// Stand-in for the maker's ReflectMultiListener: a listener that calls methods by name; made, not
// used, by its one caller.
package rma.awt.event;

public class ReflectMultiListener {

  public ReflectMultiListener() {
  }
}
