// Stand-in for the maker's ClientMode: one mode of work of a client application's window; the
// current mode has its menu in the window's menu bar and its glyphs on the map.
package hec.client;

import javax.swing.JMenu;

public abstract class ClientMode {

  protected HecClientFrame _frame;

  public ClientMode(HecClientFrame frame) {
    _frame = frame;
  }

  public HecClientFrame getFrame() {
    return _frame;
  }

  /** The mode's menu, shown while the mode is current. */
  public abstract JMenu getMenu();

  /** Called when the mode becomes current. */
  public void activate() {
  }

  /** Called when another mode becomes current. */
  public void deactivate() {
  }
}
