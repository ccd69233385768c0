// Stand-in for the maker's RMAInsets: shared Insets constants.
package rma.awt;

import java.awt.Insets;

public class RMAInsets {

  public static final Insets INSETS5500 = new Insets(5, 5, 0, 0);
}
