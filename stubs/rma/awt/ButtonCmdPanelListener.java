// Stand-in for the maker's ButtonCmdPanelListener: told which button of a ButtonCmdPanel was
// pressed (the event's id).
package rma.awt;

import java.awt.event.ActionEvent;

public interface ButtonCmdPanelListener {

  void buttonCmdActionPerformed(ActionEvent e);
}
