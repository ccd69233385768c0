/*
 * Drives the CAVI client end to end through its Swing windows. Setup runs once for the class: it
 * writes a settings file into a temporary home, starts a DBI launcher process and a
 * ValidateTransformServer process, and points the system properties at them. The ordered tests
 * then start CAVI, pick menu items, fill and press dialog controls, and check the results in list
 * files, the DBI and the revised DSS file. State carries from test to test: test 1 uses an empty
 * folder, test 2 copies in the seed series and a sample workspace, and test 3 writes
 * Mine.validationEditor, which test 4 reads back and filters. The helpers find components by type
 * and button text, wait up to 30 s for a window to show, and press buttons later on the event
 * thread so that a modal dialog never blocks the test thread.
 */
package wcds.cavi.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.client.HecClientFrame;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.dssmapgui.client.DmgTSLocationGlyph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import wcds.StandIns;
import wcds.data.DbiDataApp;
import wcds.lang.WcdsProperties;

/**
 * CAVI started as its main does, under a display, with the stand-in launcher (port 1499) and the
 * validate/transform server (port 1498) as processes in a folder with the shipped settings on
 * those ports.  The DBI is empty at first, then holds the seed series of config/cavi/dbi.  Each
 * modal dialog is answered and closed by the test; whatever is left open is closed at the end.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CaviTest {

  /**
   * Absolute, so the paths written into the settings stay valid for the server process, whose
   * working folder is the temporary home.
   */
  static final String CONFIG = new File("config").getAbsolutePath();
  /**
   * Name prefix of Gauge1's 15-minute stage series; the tests append the version, raw or rev.
   */
  static final String G1 = "Gauge1.Stage.Inst.15Minutes.0.";
  static final String SELECTOR = "Select Data Validation Data Sets";
  /**
   * The system properties the setup overrides; their prior values go into saved at the same index,
   * and stop restores them or clears those that were unset.
   */
  static final String[] KEYS = {"CWMS_HOME", "dbi.server", "validate-transform.server.url"};
  static String[] saved = new String[KEYS.length];
  /**
   * Temporary CWMS home shared by both child processes and by CAVI; every file the tests copy or
   * check lives under it.
   */
  static File home;
  static StandIns standIns;
  static Process vt;

  @BeforeAll
  static void start() throws Exception {
    home = Files.createTempDirectory("cavi").toFile();
    // The shipped settings with their ports moved to the ones this class starts, plus the
    // validate-transform dependencies file and script, taken from the config folder by absolute
    // path.
    String settings = new String(Files.readAllBytes(new File(CONFIG, "properties/cwms.properties").toPath()))
        .replace(":1099/", ":1499/").replace(":1098/", ":1498/").replace(":10101", ":10650")
        + "validate-transform.file.depfile=" + CONFIG + "/validate-transform/dependencies\n"
        + "validate-transform.file.script=" + CONFIG + "/validate-transform/validate.sh\n";
    new File(home, "config/properties").mkdirs();
    Files.write(new File(home, "config/properties/cwms.properties").toPath(), settings.getBytes());
    new File(home, "dated/validate-transform/watched").mkdirs();
    new File(home, "dated/validate-transform/log").mkdirs();
    // The launcher runs with this home on port 1499, matching the rewritten settings and the
    // dbi.server property set below.
    standIns = new StandIns("-DCWMS_HOME=" + home, "1499");
    // The server runs in home with CWMS_HOME=., so it reads the settings just written; its output
    // goes to vt.out, which the next loop polls.
    vt = new ProcessBuilder("java", "-DCWMS_HOME=.", "-cp", System.getProperty("java.class.path"),
        "wcds.dataAcquisition.transform.ValidateTransformServer", "1498")
        .directory(home).redirectErrorStream(true).redirectOutput(new File(home, "vt.out")).start();
    // Waits up to 300 × 100 ms = 30 s for the started line; if it never appears, the loop simply
    // ends and setup goes on without an error.
    for (int i = 0; i < 300 && !read(new File(home, "vt.out")).contains("ValidateTransformServer started"); i++) {
      Thread.sleep(100);
    }
    for (int i = 0; i < KEYS.length; i++) {
      saved[i] = System.getProperty(KEYS[i]);
    }
    // The settings are merged into the system properties once a run; these tries' win.
    WcdsProperties.load();
    System.setProperty("CWMS_HOME", home.getPath());
    System.setProperty("dbi.server", "//127.1.1.1:1499/DBI");
    System.setProperty("validate-transform.server.url", "//127.1.1.1:1498/ValidateTransform");
  }

  @AfterAll
  static void stop() throws Exception {
    // Disposing on the event thread closes any window a test left open, modal dialogs included,
    // before the two processes are stopped.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        for (Window w : Window.getWindows()) {
          w.dispose();
        }
      }
    });
    vt.destroy();
    standIns.stop();
    for (int i = 0; i < KEYS.length; i++) {
      if (saved[i] == null) {
        System.clearProperty(KEYS[i]);
      } else {
        System.setProperty(KEYS[i], saved[i]);
      }
    }
  }

  static String read(File f) throws Exception {
    // Returns "" for a file not yet written, so the polling loops can call contains() before the
    // file exists.
    return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
  }

  static void edt(Runnable r) throws Exception {
    // Runs r on the event thread and waits for it to finish; never use it for an action that opens
    // a modal dialog, because the wait would block until the dialog closes, which is why press
    // exists.
    SwingUtilities.invokeAndWait(r);
  }

  static String title(Window w) {
    // Only Dialog and Frame carry a title; any other window gets "" and so never matches in
    // window().
    return w instanceof Dialog ? ((Dialog)w).getTitle() : w instanceof Frame ? ((Frame)w).getTitle() : "";
  }

  /** The showing window of the title, waiting up to 30 s. */
  static Window window(String title) throws Exception {
    // 300 tries × 100 ms gives the 30 s; only showing windows count, so a window disposed in an
    // earlier step but still listed by getWindows is skipped.
    for (int i = 0; i < 300; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && title.equals(title(w))) {
          return w;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no window " + title);
  }

  static void close(final Window w) throws Exception {
    edt(new Runnable() {
      public void run() {
        w.dispose();
      }
    });
  }

  /** The components of the kind within c, with the text when one is given. */
  static <T extends Component> Vector<T> find(Container c, Class<T> kind, String text, Vector<T> found) {
    // A JMenu keeps its items in a popup rather than as child components, so getMenuComponents is
    // read in place of getComponents.
    for (Component k : c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents()) {
      // When a text is given, only buttons whose text equals it match (JMenuItem is an
      // AbstractButton too); a kind that is not a button never matches a text.
      if (kind.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())))) {
        found.add(kind.cast(k));
      }
      // The search is depth first, so found is in component-tree order, and a nested match comes
      // after its container.
      if (k instanceof Container) {
        find((Container)k, kind, text, found);
      }
    }
    return found;
  }

  static <T extends Component> T get(Container c, Class<T> kind, String text) {
    Vector<T> found = find(c, kind, text, new Vector<T>());
    // An empty result fails the test with the kind and the text sought, so a missing control shows
    // up by name.
    if (found.isEmpty()) {
      throw new AssertionError("no " + kind.getSimpleName() + " " + text);
    }
    // The first match in tree order; callers that pass a null text rely on the wanted table, field
    // or list being the first of its kind.
    return found.get(0);
  }

  /** Presses the button later on the event thread, as a modal dialog it opens would block. */
  static void press(final AbstractButton b) {
    // invokeLater returns at once, and doClick then runs on the event thread, where a dialog it
    // opens may block while the test thread goes on polling with window().
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
  }

  static void menu(String text) {
    // Items are looked up in the menu of the frame's current mode, so an item exists only while
    // its mode is current.
    JMenu menu = CAVI.frame().getCurrentMode().getMenu();
    press(get(menu, JMenuItem.class, text));
  }

  static void select(final Container c, final String text) throws Exception {
    edt(new Runnable() {
      public void run() {
        get(c, AbstractButton.class, text).setSelected(true);
      }
    });
  }

  /** The message of the error dialog shown, which is then closed. */
  static String error() throws Exception {
    Window w = window("Error");
    // getMessage can return any object, so toString gives the text to compare; the message is read
    // before the dialog is closed.
    String message = get(w, JOptionPane.class, null).getMessage().toString();
    close(w);
    return message;
  }

  /**
   * Joins the first JList's items with single spaces, for example "Gauge1 Gauge2 Gauge3" for three
   * locations.
   */
  static String listed(Window w) {
    JList list = get(w, JList.class, null);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.getModel().getSize(); i++) {
      sb.append(list.getModel().getElementAt(i)).append(' ');
    }
    return sb.toString().trim();
  }

  static DmgTSLocationGlyph glyph() {
    // The map's first time-series location glyph; the tests set its selected indices before Create
    // Selection List and Verify Data.
    return (DmgTSLocationGlyph)CAVI.frame().getMapPanel().findGlyphOfClass("hec.dssmapgui.client.DmgTSLocationGlyph");
  }

  @Test
  @Order(1)
  void saysSoWhenThereIsNeitherListFileNorLocation() throws Exception {
    // The DBI holds no series yet and this folder holds no .validationEditor file, so Verify Data
    // can offer neither and shows only the error.
    File empty = new File(home, "empty");
    empty.mkdirs();
    CAVI.main(new String[] {empty.getPath()});
    menu("Verify Data");
    assertEquals("No Oracle Locations are available and no Pre-Selected Lists are available. Unable to run Validation Editor.", error());
    close(CAVI.frame());
  }

  @Test
  @Order(2)
  void startsOnTheDbiWithTheDataAcquisitionMode() throws Exception {
    // The seed series are copied into the DBI's folder under home before CAVI starts;
    // REPLACE_EXISTING keeps the copy from failing if a file is already there.
    for (File f : new File(CONFIG, "cavi/dbi").listFiles()) {
      Files.copy(f.toPath(), new File(home, "dated/dbi/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    File ws = new File(home, "sample/shared");
    ws.mkdirs();
    // workspace.properties goes into sample and the list file into sample/shared, and main is
    // given the sample folder.
    Files.copy(new File(CONFIG, "cavi/sample/workspace.properties").toPath(), new File(ws.getParentFile(), "workspace.properties").toPath());
    Files.copy(new File(CONFIG, "cavi/sample/shared/Gauges.validationEditor").toPath(), new File(ws, "Gauges.validationEditor").toPath());
    CAVI.main(new String[] {ws.getParent()});

    HecClientFrame frame = CAVI.frame();
    assertTrue(frame.isShowing());
    assertTrue(frame.getCurrentMode() instanceof CaviDataAcqMode);
    assertTrue(((CAVI)CAVI.app()).getDbi().isConnected());
    // CAVI and the shared DbiDataApp must use the very same Dbi object, so this is checked by
    // identity rather than with equals.
    assertTrue(DbiDataApp.getDbiDataApp().getDbi() == ((CAVI)CAVI.app()).getDbi());
    assertEquals("Gauge1 Gauge2 Gauge3", listed(frame));
    // Confirms that the launcher logged the catalog query, sorted by all six name parts, from a
    // client name that includes this user's name.
    assertNotNull(standIns.waitFor("FROM DESCRIPTION ORDER BY LOCATION, PARAMETER, PARAMETER_TYPE, INTERVAL, DURATION, VERSION from cavi-sample-"
        + System.getProperty("user.name") + ": T", 10, 0));
  }

  @Test
  @Order(3)
  void savesASelectionListOfTheChosenDataSets() throws Exception {
    edt(new Runnable() {
      public void run() {
        // Indices 0 and 2 choose the first and third entries of the glyph.
        glyph().setSelectedIndices(new int[] {0, 2});
      }
    });
    menu("Create Selection List");
    Window adHoc = window("Ad Hoc Data Selector");
    final JTable table = get(adHoc, JTable.class, null);
    final JTextField name = get(adHoc, JTextField.class, null);
    edt(new Runnable() {
      public void run() {
        // A cell still open in its editor would write its own value back over the one set below
        // once editing stopped, so the editor is cancelled first.
        if (table.isEditing()) {
          table.getCellEditor().cancelCellEditing();
        }
        // Gauge1's raw row takes the revised series as its primary.
        table.setValueAt(G1 + "rev", 0, 1);
        name.setText("Mine");
      }
    });
    press(get(adHoc, AbstractButton.class, "OK"));
    File saved = new File(home, "sample/shared/Mine.validationEditor");
    // OK writes the file on the event thread; waiting until Gauge3, the last entry, appears means
    // the whole file is there, with a limit of 100 × 100 ms = 10 s.
    for (int i = 0; i < 100 && !read(saved).contains("Gauge3"); i++) {
      Thread.sleep(100);
    }
    // Each Gauge1 entry lists the raw series as its only comparison, indented eight spaces and
    // closed by a blank line; Gauge3's entry has no comparisons.
    String comparison = "        " + G1 + "raw\n\n";
    assertEquals("PRIMARY=" + G1 + "rev\n" + comparison + "PRIMARY=" + G1 + "rev\n" + comparison
        + "PRIMARY=Gauge3.Flow.Inst.15Minutes.0.rev\n\n", read(saved));
  }

  @Test
  @Order(4)
  void verifiesFilteredSourcesAndStoresARevisionSynchronised() throws Exception {
    // List mode: the list saved above, its sources with questioned or rejected values.
    edt(new Runnable() {
      public void run() {
        glyph().clearSelection();
      }
    });
    menu("Verify Data");
    Window selector = window(SELECTOR);
    final JComboBox lists = get(selector, JComboBox.class, null);
    edt(new Runnable() {
      public void run() {
        lists.setSelectedItem("Mine.validationEditor");
      }
    });
    // After the list is chosen in the combo box, the List option is expected to be the selected
    // one.
    assertTrue(get(selector, AbstractButton.class, "List").isSelected());
    select(selector, "Display Locations With Specific Quality Flags");
    select(selector, "Questionable");
    select(selector, "Rejected");
    press(get(selector, AbstractButton.class, "OK"));
    Window verify = window("Verify Data");
    // Both Gauge1 entries pass the quality filter and Gauge3's does not.
    assertEquals(G1 + "rev " + G1 + "rev", listed(verify));

    // Gauge1's questioned value revised: stored in the DBI, then copied to the revised DSS file.
    final JTable values = get(verify, JTable.class, null);
    edt(new Runnable() {
      public void run() {
        // The third row's value becomes 4.13; the series retrieved below shows it third of four.
        values.setValueAt("4.13", 2, 1);
      }
    });
    press(get(verify, AbstractButton.class, "Store"));
    // The last text area in the window is taken as the message area; the wait ends when "values
    // written" appears or after 10 s.
    Vector<JTextArea> areas = find(verify, JTextArea.class, null, new Vector<JTextArea>());
    JTextArea messages = areas.get(areas.size() - 1);
    for (int i = 0; i < 100 && !messages.getText().contains("values written"); i++) {
      Thread.sleep(100);
    }
    assertEquals(G1 + "rev stored\n" + G1 + "rev -> /VT/GAUGE1/STAGE//15MIN/REV/: 4 values written\n", messages.getText());
    // Retrieves the revised series over a window one hour long, 3 600 000 ms, starting at the same
    // instant used in the DBI tests.
    DataSetTx rev = (DataSetTx)DbiDataApp.app().retrieve(null,
        new DataSetTxTemplate(new DescriptionTx(G1 + "rev"), 1704067200000L, 1704070800000L, null));
    assertArrayEquals(new double[] {4.1, 4.12, 4.13, 4.15}, rev.getValues());
    // Every value keeps quality 3, the revised one included.
    assertArrayEquals(new int[] {3, 3, 3, 3}, rev.getQuality());
    // post.dss, written by the validate/transform server in home, must hold the new value 4.13.
    assertTrue(read(new File(home, "dated/validate-transform/post.dss")).contains("01Jan2024 0030 4.13"));
    close(verify);

    // Selected icons: the map's selection, all its sources.
    edt(new Runnable() {
      public void run() {
        // With index 2 alone selected on the map, the selector is expected to open in Selected
        // Icons mode.
        glyph().setSelectedIndex(2);
      }
    });
    menu("Verify Data");
    selector = window(SELECTOR);
    assertTrue(get(selector, AbstractButton.class, "Selected Icons").isSelected());
    select(selector, "Display All Locations");
    press(get(selector, AbstractButton.class, "OK"));
    verify = window("Verify Data");
    assertEquals("Gauge3.Flow.Inst.15Minutes.0.rev", listed(verify));
    close(verify);

    // The data status summary's selected series.
    menu("Data Status Summary");
    Window summary = window("Data Status Summary");
    final JTable status = get(summary, JTable.class, null);
    assertEquals("Gauge2.Stage.Inst.15Minutes.0.rev 4 0 1 0", row(status, 3));
    edt(new Runnable() {
      public void run() {
        // Selecting that row makes it the only series Verify Data shows, as the assertion below
        // checks.
        status.setRowSelectionInterval(3, 3);
      }
    });
    press(get(summary, AbstractButton.class, "Verify Data"));
    selector = window(SELECTOR);
    press(get(selector, AbstractButton.class, "OK"));
    verify = window("Verify Data");
    assertEquals("Gauge2.Stage.Inst.15Minutes.0.rev", listed(verify));
    close(verify);
    close(summary);
  }

  /**
   * Joins every column of one row with single spaces, in the same way listed joins the items of a
   * list.
   */
  static String row(JTable table, int row) {
    StringBuffer sb = new StringBuffer();
    for (int c = 0; c < table.getColumnCount(); c++) {
      sb.append(table.getValueAt(row, c)).append(' ');
    }
    return sb.toString().trim();
  }
}
