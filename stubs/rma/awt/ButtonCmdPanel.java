// Stand-in for the maker's ButtonCmdPanel: a row of command buttons chosen by adding their
// constants (OK | CANCEL = 12); a press tells the listeners with an ActionEvent whose id is the
// button's constant.
package rma.awt;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonCmdPanel extends JPanel {

  public static final int CANCEL = 4;
  public static final int OK = 8;

  private Vector listeners = new Vector();

  public ButtonCmdPanel(int buttons) {
    super(new FlowLayout(FlowLayout.RIGHT));
    if ((buttons & OK) != 0) {
      addButton("OK", OK);
    }
    if ((buttons & CANCEL) != 0) {
      addButton("Cancel", CANCEL);
    }
  }

  private void addButton(String text, final int id) {
    JButton button = new JButton(text);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ActionEvent event = new ActionEvent(ButtonCmdPanel.this, id, e.getActionCommand());
        for (int i = 0; i < listeners.size(); i++) {
          ((ButtonCmdPanelListener)listeners.elementAt(i)).buttonCmdActionPerformed(event);
        }
      }
    });
    add(button);
  }

  public void addCmdPanelListener(ButtonCmdPanelListener listener) {
    listeners.addElement(listener);
  }
}
