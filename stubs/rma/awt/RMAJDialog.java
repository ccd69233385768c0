// Stand-in for the maker's RMAJDialog: a dialog that centres itself on its owner and can take
// Escape as cancelPressed() and Enter as okPressed().
package rma.awt;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class RMAJDialog extends JDialog {

  public RMAJDialog(Frame parent, boolean modal) {
    super(parent, modal);
  }

  /** Centres the dialog on its owner (on the screen when it has none). */
  public void setLocation() {
    setLocationRelativeTo(getOwner());
  }

  public void okPressed() {
    setVisible(false);
  }

  public void cancelPressed() {
    setVisible(false);
  }

  public void registerEscapeKey(boolean register) {
    registerKey(KeyEvent.VK_ESCAPE, "cancel", register, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        cancelPressed();
      }
    });
  }

  public void registerEnterKey(boolean register) {
    registerKey(KeyEvent.VK_ENTER, "ok", register, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        okPressed();
      }
    });
  }

  private void registerKey(int key, String name, boolean register, AbstractAction action) {
    KeyStroke stroke = KeyStroke.getKeyStroke(key, 0);
    if (register) {
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, name);
      getRootPane().getActionMap().put(name, action);
    } else {
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(stroke);
    }
  }
}
