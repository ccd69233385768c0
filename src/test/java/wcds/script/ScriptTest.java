/*
 * Copies the dbi and sample configuration into a temp dated directory and starts StandIns on port
 * 1599 with that home. It then saves three system properties and points them at this home and at
 * StandIns, restoring them at the end. The tests run in order: the first clears any earlier client
 * application and starts CAVI on the copied sample workspace, and the later ones use that running
 * CAVI for its menus, forecasts and gage interpolation. Every window, including the run dialog the
 * second test leaves open, is disposed on the event thread before StandIns stops.
 */
package wcds.script;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import hec.client.ClientApp;
import hec.io.TimeSeriesContainer;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import wcds.StandIns;
import wcds.cavi.server.ForecastRunCtrlJDialog;
import wcds.lang.WcdsProperties;
import wcds.runGageInterp.RunGageInterp;

/**
 * The script calls inside CAVI, started as its main does under a display on a copy of the sample
 * workspace, with the stand-in launcher (port 1599, the DBI holding config/cavi/dbi) as a process
 * whose CWMS_HOME is this run's.  The run dialog is closed at the end.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScriptTest {

  static final String G1 = "Gauge1.Stage.Inst.15Minutes.0.raw";
  static final String NAME = "2024.01.01-0600";
  /**
   * The properties this class overrides; saved holds their earlier values by index, with null
   * meaning unset.
   */
  static final String[] KEYS = {"CWMS_HOME", "dbi.server", "cavi.appServer.url"};
  static String[] saved = new String[KEYS.length];
  static File home;
  static StandIns standIns;

  @BeforeAll
  static void start() throws Exception {
    home = Files.createTempDirectory("script").toFile();
    new File(home, "dated").mkdirs();
    // The paths are relative to the working directory, so the tests must run from the project
    // root. waitFor makes the copy finish before StandIns starts serving it.
    new ProcessBuilder("cp", "-r", "config/cavi/dbi", "config/cavi/sample", new File(home, "dated").getPath()).start().waitFor();
    standIns = new StandIns("-DCWMS_HOME=" + home, "1599");
    for (int i = 0; i < KEYS.length; i++) {
      saved[i] = System.getProperty(KEYS[i]);
    }
    // Loaded first, so the three overrides below are the last values set.
    WcdsProperties.load();
    System.setProperty("CWMS_HOME", home.getPath());
    System.setProperty("dbi.server", "//127.1.1.1:1599/DBI");
    System.setProperty("cavi.appServer.url", "//127.1.1.1:1599/");
  }

  @AfterAll
  static void stop() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        for (Window w : Window.getWindows()) {
          w.dispose();
        }
      }
    });
    standIns.stop();
    for (int i = 0; i < KEYS.length; i++) {
      // A property that was unset before is cleared rather than set to null.
      if (saved[i] == null) {
        System.clearProperty(KEYS[i]);
      } else {
        System.setProperty(KEYS[i], saved[i]);
      }
    }
  }

  @Test
  @Order(1)
  void oracleReadsTheDbiInTheClientOnly() throws Exception {
    // No client application yet (another test's may be left in this JVM).
    Field app = ClientApp.class.getDeclaredField("_app");
    app.setAccessible(true);
    // Nulls the static field so that Oracle.read sees no client and throws.
    app.set(null, null);
    try {
      Oracle.read(G1);
      fail("read outside the client");
    } catch (IllegalStateException e) {
      assertEquals("Oracle.read is only available in the CWMS environment", e.getMessage());
    }

    // Starts CAVI as its main does, on the copied workspace, which makes the client application
    // exist.
    wcds.cavi.client.CAVI.main(new String[] {new File(home, "dated/sample").getPath()});
    assertEquals("sample", CAVI.Workspace().getTitleName());
    Oracle.setTimeWindow("01Jan2024 0000", "01Jan2024 0030");
    TimeSeriesContainer tsc = (TimeSeriesContainer)Oracle.read(G1).getData();
    // The three values inside the half-hour window set above.
    assertArrayEquals(new double[] {4.1, 4.12, 9.8}, tsc.values);
    assertEquals(1704067200000L, tsc.times[0]);
    // An unknown name returns null rather than throwing.
    assertNull(Oracle.read("Gauge9.Stage.Inst.15Minutes.0.raw"));
    Vector names = new Vector(Arrays.asList(G1));
    // Reading by a vector must leave the vector's names as they were, and reading the same names
    // again returns one result per name.
    Oracle.read(names);
    assertEquals(Arrays.asList(G1), names);
    assertEquals(1, Oracle.read(names).length, "the same names read again");
  }

  @Test
  @Order(2)
  void forecastsAreCreatedOpenedAndSelected() throws Exception {
    final JMenuItem altConfig = CAVI.frame().getJMenuBar().getMenu(1).getItem(1);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Clicked on the event thread before any forecast is created.
        altConfig.doClick();
      }
    });
    assertFalse(Forecast.recomputeAll(), "no forecast selected yet");
    wcds.cavi.model.Forecast created = Forecast.createForecast("01Jan2024,0600", "", "");
    assertEquals(NAME, created.getIdentifier().getName());
    // The lookback is one day before the start time and the end one day after it.
    assertTrue(created.toString().contains("Lookback: 31Dec2023, 06:00\nStart: 01Jan2024, 06:00\nEnd: 02Jan2024, 06:00"), created.toString());
    assertTrue(new File(home, "dated/cavi/" + NAME + "/sample/workspace.properties").isFile());
    // The same time, spelled differently, yields null because that forecast already exists.
    assertNull(Forecast.createForecast("01jan2024,06:00", "", ""));
    assertNotNull(Forecast.openForecast(NAME));
    assertArrayEquals(new String[] {NAME}, Forecast.getForecastList());
    String[] alternatives = Forecast.getAltList();
    assertArrayEquals(new String[] {"Base", "Wet"}, alternatives);

    assertTrue(Forecast.setSelectedForecast(NAME));
    assertTrue(Forecast.setSelectedAlts(new Vector(Arrays.asList(alternatives))));
    assertArrayEquals(alternatives, Forecast.getAlternativeList());
    // recomputeAll becomes true only once a forecast and its alternatives are selected.
    assertTrue(Forecast.recomputeAll());
    // The dialog stays open and is disposed in stop.
    ForecastRunCtrlJDialog dialog = Forecast.displayRunForecastDialog();
    assertTrue(dialog.isShowing());
    assertTrue(Forecast.getSelectedForecast().toString().endsWith("Alternatives: Base,Wet\nCompute all: true"));
  }

  @Test
  @Order(3)
  void runInterpRunsTheWorkspacesGageInterpolation() throws Exception {
    new RunGageInterp(null, new Date(), null).runInterp();
    // The log is written inside the copied workspace, so the test checks only how it begins.
    assertTrue(new String(Files.readAllBytes(new File(home, "dated/sample/hms/gageInterp.log").toPath())).startsWith("gage interpolation run "));
  }
}
