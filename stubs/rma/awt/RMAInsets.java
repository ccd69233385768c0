// Stand-in for the maker's RMAInsets: shared Insets constants.
package rma.awt;

import java.awt.Insets;

public class RMAInsets {

  public static final Insets INSETS5500 = new Insets(5, 5, 0, 0);
  public static final Insets INSETS5555 = new Insets(5, 5, 5, 5);

  public static Insets insets(int top, int left, int bottom, int right) {
    return new Insets(top, left, bottom, right);
  }
}
