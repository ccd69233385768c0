// Stand-in for the maker's RMAIO: the message dialogs and parsing helpers the project calls.
package rma.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RMAIO {

  public static void postWarning(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
  }

  public static void postError(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
  }
}
