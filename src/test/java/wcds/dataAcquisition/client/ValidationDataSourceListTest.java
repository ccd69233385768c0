/*
 * Tests ValidationDataSourceList against a data app defined in the test. Its retrieve records each
 * template it is asked for and returns, for a name listed in qualities, a series of zeros carrying
 * that quality array, or null for any other name. Lists are read from text written to a temporary
 * .validationEditor file. The time window comes from the file's STARTTIME/ENDTIME or RELATIVETIME
 * lines, or else from the start and end passed in. The filter tests put the display mode and flag
 * choices into a HECGlobalProperties and check which sources list.filter keeps.
 */
package wcds.dataAcquisition.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import hec.data.AbstractDataApp;
import hec.data.AbstractDataSet;
import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.heclib.util.HecTime;
import hec.io.HecFile;
import hec.properties.HECGlobalProperties;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** The .validationEditor list files: reading, writing, the time window and the quality flag filter. */
class ValidationDataSourceListTest {

  /**
   * T0 is the instant the first test's STARTTIME line is expected to yield, and T0 + HOUR its
   * ENDTIME.
   */
  static final long T0 = 1704067200000L, HOUR = 3600000L;
  static final String G1 = "Gauge1.Stage.Inst.15Minutes.0.";

  /** The series of the data app, by name: each value's quality. */
  final Map<String, int[]> qualities = new HashMap<String, int[]>();
  /** The templates the data app was asked for. */
  final List<DataSetTxTemplate> asked = new ArrayList<DataSetTxTemplate>();

  /**
   * Store returns false and the catalog is null; these tests exercise only retrieve.
   */
  final AbstractDataApp app = new AbstractDataApp() {
    public AbstractDataSet retrieve(Component component, AbstractDataSet data) {
      DataSetTxTemplate template = (DataSetTxTemplate)data;
      asked.add(template);
      int[] q = qualities.get(template.getDescriptionTx().toString());
      // A name with no entry gives null; times and values are all zero, so only the quality array
      // matters.
      return q == null ? null : new DataSetTx(template.getDescriptionTx(), null, new long[q.length], new double[q.length], q);
    }

    public boolean storeTimeSeriesData(Component component, DataSetTx dataSet, int rule, boolean override) {
      return false;
    }

    public Catalog retrieveCatalog(Component component, CatalogTemplate template) {
      return null;
    }
  };

  final HECGlobalProperties props = new HECGlobalProperties("/nonexistent/global.properties");

  static HecTime time(long millis) {
    HecTime t = new HecTime();
    t.setTimeInMillis(millis);
    return t;
  }

  ValidationDataSourceList read(String text, HecTime start, HecTime end) throws Exception {
    Path file = Files.createTempFile("list", ".validationEditor");
    Files.write(file, text.getBytes());
    // The list is read as it is constructed; start and end, in UTC, serve as the window when the
    // file gives none.
    return new ValidationDataSourceList(start, end, TimeZone.getTimeZone("UTC"), app, null, props,
        new HecFile(file.toString()), "test");
  }

  @Test
  void readsTheWindowPrimariesAndComparisonsAndWritesThemBack() throws Exception {
    // A "#" line is a comment, a comparison is an indented line under its PRIMARY, and a blank
    // line ends the entry.
    ValidationDataSourceList list = read("# two series\nSTARTTIME=01Jan2024 0000\nENDTIME=01Jan2024 0100\n"
        + "PRIMARY=" + G1 + "obs-rev\n   " + G1 + "raw\n\nPRIMARY=Gauge2.Stage.Inst.15Minutes.0.rev\n", new HecTime(), new HecTime());
    assertEquals(2, list.size());
    ValidationDataSource first = (ValidationDataSource)list.get(0);
    // The raw name is derived from the primary by its version: obs-rev gives obs-raw.
    assertEquals("Value:  " + G1 + "obs-rev\nRaw:    " + G1 + "obs-raw\nComparisons: \n        " + G1 + "raw\n", first.tabulate());
    assertFalse(((ValidationDataSource)list.get(1)).hasComparisonList());

    // The file's window reaches the value, raw and comparison retrievals.
    first.retrieveValueTx();
    first.retrieveRawTx();
    first.retrieveComparisonList();
    assertEquals(3, asked.size());
    for (DataSetTxTemplate t : asked) {
      assertEquals(T0, t.getStartTime());
      assertEquals(T0 + HOUR, t.getEndTime());
    }

    Path copy = Files.createTempFile("copy", ".validationEditor");
    assertTrue(list.writeFile(new HecFile(copy.toString())));
    // The written copy is read back with T0 to T0 + HOUR passed in, and each entry's text must
    // match the original.
    ValidationDataSourceList back = read(new String(Files.readAllBytes(copy)), time(T0), time(T0 + HOUR));
    assertEquals(2, back.size());
    assertEquals(list.get(0).toString(), back.get(0).toString());
    assertEquals(list.get(1).toString(), back.get(1).toString());
  }

