/*
 * Checks five helpers against settings files written into fresh temporary folders: office lookups,
 * layered property files, the day log writer and its file names, error messages, and the data
 * stream properties. Tests that need CWMS_EXE or CWMS_HOME point them at their own folder and
 * restore the old value in finally, so later tests see the process's own settings.
 */
package wcds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import wcds.lang.DataStreamProperties;
import wcds.lang.ErrorCode;
import wcds.util.LogFilename;
import wcds.util.LogPrintWriter;
import wcds.util.OfficeInformation;
import wcds.util.WCDSProperties;

/** The small pieces' answers, each on settings files of its own in a folder of the test's. */
class SmallPiecesTest {

  /**
   * Creates any missing parent folders, writes the text and returns the file so its path can be
   * used.
   */
  static File write(File dir, String path, String text) throws Exception {
    File file = new File(dir, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  /**
   * A null old value clears the key instead, since System.setProperty does not accept a null
   * value.
   */
  static void restore(String key, String value) {
    if (value == null) {
      System.clearProperty(key);
    } else {
      System.setProperty(key, value);
    }
  }

  @Test
  void officeInformationLoadsWholeFilesOnlyAndLooksUpIgnoringCase() throws Exception {
    File exe = Files.createTempDirectory("exe").toFile();
    String header = "# name,symbol,id,eroc,base port (thousands)\n\nVicksburg,MVK,mvk4,VIX,65\n";
    write(exe, "sup/officeInfo", header + "Omaha,NWO,nwo1,G1,9\n");
    String saved = System.getProperty("CWMS_EXE");
    System.setProperty("CWMS_EXE", exe.getPath());
    try {
      // The class loads the file now; its bad port leaves nothing looked up.
      assertNull(OfficeInformation.getNameFromSymbol("MVK"));
      assertTrue(OfficeInformation.loadOfficeInfo().endsWith("invalid base port number on line 4 of " + exe + "/sup/officeInfo"));
      write(exe, "sup/officeInfo", header + "Omaha,NWO,nwo1,G1,64\n");
      // With 64 the load returns null, the sign of success here, and lookups by symbol, EROC and
      // ID then work whatever the case of the key.
      assertNull(OfficeInformation.loadOfficeInfo());
      assertEquals("Vicksburg", OfficeInformation.getNameFromSymbol("mvk"));
      assertEquals("nwo1", OfficeInformation.getIDFromEROC("g1"));
      // The port field counts thousands, so 64 gives 64000.
      assertEquals(64000, OfficeInformation.getBasePortFromID("NWO1"));
      assertNull(OfficeInformation.getEROCFromSymbol("SWT"));
      // An unknown office gives null from the text lookups and 0 from the port lookup.
      assertEquals(0, OfficeInformation.getBasePortFromSymbol("SWT"));
    } finally {
      restore("CWMS_EXE", saved);
    }
  }

  @Test
  void updatePropertiesReadsTheNamedFileOrTheListInOrder() throws Exception {
    File home = Files.createTempDirectory("home").toFile();
    write(home, "config/properties/smallPieces.properties", "a=home\n");
    String saved = System.getProperty("CWMS_HOME");
    System.setProperty("CWMS_HOME", home.getPath());
    try {
      // With only a name, the file read is the name plus .properties under config/properties in
      // CWMS_HOME, and propertiesSource records its path; a missing file records Empty properties
      // list.
      WCDSProperties prop = new WCDSProperties("smallPieces").updateProperties();
      assertEquals("home", prop.getProperty("a"));
      assertEquals(home + "/config/properties/smallPieces.properties", prop.getProperty("propertiesSource"));
      assertEquals("Empty properties list", new WCDSProperties("noSuchPieces").updateProperties().getProperty("propertiesSource"));
    } finally {
      restore("CWMS_HOME", saved);
    }
    String first = write(home, "first", "a=1\nb=1\n").getPath();
    String second = write(home, "second", "a=2\n").getPath();
    String missing = home + "/missing";
    // With a list, the files are read in order: the second file's a=2 overrides the first, b=1
    // stays, each file gets its own PropertiesSource. key, and the missing file is marked empty.
    Properties prop = new WCDSProperties("list", new String[] {first, second, missing}).updateProperties();
    assertEquals("2", prop.getProperty("a"));
    assertEquals("1", prop.getProperty("b"));
    assertEquals("list", prop.getProperty("properties.name"));
    assertEquals(second, prop.getProperty("PropertiesSource." + second));
    assertEquals("Empty properties list", prop.getProperty("PropertiesSource." + missing));
  }

  @Test
  void logPrintWriterWritesItsLinesToTheDayFileAndGoesOnWithoutOne() throws Exception {
    File dir = Files.createTempDirectory("logs").toFile();
    LogPrintWriter log = new LogPrintWriter(dir.getPath(), "Small", ".log", "dy", false, false);
    log.print("a");
    log.println();
    log.println("b");
    assertEquals("a\nb\n", new String(Files.readAllBytes(new File(log.getCurrentFilename()).toPath())));
    // The parent path is a plain file, so no log folder can be made; the test only needs println
    // to return without throwing.
    new LogPrintWriter(write(dir, "file", "").getPath() + "/logs", "Small", ".log", "dy", false, false).println("nowhere to go");

    LogFilename day = new LogFilename(dir + "/Small", "dy", ".log", false);
    // The day file's name comes from the time passed in, in UTC, and the latest file time is the
    // UTC midnight before it: 1709640000000 minus 43200000 ms (12 hours) gives 1709596800000.
    assertEquals(dir + "/Small.dy.2024.03.05.utc.log", day.getNewFilename(1709640000000L));
    assertEquals(1709596800000L, day.getLatestFilenameTime());
  }

  @Test
  void errorCodeGivesTheMessageOfAKnownCodeOnly() {
    assertEquals("Office Id does not contain a valid value.", ErrorCode.getMessage("WCDS-621"));
    assertNull(ErrorCode.getMessage("WCDS-999"));
  }

  @Test
  void dataStreamPropertiesOverlayTheSystemProperties() throws Exception {
    File home = Files.createTempDirectory("home").toFile();
    write(home, "config/properties/dataStream.properties", "dataStream.smallPieces=file\n");
    String saved = System.getProperty("CWMS_HOME");
    System.setProperty("CWMS_HOME", home.getPath());
    // The value set in the system properties here must give way to the file's value once
    // DataStreamProperties is built.
    System.setProperty("dataStream.smallPieces", "system");
    try {
      new DataStreamProperties();
      assertEquals("file", System.getProperty("dataStream.smallPieces"));
    } finally {
      restore("CWMS_HOME", saved);
      System.clearProperty("dataStream.smallPieces");
    }
  }
}
