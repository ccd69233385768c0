/*
 * Checks DbiDataApp's store, retrieve, catalog, rename and delete calls through RmiDbiWrapper,
 * against a DBI served by a StandIns launcher process on port 1199. Each test starts its own
 * launcher with a new temporary home and stops it in finally. Each delete asks for confirmation in
 * a Yes/No dialog, so answer is called just before every delete to reply from a background thread.
 * After its launcher has stopped, the first test also checks that sending an action through a
 * wrapper fails.
 */
package wcds.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.Units;
import hec.data.meta.Catalog;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.msgsystem.ObservableActionCallbackImpl;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wcds.StandIns;
import wcds.dbi.RmiDbiWrapper;
import wcds.lang.Action;

/** DbiDataApp through RmiDbiWrapper and the stand-in DBI of the launcher (port 1199, under a display). */
public class DbiDataAppTest {

  public static final String URL = "//127.1.1.1:1199/DBI";
  /**
   * T0 and HOUR are milliseconds; the tests store at T0, T0 + 1 h and T0 + 2 h.
   */
  static final long T0 = 1704067200000L, HOUR = 3600000L;
  static final DescriptionTx GAUGE = new DescriptionTx("Gauge1.Stage.Inst.1Hour.0.raw");

  public static StandIns startDbi() throws Exception {
    // Each call gets a new, empty temporary home, so every test starts from a DBI with no series.
    return new StandIns("-DCWMS_HOME=" + Files.createTempDirectory("dbi"), "1199");
  }

  public static DataSetTx series(DescriptionTx desc, long[] times, double[] values) {
    // Passes default Units and a null quality array.
    return new DataSetTx(desc, new Units(), times, values, null);
  }

  static DataSetTx retrieve(DbiDataApp app, DescriptionTx desc) {
    // Asks for ten hours from T0, which covers every time the tests store, the latest being T0 + 2
    // h.
    return (DataSetTx)app.retrieve(null, new DataSetTxTemplate(desc, T0, T0 + 10 * HOUR, new Units()));
  }