  @Test
  void relativeTimeEndsNowAndAListWithNoWindowIsRefused() throws Exception {
    // RELATIVETIME=3 hr gives a window 10 800 000 ms long that ends within a minute of now.
    ValidationDataSourceList list = read("RELATIVETIME=3 hr\nPRIMARY=" + G1 + "rev\n", new HecTime(), new HecTime());
    ((ValidationDataSource)list.get(0)).retrieveValueTx();
    DataSetTxTemplate t = asked.get(0);
    assertEquals(3 * HOUR, t.getEndTime() - t.getStartTime());
    assertTrue(Math.abs(System.currentTimeMillis() - t.getEndTime()) < 60000);

    try {
      // With no window in the file and empty start and end, reading throws
      // IllegalArgumentException.
      read("PRIMARY=" + G1 + "rev\n", new HecTime(), new HecTime());
      fail("a list with no window was read");
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().startsWith("Time Window is not defined"));
    }
  }

  String filtered(String display, boolean q, boolean r, boolean m) throws Exception {
    // Four sources, named by their first letters: Q has a questioned value within the series, R a
    // rejected first value, M a missing value within, and Ok a missing value only at the end.
    qualities.put("Q.Stage.Inst.15Minutes.0.rev", new int[] {3, 0x9, 3});
    qualities.put("R.Stage.Inst.15Minutes.0.rev", new int[] {0x11, 3, 3});
    qualities.put("M.Stage.Inst.15Minutes.0.rev", new int[] {3, 0x4, 3});
    qualities.put("Ok.Stage.Inst.15Minutes.0.rev", new int[] {3, 3, 0x4});
    props.setProp("Display Mode", display);
    props.setProp("Questionable", "" + q);
    props.setProp("Rejected", "" + r);
    props.setProp("Missing", "" + m);
    ValidationDataSourceList list = read("PRIMARY=Q.Stage.Inst.15Minutes.0.rev\nPRIMARY=R.Stage.Inst.15Minutes.0.rev\n"
        + "PRIMARY=M.Stage.Inst.15Minutes.0.rev\nPRIMARY=Ok.Stage.Inst.15Minutes.0.rev\n", time(T0), time(T0 + HOUR));
    // filter returns how many sources it kept and drops the rest from the list; the returned
    // string joins the first two characters of each kept name, for example "Q.R.M.Ok".
    int n = list.filter(null);
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      names.append(list.get(i).getName().substring(0, 2));
    }
    assertEquals(n, list.size());
    return names.toString();
  }

  @Test
  void filterKeepsTheSourcesWithTheChosenFlags() throws Exception {
    String specific = "Display Locations With Specific Quality Flags";
    // Questionable alone keeps only Q.
    assertEquals("Q.", filtered(specific, true, false, false));
    // A missing value at the end is trimmed off, so only a missing value within counts.
    assertEquals("R.M.", filtered(specific, false, true, true));
    // Specific mode with no flag chosen keeps all four sources, just as Display All Locations does
    // whatever the flags.
    assertEquals("Q.R.M.Ok", filtered(specific, false, false, false));
    assertEquals("Q.R.M.Ok", filtered("Display All Locations", true, true, true));
  }
}
