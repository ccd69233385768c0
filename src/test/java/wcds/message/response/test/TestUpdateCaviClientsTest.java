/*
 * Drives the TestUpdateCaviClients window in this JVM against a StandIns login server on port 1099
 * with two logged-in clients. A first Get with the default server URL must produce a dialog saying
 * no users are logged on. The test then points the window at the server, lists both clients,
 * checks only the first, and sends it a blue alarm. The StandIns output must show that alarm for
 * the checked client and none for the other.
 */
package wcds.message.response.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wcds.StandIns;

/** The window, under a display, against the stand-in login server with two clients. */
class TestUpdateCaviClientsTest {

  /** Clicks the button off the test thread and returns the text of the dialog it opens, closing it. */
  static String dialogAfter(final javax.swing.JButton button) throws Exception {
    // invokeLater rather than invokeAndWait: a modal dialog opened by the click would block the
    // caller until closed, and it is this thread that closes it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
    // Polls 200 times, 50 ms apart, which is about 10 seconds.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          // Expects a JOptionPane as the dialog's first content component. dispose ends the modal
          // loop the click is waiting in.
          JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
          w.dispose();
          return pane.getMessage().toString();
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  void listsTheLoggedInClientsAndSendsTheAlarmToTheCheckedOnes() throws Exception {
    // The arguments after the port are the logins of the two clients.
    StandIns standIns = new StandIns("1099", "alice", "bob");
    try {
      final TestUpdateCaviClients frame = new TestUpdateCaviClients();
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.pack();
          frame.setVisible(true);
        }
      });
      assertEquals("No users logged on to current login server", dialogAfter(frame._getCaviClientsButton));

      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame._loginServerUrlTextField.setText("//127.1.1.1:1099/");
          frame._getCaviClientsButton.doClick();
          // Checks the first table row only, so only that client should receive the alarm.
          frame._clientTable.setValueAt(Boolean.TRUE, 0, 0);
          frame._sourceTextField.setText("Tester");
          frame._messageTextField.setText("Gate 4 stuck");
          frame._prioritySpinBox.setValue(2);
          frame._foregroundColorButton.setColor(Color.blue);
          frame._sendAlarmButton.doClick();
        }
      });
      assertEquals(2, frame._clientTable.getRowCount());
      assertEquals("alice", frame._clientTable.getValueAt(0, 1));
      String line = standIns.waitFor("Gate 4 stuck", 20, 0);
      assertNotNull(line, standIns.output());
      // Color.blue appears as 0,0,255; the background stays 192,192,192 because only the
      // foreground colour was set.
      assertTrue(line.matches("alice alarm \\[0,0,255 on 192,192,192\\]: .* >A> Tester -- Gate 4 stuck"), line);
      assertTrue(!standIns.output().contains("bob alarm"));
      frame.dispose();
    } finally {
      standIns.stop();
    }
  }
}