  /**
   * Gives the answer to the next Yes/No dialog, from another thread, on the event thread after
   * the dialog's own shown event (which resets the pane's value).
   */
  static void answer(final int option) {
    // Polls up to 200 × 50 ms, about 10 s, for a showing JDialog, taking its pane as the first
    // component of the content pane.
    Thread t = new Thread() {
      public void run() {
        try {
          for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
              if (w instanceof JDialog && w.isShowing()) {
                final JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    pane.setValue(Integer.valueOf(option));
                  }
                });
                return;
              }
            }
            Thread.sleep(50);
          }
        } catch (Exception e) {
        }
      }
    };
    // Daemon, so a thread still polling does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }

  @Test
  void storesRetrievesUpdatesCatalogsAndDeletes() throws Exception {
    StandIns standIns = startDbi();
    RmiDbiWrapper wrapper = new RmiDbiWrapper(URL);
    try {
      DbiDataApp app = DbiDataApp.buildApp("test", wrapper);
      long[] times = {T0, T0 + HOUR, T0 + 2 * HOUR};
      assertTrue(app.storeTimeSeriesData(null, series(GAUGE, times, new double[] {1.5, 2.5, 3.5}), 100, false));
      DataSetTx back = retrieve(app, GAUGE);
      assertArrayEquals(times, back.getTimes());
      assertArrayEquals(new double[] {1.5, 2.5, 3.5}, back.getValues());

      // The catalog of all descriptions holds the one stored series, and each row is that
      // description's parts as a list.
      Catalog catalog = app.retrieveCatalog(null, DescriptionTx.getDescriptionTxCatalogTemplate());
      assertEquals(1, catalog.size());
      assertEquals(GAUGE.convertToList(), catalog.getRow(0));

      DescriptionTx renamed = new DescriptionTx("Gauge1.Stage.Inst.1Hour.0.rev");
      // store(old, new) renames the series; the catalog fetched earlier shows the new name, so
      // that object follows later changes.
      assertTrue(app.store(null, GAUGE, renamed));
      assertEquals(renamed.convertToList(), catalog.getRow(0));
      assertArrayEquals(new double[] {1.5, 2.5, 3.5}, retrieve(app, renamed).getValues());
      // After the rename the old name is unknown, and retrieve gives null.
      assertNull(retrieve(app, GAUGE));

      answer(JOptionPane.YES_OPTION);
      // deleteData empties the values but keeps the key, so retrieve gives a set with no times
      // rather than null; deleteKey then removes the name too.
      assertTrue(app.deleteData(null, renamed));
      assertEquals(0, retrieve(app, renamed).getTimes().length);
      answer(JOptionPane.YES_OPTION);
      assertTrue(app.deleteKey(null, renamed));
      assertNull(retrieve(app, renamed));
      assertEquals(0, catalog.size());

      assertTrue(app.storeTimeSeriesData(null, series(GAUGE, times, new double[] {1, 2, 3}), 100, false));
      answer(JOptionPane.YES_OPTION);
      // deleteAll removes both the values and the key in one call.
      assertTrue(app.deleteAll(null, GAUGE));
      assertNull(retrieve(app, GAUGE));
    } finally {
      standIns.stop();
    }
    // Run after the launcher has stopped: sending fails with false, through the old wrapper and
    // through a new one alike.
    ObservableActionCallbackImpl cb = new ObservableActionCallbackImpl();
    cb.setAction(new Action(GAUGE, GAUGE, 1000, "DBI", "test"));
    assertFalse(wrapper.sendToDbi(cb, false));
    assertFalse(new RmiDbiWrapper(URL).sendToDbi(cb));
  }

  @Test
  void replaceRulesAndTheDbisErrors() throws Exception {
    StandIns standIns = startDbi();
    try {
      DbiDataApp app = DbiDataApp.buildApp("test", new RmiDbiWrapper(URL));
      assertTrue(app.storeTimeSeriesData(null, series(GAUGE, new long[] {T0, T0 + HOUR, T0 + 2 * HOUR}, new double[] {1, 2, 3}), 100, false));
      // Rule 101 replaces only the times given: T0 and T0 + 2 h become 10 and 30, while T0 + 1 h
      // keeps 2.
      assertTrue(app.storeTimeSeriesData(null, series(GAUGE, new long[] {T0, T0 + 2 * HOUR}, new double[] {10, 30}), 101, false));
      assertArrayEquals(new double[] {10, 2, 30}, retrieve(app, GAUGE).getValues());
      // Rule 100 replaces the whole span instead: T0 + 1 h, not given here, is dropped, leaving
      // only two times.
      assertTrue(app.storeTimeSeriesData(null, series(GAUGE, new long[] {T0, T0 + 2 * HOUR}, new double[] {100, 300}), 100, false));
      assertArrayEquals(new long[] {T0, T0 + 2 * HOUR}, retrieve(app, GAUGE).getTimes());

      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // System.out is captured to read what is printed for the DBI's errors, and it is restored in
      // finally.
      System.setOut(new PrintStream(printed, true));
      try {
        assertNull(retrieve(app, new DescriptionTx("Nowhere.Flow.Inst.1Hour.0.raw")));
        answer(JOptionPane.YES_OPTION);
        // deleteKey is refused while the series still holds values, here the two left by rule 100.
        assertFalse(app.deleteKey(null, GAUGE));
      } finally {
        System.setOut(out);
      }
      assertTrue(printed.toString().contains("DBI: unknown time series Nowhere.Flow.Inst.1Hour.0.raw"), printed.toString());
      assertTrue(printed.toString().contains("still has 2 values"), printed.toString());

      // Answering No to deleteAll leaves the series as it was, with both times.
      answer(JOptionPane.NO_OPTION);
      assertFalse(app.deleteAll(null, GAUGE));
      assertEquals(2, retrieve(app, GAUGE).getTimes().length);
    } finally {
      standIns.stop();
    }
  }
}
