/*
 * Starts a MessageServer as a child JVM on port 10210 with a temp home, waits until its port
 * accepts connections, and seeds it with messages from four component ids. These include a
 * DiskFull from the writer that leaves it one running alarm. The tests run in a fixed order and
 * share the static server, home and status window: the first creates the DataStreamStatus the
 * later ones click into, the sixth kills the server, and the seventh relies on its being gone. A
 * daemon watchdog records and hides each modal dialog, so tests assert on the dialogs vector
 * instead of blocking. Helpers walk Swing component trees to read text and find windows, buttons
 * and rows.
 */
package wcds.message.dataStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.message.MessageClient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import wcds.message.response.UpdateCaviClients;
import wcds.message.statusClient.AlarmStatus;
import wcds.message.statusClient.ComponentStatusPanel;
import wcds.message.statusClient.DbiStatus;
import wcds.message.statusClient.StatusClient;

/**
 * Runs a message server (port 10210) as its own process on a temp CWMS_HOME, feeds it the
 * messages of the components of stream "test" (and one alarm), and opens the status windows
 * on it.  Needs a display (xvfb-run).  A watchdog closes every modal dialog and keeps its text.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StatusWindowsTest {

  static final String URL = "//127.1.1.1:10210";
  static final String WRITER = "TESTDCWRITER@127.1.1.1:5000";
  static final String DBI = "DBIHANDLER@127.1.1.1:5010";
  static final String SHEFIT = "PROCESSSHEFITTEST@127.1.1.1:5020";
  static final String VT = "VALIDATETRANSFORM@127.1.1.1:5030";

  static Path home;
  static Process server;
  static DataStreamStatus status;
  /**
   * A Vector because the watchdog thread appends to it while test threads read it.
   */
  static final Vector<String> dialogs = new Vector<String>();

  @BeforeAll
  static void startServer() throws Exception {
    // Set before any window opens. The last test connects to basePort + 1 as the status window's
    // listener.
    StatusClient.basePort = 12140;
    home = Files.createTempDirectory("cwms");
    Files.createDirectories(home.resolve("config/properties"));
    // The server's own properties: its URL and an output level keyed by its port.
    Files.write(home.resolve("config/properties/cwms.properties"),
        ("messageServer.OutputLevel.10210=3\nmessageServer.url=" + URL + "\n").getBytes());
    server = new ProcessBuilder("java", "-DCWMS_HOME=" + home, "-cp", System.getProperty("java.class.path"),
        "wcds.message.MessageServer", "10210")
        .redirectErrorStream(true).redirectOutput(home.resolve("out").toFile()).start();
    // Tries up to 100 times, 200 ms apart (about 20 seconds), until a connection succeeds. If it
    // never does, the sends below fail their assertions.
    for (int i = 0; i < 100; i++) {
      try {
        new Socket("127.1.1.1", 10210).close();
        break;
      } catch (Exception e) {
        Thread.sleep(200);
      }
    }
    String[] all = {WRITER, DBI, SHEFIT, VT};
    for (String id : all) {
      // Every component gets a status interval and a Status message, so each has a record before
      // any window asks for it.
      send(id, "StatusIntervalMinutes", "StatusIntervalMinutes=15;");
      send(id, "Status", "MinutesInactive=0;");
    }
    send(WRITER, "State", "Started");
    send(WRITER, "Status", "NumberSocketReconnects=2;TotalBytesWrittenThisDailyFile=1234;IncrementalBytesProcessed=56;MinutesInactive=0;");
    send(WRITER, "State", "Connected");
    // The DiskFull message gives the writer the one running alarm that the first test sees as
    // amber and a count of 1.
    send(WRITER, "DiskFull", "Free=0;");
    // These two values are what the DBI details window is later expected to show.
    send(DBI, "Status", "OpenConnections=3;RequestsServed=120;");

    Thread watchdog = new Thread() {
      public void run() {
        Vector<Window> seen = new Vector<Window>();
        while (true) {
          for (final Window w : Window.getWindows()) {
            // Anything that is not a showing modal dialog is dropped from seen, so a dialog that
            // closes on its own is never recorded.
            if (!(w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing())) {
              seen.remove(w);
            } else if (!seen.contains(w)) {
              seen.add(w);   // closed on the next round, once its modal loop runs
            } else {
              seen.remove(w);
              dialogs.add(((Dialog) w).getTitle() + ": " + textOf(w));
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  w.setVisible(false);
                }
              });
            }
          }
          try {
            Thread.sleep(200);
          } catch (InterruptedException e) {
          }
        }
      }
    };
    // A daemon thread, so its endless loop does not keep the JVM alive after the tests.
    watchdog.setDaemon(true);
    watchdog.start();
  }

  @AfterAll
  static void stop() throws Exception {
    // status is null if the first test failed before assigning it.
    if (status != null) {
      status.exitApplication();
    }
    for (Frame f : Frame.getFrames()) {
      f.dispose();
    }
    // In the sixth test the server is already destroyed; destroying it again here still leaves the
    // cleanup consistent.
    server.destroyForcibly();
  }

  static void send(String from, String type, String body) {
    // A fresh client for each message, posing as the given sender id. The test requires
    // sendMessage to return null.
    MessageClient mc = new MessageClient();
    mc.set(from, URL);
    assertNull(mc.sendMessage(type, body));
  }

  /** The texts of the labels, buttons, fields, areas and lists within c. */
  static String textOf(Container c) {
    StringBuffer sb = new StringBuffer();
    // Goes depth-first, one line per text, so a row's first line is its first label. Every
    // JComponent is a Container, so the recursion also enters labels and buttons.
    for (Component k : c.getComponents()) {
      if (k instanceof JLabel) {
        sb.append(((JLabel) k).getText()).append('\n');
      } else if (k instanceof AbstractButton) {
        sb.append(((AbstractButton) k).getText()).append('\n');
      } else if (k instanceof JTextArea) {
        sb.append(((JTextArea) k).getText()).append('\n');
      } else if (k instanceof JList) {
        for (int i = 0; i < ((JList) k).getModel().getSize(); i++) {
          sb.append(((JList) k).getModel().getElementAt(i)).append('\n');
        }
      }
      if (k instanceof Container) {
        sb.append(textOf((Container) k));
      }
    }
    return sb.toString();
  }

  /** Waits up to 10 s for text to appear in c. */
  static boolean shows(Container c, String text) throws Exception {
    // Polls every 100 ms up to 100 times, then checks once more for the result.
    for (int i = 0; i < 100 && !textOf(c).contains(text); i++) {
      Thread.sleep(100);
    }
    return textOf(c).contains(text);
  }

  static Vector<Component> find(Container c, Class<?> kind, Vector<Component> found) {
    // Adds every descendant of the given kind, depth-first, to found and returns that same vector.
    for (Component k : c.getComponents()) {
      if (kind.isInstance(k)) {
        found.add(k);
      }
      if (k instanceof Container) {
        find((Container) k, kind, found);
      }
    }
    return found;
  }

  /** The open windows of a kind. */
  static Vector<Frame> frames(Class<?> kind) {
    Vector<Frame> v = new Vector<Frame>();
    for (Frame f : Frame.getFrames()) {
      // isDisplayable leaves out frames that earlier tests have disposed.
      if (kind.isInstance(f) && f.isDisplayable()) {
        v.add(f);
      }
    }
    return v;
  }

  static JButton button(Container c, String text) {
    // Returns the first button, in tree order, whose text contains the given text. If none does,
    // it throws AssertionError so the test fails with the name.
    for (Component b : find(c, JButton.class, new Vector<Component>())) {
      if (((JButton) b).getText().contains(text)) {
        return (JButton) b;
      }
    }
    throw new AssertionError("no button " + text);
  }

  static ComponentStatusPanel row(String id) {
    for (Component p : find(status, ComponentStatusPanel.class, new Vector<Component>())) {
      // A row is matched by its first text line being exactly the id. The newline stops one id
      // from matching a longer id.
      if (textOf((Container) p).startsWith(id + "\n")) {
        return (ComponentStatusPanel) p;
      }
    }
    throw new AssertionError("no row for " + id);
  }

  static Color rowColour(String id) {
    // A row's colour is the background of its first child.
    return row(id).getComponent(0).getBackground();
  }

  static void click(final AbstractButton b) throws Exception {
    // invokeAndWait makes the click and its listeners finish on the event thread before the test
    // goes on. If the click opens a modal dialog, this returns only after the watchdog hides it.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
  }

  @Test
  @Order(1)
  void dataStreamStatusColoursItsRowsFromTheAlarmsAndRefreshes() throws Exception {
    status = new DataStreamStatus("test", URL, false);
    // The writer is amber because of its DiskFull alarm, while the other three rows have none.
    assertEquals(UpdateCaviClients.ragAmber, rowColour(WRITER), "the writer has an alarm running");
    assertEquals(UpdateCaviClients.ragGreen, rowColour(DBI));
    assertEquals(UpdateCaviClients.ragGreen, rowColour(SHEFIT));
    assertEquals(UpdateCaviClients.ragGreen, rowColour(VT));
    assertEquals("1", row(WRITER).alarmCount.getText());

    send(VT, "ValidationFailed", "Exit=1;");
    // The ValidationFailed message gives VT an alarm, and the refresh runs in this thread so its
    // colours can be asserted at once.
    status.updateStatus();
    assertEquals(UpdateCaviClients.ragAmber, rowColour(VT), "a refresh shows the new alarm");
    assertEquals(UpdateCaviClients.ragAmber, rowColour(WRITER));
    assertTrue(dialogs.isEmpty(), dialogs.toString());
  }

  @Test
  @Order(2)
  void dataStreamSchematicStartsWithTheStreamAloneAndColoursItsButtons() throws Exception {
    // CWMS_HOME is set only for main, so the schematic reads this home, and is cleared so it does
    // not leak into later tests.
    System.setProperty("CWMS_HOME", home.toString());
    try {
      DataStreamSchematic.main(new String[] {"test"});
    } finally {
      System.clearProperty("CWMS_HOME");
    }
    // firstElement throws if main opened no schematic.
    Frame schematic = frames(DataStreamSchematic.class).firstElement();
    JButton writer = button(schematic, WRITER), dbi = button(schematic, DBI);
    assertTrue(writer.getText().contains("1 alarms running"), writer.getText());
    assertEquals(UpdateCaviClients.ragAmber, writer.getBackground());
    assertEquals(UpdateCaviClients.ragGreen, dbi.getBackground());
    assertTrue(dialogs.isEmpty(), dialogs.toString());
  }

  @Test
  @Order(3)
  void dcWriterStatusPlotsAndListsTheWritersMessagesWithReplay() throws Exception {
    DCWriterStatus.main(new String[] {URL, WRITER, "24"});
    assertEquals(1, frames(DCWriterStatus.class).size(), "main opens one window");
    assertTrue(dialogs.isEmpty(), "main asks for no server parameters: " + dialogs);
    DCWriterStatus w = (DCWriterStatus) frames(DCWriterStatus.class).firstElement();
    w.killVirtualMachineOnExit = false;
    assertEquals(WRITER, w.getTitle());
    // These messages were sent before the window existed, so they can only come from the server's
    // replay.
    assertTrue(shows(w, "State ==> Started"), "the replay brings the earlier State: " + textOf(w));
    // Surrounding the values with newlines matches whole text lines, so 56 cannot match part of
    // 1234.
    assertTrue(shows(w, "\n56\n") && shows(w, "\n1234\n"), "last Status values: " + textOf(w));
    assertTrue(shows(w, "State ==> Connected") && shows(w, "DiskFull ==> Free=0;"), textOf(w));

    send(WRITER, "Status", "NumberSocketReconnects=2;TotalBytesWrittenThisDailyFile=1500;IncrementalBytesProcessed=77;MinutesInactive=1;");
    assertTrue(shows(w, "\n77\n"), "a new Status is shown");

    w.exitApplication();
    // The server writes its log under its home, and only the first file listed is searched.
    File[] logs = home.resolve("dated/message/logs").toFile().listFiles();
    boolean removed = false;
    // Polls up to 50 times, 100 ms apart, because the server logs the removal after the window
    // closes.
    for (int i = 0; i < 50 && !removed; i++) {
      Thread.sleep(100);
      removed = new String(Files.readAllBytes(logs[0].toPath())).contains("Removed Listener at //");
    }
    assertTrue(removed, "closing the window removes its listener");
  }

  @Test
  @Order(4)
  void detailsOpensDbiStatusWithTheLatestStatus() throws Exception {
    // Uses the status window from the first test. The DBI's seeded Status sets the two values
    // checked next.
    click(row(DBI).detailsButton);
    DbiStatus d = (DbiStatus) frames(DbiStatus.class).firstElement();
    assertTrue(shows(d, "OpenConnections:\n3\n"), textOf(d));
    assertTrue(textOf(d).contains("RequestsServed:\n120\n"));
  }

  @Test
  @Order(5)
  void alarmStatusListsShowsAndChangesTheAlarm() throws Exception {
    // The alarm count is a button that opens the alarm list for the writer.
    click(row(WRITER).alarmCount);
    final AlarmStatus a = (AlarmStatus) frames(AlarmStatus.class).firstElement();
    assertTrue(shows(a, " DiskFull\n"), textOf(a));
    final JList list = (JList) find(a, JList.class, new Vector<Component>()).firstElement();
    // The name field and the selection are set on the event thread. Selecting the first alarm is
    // what shows its state below.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((JTextField) find(a, JTextField.class, new Vector<Component>()).firstElement()).setText("tester");
        list.setSelectedIndex(0);
      }
    });
    assertTrue(shows(a, "state=triggered"), textOf(a));
    assertTrue(textOf(a).contains("BodyOfLastMessage=Free=0;"));

    click(button(a, "Acknowledge"));
    assertTrue(shows(a, "state=acknowledged (tester)"), textOf(a));
    click(button(a, "Deactivate"));
    assertTrue(shows(a, "state=deactivated(tester)"), textOf(a));
    status.updateStatus();
    // A deactivated alarm still counts toward the row colour; only the reset below removes it.
    assertEquals(UpdateCaviClients.ragAmber, rowColour(WRITER), "a deactivated alarm still shows");
    click(button(a, "Reset"));
    assertTrue(shows(a, "0 alarm(s) running"), textOf(a));
    status.updateStatus();
    assertEquals(UpdateCaviClients.ragGreen, rowColour(WRITER), "the reset alarm is gone");
  }

  @Test
  @Order(6)
  void aRefreshWithoutRepliesSaysSoInsteadOfCountingTheOldOnesAndLeavesTheWindowsAwake() throws Exception {
    // waitFor makes sure the server process has ended before the refreshes are clicked.
    server.destroyForcibly().waitFor();
    DataStreamSchematic schematic = (DataStreamSchematic) frames(DataStreamSchematic.class).firstElement();
    long start = System.currentTimeMillis();
    click(schematic.refreshItem);
    click(status.refreshItem);
    // Both clicks return within two seconds, so the refreshes wait for the replies off the event
    // thread. Their dialogs come later through the watchdog.
    assertTrue(System.currentTimeMillis() - start < 2000, "the refreshes wait for the replies off the event thread");
    // Polls up to 20 seconds until both windows have reported. The count of 4 matches the four
    // rows of the status window.
    for (int i = 0; i < 200 && !(dialogs.toString().contains("for 2 components") && dialogs.toString().contains("for 4 components")); i++) {
      Thread.sleep(100);
    }
    assertTrue(dialogs.toString().contains("Unable to get update data for 4 components."), dialogs.toString());
    assertTrue(dialogs.toString().contains("Unable to get update data for 2 components."), dialogs.toString());
  }

  @Test
  @Order(7)
  void aReplyThatComesInTwoPartsIsReadWhole() throws Exception {
    // updateStatus blocks until the replies arrive, so it runs on its own thread while this one
    // sends them.
    Thread t = new Thread() {
      public void run() {
        status.updateStatus();
      }
    };
    t.start();
    // the server is gone, so the window's listener (the first port above the base) gets these alone
    for (String id : new String[] {WRITER, DBI, SHEFIT, VT}) {
      Socket s = new Socket("127.1.1.1", StatusClient.basePort + 1);
      // Each reply is sent in two writes 300 ms apart, then the socket is closed, so the listener
      // must join both parts to read one reply.
      s.getOutputStream().write(("AlarmStatusForComponent=" + id + ";componentRecognized=true;").getBytes());
      s.getOutputStream().flush();
      Thread.sleep(300);
      s.getOutputStream().write("alarmsRunning=2;alarmsDisabled=0;heartBeatLateMins=0;timeOfLastStatus=now;".getBytes());
      s.close();
    }
    // join waits for the refresh to finish before its results are checked.
    t.join();
    assertEquals("2", row(WRITER).alarmCount.getText());
    // Every reply reports 2 running alarms, so the DBI row, green before, turns amber.
    assertEquals(UpdateCaviClients.ragAmber, rowColour(DBI));
  }
}
