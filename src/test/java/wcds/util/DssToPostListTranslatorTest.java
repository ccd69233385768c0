/*
 * Checks DssToPostListTranslator in two ways. It runs the program as a separate JVM on a sample
 * DSS file in a JUnit temp directory, and it calls the program's static path and word helpers
 * directly. The program's output files are read into sorted sets, so line order and duplicates do
 * not matter. A pathname whose C part is unknown still appears in both lists, commented out with a
 * leading # and followed by the ERROR line.
 */
package wcds.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DssToPostListTranslatorTest {

  /**
   * Absolute, because the child process runs in the temp directory.
   */
  static final String SAMPLE = new File("config/translator/sample.dss").getAbsolutePath();
  static final String ERROR = "#  DSS Pathname 'C' part: XYZZY is not recognized.  Time-Series Description object comes back null";

  @TempDir
  File dir;

  /** Runs the translator as the README does, in dir; what it prints. */
  String run(String... args) throws Exception {
    // The child uses this JVM's class path and the temp directory as its working directory, so
    // relative output names land there. All of its output is read before waitFor, so a full pipe
    // cannot stall it.
    List<String> cmd = new java.util.ArrayList<String>(Arrays.asList("java", "-cp",
        System.getProperty("java.class.path"), "wcds.util.DssToPostListTranslator"));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }

  TreeSet<String> lines(String name) throws Exception {
    // A TreeSet ignores line order and duplicate lines.
    return new TreeSet<String>(Files.readAllLines(new File(dir, name).toPath()));
  }

  @Test
  void writesPostAndExtractListsOfTheSample() throws Exception {
    String out = run(SAMPLE, "post.txt", "extract.txt");
    // Six of the seven records give single pathnames, so each list holds six entries plus the
    // ERROR comment.
    assertTrue(out.contains("Number of DSS records processed: 7\nNumber of Single Pathnames found: 6\n"), out);
    assertEquals(new TreeSet<String>(Arrays.asList(
        "/RIVER/DAM1/FLOW-RES OUT//1HOUR/OBS-RAW/=Dam1.Flow-Res Out.Inst.1Hour.0.Obs-raw",
        "Dam1.Temp-Air.Max.1Day.1Day.Obs",
        "/RIVER/DAM1/PRECIP-INC//IR-DAY/OBS/=Dam1.Precip.Total.0.1Hour.Obs",
        "/RIVER/DAM1/EVAP//1DAY/OBS/=Dam1.Stor-Evap.Total.1Day.1Day.Obs",
        "/RIVER/DAM1/FLOW-GATE//1HOUR/OBS/=Dam1.%-Flow-Gate.Inst.1Hour.0.Obs",
        "#/RIVER/DAM1/XYZZY//1HOUR/OBS/=Dam1.Parameter?.Inst.1Hour.0.Obs", ERROR)), lines("post.txt"));
    assertEquals(new TreeSet<String>(Arrays.asList(
        "Dam1.Flow-Res Out.Inst.1Hour.0.Obs-raw=/RIVER/DAM1/FLOW-RES OUT//1HOUR/OBS-RAW/;Type=INST-VAL;Units=cfs",
        "Dam1.Temp-Air.Max.1Day.1Day.Obs;Type=PER-MAX;Units=F",
        "Dam1.Precip.Total.0.1Hour.Obs=/RIVER/DAM1/PRECIP-INC//IR-DAY/OBS/;Type=PER-CUM;Units=in",
        "Dam1.Stor-Evap.Total.1Day.1Day.Obs=/RIVER/DAM1/EVAP//1DAY/OBS/;Type=PER-CUM;Units=ac-ft",
        "Dam1.%-Flow-Gate.Inst.1Hour.0.Obs=/RIVER/DAM1/FLOW-GATE//1HOUR/OBS/;Type=INST-VAL;Units=%",
        "#Dam1.Parameter?.Inst.1Hour.0.Obs=/RIVER/DAM1/XYZZY//1HOUR/OBS/;Type=INST-VAL;Units=ft", ERROR)),
        lines("extract.txt"));
  }

  @Test
  void locUCUpperCasesLocationsAndWrongArgumentsGiveUsage() throws Exception {
    // LocUC in the third place is an option rather than an extract file name, so no file of that
    // name is made and locations stay upper-case, as in DAM1.
    run(SAMPLE, "post.txt", "LocUC");
    assertTrue(lines("post.txt").contains("DAM1.Temp-Air.Max.1Day.1Day.Obs"));
    assertFalse(new File(dir, "LocUC").exists());
    // One argument, like the four below, gives the usage text instead of running.
    assertTrue(run(SAMPLE).startsWith("USAGE: wcds.util.DssToPostListTranslator <dss file> <post list file>"));
    assertTrue(run(SAMPLE, "a", "b", "c").startsWith("USAGE:"));
  }

  @Test
  void pathAndWordRules() {
    // The six parts between the slashes, with empty parts kept as empty strings. A path with fewer
    // parts gives null.
    assertArrayEquals(new String[] {"A", "B", "C", "D", "E", "F"}, DssToPostListTranslator.parseDssPath("/A/B/C/D/E/F/"));
    assertArrayEquals(new String[] {"", "B", "C", "", "E", "F"}, DssToPostListTranslator.parseDssPath("//B/C//E/F/"));
    assertNull(DssToPostListTranslator.parseDssPath("/A/B"));
    // Each word, split at spaces and hyphens, gets an upper-case first letter and lower-case rest;
    // an empty string stays empty.
    assertEquals("Water-Temp", DssToPostListTranslator.upperCaseFirstLetterEachWord("water-temp"));
    assertEquals("Lake Gauge-North", DssToPostListTranslator.upperCaseFirstLetterEachWord("LAKE GAUGE-NORTH"));
    assertEquals("", DssToPostListTranslator.upperCaseFirstLetterEachWord(""));
    // Drops the word that starts with the prefix, ignoring case, at a hyphen or underscore, and
    // keeps the other joins. For example, Air-Max-Daily without Max gives Air-Daily; a lone
    // matching word gives an empty string, and no match leaves the input unchanged.
    assertEquals("Air-Daily", DssToPostListTranslator.removeWordStartingWith("Air-Max-Daily", "Max"));
    assertEquals("Flow", DssToPostListTranslator.removeWordStartingWith("Flow-Stor", "stor"));
    assertEquals("Daily", DssToPostListTranslator.removeWordStartingWith("Max_Daily", "Max"));
    assertEquals("", DssToPostListTranslator.removeWordStartingWith("EVAP", "Evap"));
    assertEquals("Evap", DssToPostListTranslator.removeWordStartingWith("Evap", "Stor"));
  }

  @Test
  void pathsMapToDescriptions() throws Exception {
    // The C part TEMP-WATER--AVE-6HOURS gives parameter Temp-Water, type Ave and duration 6Hours.
    // The E part 1HOUR gives the interval, and the F part OBS-REV becomes Obs-rev.
    assertEquals("Lake Gauge.Temp-Water.Ave.1Hour.6Hours.Obs-rev", DssToPostListTranslator
        .dssPathToTsDescriptionTx("/A/LAKE GAUGE/TEMP-WATER--AVE-6HOURS//1HOUR/OBS-REV/", "INST-VAL").toString());
    // BATT VOLT becomes Volt-Battery, 15MIN becomes 15Minutes, and the instantaneous type gives
    // duration 0.
    assertEquals("Dam1.Volt-Battery.Inst.15Minutes.0.Raw",
        DssToPostListTranslator.dssPathToTsDescriptionTx("/A/DAM1/BATT VOLT//15MIN/RAW/", "INST-VAL").toString());
    // The irregular interval IR-YEAR gives interval 0 with duration 1Day, and PER-MIN gives Min.
    assertEquals("Dam1.Dir-Wind.Min.0.1Day.Obs",
        DssToPostListTranslator.dssPathToTsDescriptionTx("/A/DAM1/WIND DIR//IR-YEAR/OBS/", "PER-MIN").toString());
    // Dots in the location become spaces, and it is cut to 16 characters: "A Very Long Loca". RAIN
    // maps to Precip and PER-CUM to Total.
    assertEquals("A Very Long Loca.Precip.Total.1Day.1Day.Obs",
        DssToPostListTranslator.dssPathToTsDescriptionTx("/A/A.VERY.LONG.LOCATION/RAIN//1DAY/OBS/", "PER-CUM").toString());
    try {
      // An unknown C part throws an exception whose message holds the description, the path and
      // the error on three lines.
      DssToPostListTranslator.dssPathToTsDescriptionTx("/A/DAM1/DIRT//1WEEK/OBS/", "INST-VAL");
      fail("no error for an unknown C part");
    } catch (Exception e) {
      assertEquals("Dam1.Parameter?.Inst.1Week.0.Obs\n/A/DAM1/DIRT//1WEEK/OBS/\n  DSS Pathname 'C' part: DIRT is not recognized.",
          e.getMessage());
    }
  }
}
