// Stand-in for the maker's client window: the map panel, a File menu and the menu of the
// current mode.
package hec.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class HecClientFrame extends JFrame {

  private MapPanel mapPanel = new MapPanel();
  private ClientMode currentMode = null;
  private JMenuBar menuBar = new JMenuBar();

  public HecClientFrame(String title) {
    super(title);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    JMenu file = new JMenu("File");
    JMenuItem exit = new JMenuItem("Exit");
    exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });
    file.add(exit);
    menuBar.add(file);
    setJMenuBar(menuBar);
    getContentPane().add(mapPanel, BorderLayout.CENTER);
  }

  public MapPanel getMapPanel() {
    return mapPanel;
  }

  public ClientMode getCurrentMode() {
    return currentMode;
  }

  /** Puts the mode's menu in place of the last mode's, and activates it. */
  public void setCurrentMode(ClientMode mode) {
    if (currentMode != null) {
      menuBar.remove(currentMode.getMenu());
      currentMode.deactivate();
    }
    currentMode = mode;
    menuBar.add(mode.getMenu());
    mode.activate();
    menuBar.revalidate();
    menuBar.repaint();
  }
}
