/*
 * Runs AlarmManager as a separate JVM against the StandIns launcher and checks what it reports.
 * start makes one temp home and hands it to StandIns, and series writes catalog and .ts files
 * under its dated/dbi directory for the DBI to read. Each series must therefore exist before the
 * AlarmManager that checks it starts. alarmManager gives each stream its own home with list files
 * and properties and starts the process. Tests then poll the StandIns output with waitFor, and the
 * stream's day log with firstLogLine, and destroy the process in finally. The last test calls
 * CheckOracle in this JVM instead.
 */
package wcds.message.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.Interval;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wcds.StandIns;
import wcds.message.dataStream.CheckOracle;

/**
 * AlarmManager as a process against the stand-in launcher (registry 1299, mail sink 2625): its
 * DBI holds the series, its client shows the states, its sink the mails.
 */
public class AlarmManagerTest {

  /**
   * The registry URL ends in a slash, so a server name such as DBI or NODBI is appended to it to
   * form dbi.server, while the bare URL is the login server.
   */
  static final String REGISTRY = "//127.1.1.1:1299/";
  static final long MINUTE = 60000L;
  /**
   * Shared by every test; series appends to one catalog, so each test uses series names with its
   * own prefix.
   */
  static Path dbi;
  static StandIns standIns;

  @BeforeAll
  static void start() throws Exception {
    Path home = Files.createTempDirectory("alarm");
    dbi = Files.createDirectories(home.resolve("dated/dbi"));
    // The home becomes CWMS_HOME for StandIns, so the DBI it serves reads the files series writes
    // under dated/dbi.
    standIns = new StandIns("-DCWMS_HOME=" + home, "-Dmail.port=2625", "1299", "watcher");
  }

  @AfterAll
  static void stop() throws Exception {
    standIns.stop();
  }

  /** Puts a series into the DBI stand-in's files: its name, then time (ms) and value pairs. */
  static void series(String name, double... timesAndValues) throws Exception {
    // The catalog is opened with CREATE and APPEND, so names accumulate across calls and tests;
    // the .ts file below is overwritten instead.
    Files.writeString(dbi.resolve("catalog.txt"), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    StringBuilder lines = new StringBuilder();
    // Steps through the varargs two at a time as a (time, value) pair. For example, (t, 1.5)
    // writes the line "<ISO instant of t> 1.5 0". No arguments write an empty file, which the
    // Empty series uses.
    for (int i = 0; i < timesAndValues.length; i += 2) {
      lines.append(Instant.ofEpochMilli((long)timesAndValues[i])).append(' ').append(timesAndValues[i + 1]).append(" 0\n");
    }
    // The data file name is the series name upper-cased, so the catalog keeps the original case
    // while the file does not.
    Files.writeString(dbi.resolve(name.toUpperCase() + ".ts"), lines);
  }

  /** Starts AlarmManager on a stream with its own settings and list files; returns its CWMS_HOME. */
  static Process alarmManager(String stream, String dbiName, String rawList, String validList, Path home) throws Exception {
    Files.createDirectories(home.resolve("config/alarm/da"));
    // The two list files are named after the stream, and the properties below refer to them by
    // these file names.
    Files.writeString(home.resolve("config/alarm/da/" + stream + ".raw"), rawList);
    Files.writeString(home.resolve("config/alarm/da/" + stream + ".valid"), validList);
    Files.createDirectories(home.resolve("config/properties"));
    // Points the DBI and login server at REGISTRY and mail at port 2625, where the StandIns mail
    // sink listens, and gives priority 1 a single recipient so exactly one mail is expected per
    // notice.
    Files.writeString(home.resolve("config/properties/AlarmManager.properties"),
        "dbi.server=" + REGISTRY + dbiName + "\nloginServerUrl.00=" + REGISTRY + "\nemail.server=127.1.1.1:2625\n"
        + "dataStream." + stream + ".UpdateInterval=-1\n"
        + "dataStream." + stream + ".StreamRawListFilename=" + stream + ".raw\n"
        + "dataStream." + stream + ".StreamValidListFilename=" + stream + ".valid\n"
        + "dataStream.Email.priority.1.Delay=0\ndataStream.Email.priority.1.#1=ops@mail.example\n");
    // The child reuses this JVM's class path, gets its home as CWMS_HOME and the stream as its
    // only argument, and writes all its output to out.txt in that home.
    return new ProcessBuilder("java", "-DCWMS_HOME=" + home, "-cp", System.getProperty("java.class.path"), AlarmManager.class.getName(), stream)
        .redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
  }

  /** The first line of the stream's day log, waiting up to the given seconds. */
  static String firstLogLine(Path home, String stream, int seconds) throws Exception {
    File logs = home.resolve("dated/da/" + stream + "/logs").toFile();
    // Polls every 100 ms, ten times per second, so 30 seconds means up to 300 polls. Only a
    // complete first line counts, which is why a newline is required, and only the first file
    // listed is read. Returns null if the time runs out.
    for (int i = 0; i < seconds * 10; i++) {
      File[] files = logs.listFiles();
      if (files != null && files.length > 0) {
        String log = Files.readString(files[0].toPath());
        if (log.contains("\n")) {
          return log.substring(0, log.indexOf('\n'));
        }
      }
      Thread.sleep(100);
    }
    return null;
  }

  @Test
  void freshDataIsGreenForTheClientAndTheLogAndMailedOnce() throws Exception {
    long now = System.currentTimeMillis();
    // The raw value is 10 minutes old and the valid value 20. Both are younger than the maximum
    // ages of 01:30 and 02:00 that the red and amber logs show, so the stream is Green.
    series("Job.Stage.Inst.15Minutes.0.raw", now - 10 * MINUTE, 1.5);
    series("Job.Stage.Inst.15Minutes.0.rev", now - 20 * MINUTE, 1.4);
    Path home = Files.createTempDirectory("job");
    Process p = alarmManager("job", "DBI", "Job.Stage.Inst.15Minutes.0.raw;180\n", "Job.Stage.Inst.15Minutes.0.rev;180\n", home);
    try {
      // The RGB triple is the green the client is told to show. The line must end in OK.
      String green = standIns.waitFor("watcher data stream status Job [140,220,140]", 30, 0);
      assertNotNull(green, standIns.output());
      assertTrue(green.endsWith(" OK"), green);
      assertTrue(firstLogLine(home, "job", 5).matches("--- Job -- \\[Raw: .+\\] --- \\[Valid: .+\\] --  OK"));
      assertNotNull(standIns.waitFor("Mail from AlarmManager@mail.example to ops@mail.example: AlarmManager: --- Job [Green]", 40, 0), standIns.output());
      // the cycle after the mail leaves the state unchanged and sends no second one
      int cycle = standIns.output().lastIndexOf("watcher data stream status Job");
      assertNotNull(standIns.waitFor("watcher data stream status Job", 40, cycle + 1));
      // The extra second gives a second mail time to arrive before counting.
      Thread.sleep(1000);
      // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is the
      // number of occurrences. For example, one "[Green]" gives two pieces, which is a count of 1.
      assertEquals(1, standIns.output().split("\\[Green\\]", -1).length - 1, standIns.output());
    } finally {
      p.destroy();
    }
  }

  @Test
  void aReloadWithABadNumberKeepsTheCycle() throws Exception {
    long now = System.currentTimeMillis();
    // stale (Red), so its mail is not counted with the Green one of another test
    series("Cycle.Stage.Inst.15Minutes.0.raw", now - 100 * MINUTE, 1.5);
    series("Cycle.Stage.Inst.15Minutes.0.rev", now - 100 * MINUTE, 1.4);
    Path home = Files.createTempDirectory("cycle");
    Process p = alarmManager("cycle", "DBI", "Cycle.Stage.Inst.15Minutes.0.raw;180\n", "Cycle.Stage.Inst.15Minutes.0.rev;180\n", home);
    try {
      assertNotNull(standIns.waitFor("watcher data stream status Cycle", 30, 0), standIns.output());
      // Appends an unparseable MaximumRawAge while the process runs, so the next reload meets a
      // bad number. The loop below requires two more status lines after it.
      Files.writeString(home.resolve("config/properties/AlarmManager.properties"), "dataStream.cycle.MaximumRawAge=ninety\n", StandardOpenOption.APPEND);
      // the cycle of the reload, then the next one 20 seconds on (the wait is checked every 20)
      int from = standIns.output().length();
      for (int i = 0; i < 2; i++) {
        assertNotNull(standIns.waitFor("watcher data stream status Cycle", 30, from), standIns.output());
        // Moves the search start past the newest status line, so the next wait needs a newer
        // cycle.
        from = standIns.output().lastIndexOf("watcher data stream status Cycle") + 1;
      }
    } finally {
      p.destroy();
    }
  }

  @Test
  void staleTransformedDataIsAmberStaleRawDataRedAndNoDbiItsOwnRed() throws Exception {
    long now = System.currentTimeMillis();
    // Fresh is 5 minutes old. Stale is 100 minutes old, above the raw maximum of 01:30, which the
    // red log shows as Age 01:40. Empty has no values at all.
    series("Fresh.Stage.Inst.15Minutes.0.raw", now - 5 * MINUTE, 2.0);
    series("Stale.Stage.Inst.15Minutes.0.raw", now - 100 * MINUTE, 2.0);
    series("Fresh.Stage.Inst.15Minutes.0.rev", now - 5 * MINUTE, 2.0);
    series("Empty.Stage.Inst.15Minutes.0.rev");
    Path amberHome = Files.createTempDirectory("amber"), redHome = Files.createTempDirectory("red"), noDbiHome = Files.createTempDirectory("nodbi");
    // Three streams run at once. Amber has fresh raw data but empty valid data, red has stale raw
    // data, and nodbi names a DBI server, NODBI, that the registry does not hold.
    Process[] p = {
      alarmManager("amber", "DBI", "Fresh.Stage.Inst.15Minutes.0.raw;180\n", "Empty.Stage.Inst.15Minutes.0.rev;180\n", amberHome),
      alarmManager("red", "DBI", "Stale.Stage.Inst.15Minutes.0.raw;180\n", "Fresh.Stage.Inst.15Minutes.0.rev;180\n", redHome),
      alarmManager("nodbi", "NODBI", "Fresh.Stage.Inst.15Minutes.0.raw;180\n", "Fresh.Stage.Inst.15Minutes.0.rev;180\n", noDbiHome)};
    try {
      // An empty series has no valid time, hence -Unk-. The age is matched loosely because it
      // depends on the clock.
      assertTrue(firstLogLine(amberHome, "amber", 30).matches(".*\\[Valid: -Unk-\\] --  Missing: transformed data \\[Age: \\d+:\\d\\d\\] \\[Max Age: 02:00\\]"));
      assertNotNull(standIns.waitFor("watcher data stream status Amber [250,210,110]", 5, 0), standIns.output());
      assertTrue(firstLogLine(redHome, "red", 30).endsWith("--  Missing: raw data [Age: 01:40] [Max Age: 01:30]"));
      assertNotNull(standIns.waitFor("watcher data stream status Red [250,110,140]", 5, 0), standIns.output());
      // Allows 60 seconds, twice the others, for the lookup of the missing DBI to fail before the
      // first log line appears.
      assertEquals("--- Nodbi CWMS DBI Server not available [" + REGISTRY + "NODBI] - MUST check DBI and re-start, if necessary",
          firstLogLine(noDbiHome, "nodbi", 60));
      assertNotNull(standIns.waitFor("watcher data stream status Nodbi [250,110,140]", 5, 0), standIns.output());
    } finally {
      for (Process each : p) {
        each.destroy();
      }
    }
  }

  @Test
  void listLinesWithBadOrNoMinutesLookBackFifteenMinutesAndOnlyValidValuesCount() throws Exception {
    // The top of the current hour in the default zone; every sample time below is placed relative
    // to it.
    long top = Interval.getTimeAtTopOfIntervalOnOrBefore(System.currentTimeMillis(), "1Hour", TimeZone.getDefault());
    if (System.currentTimeMillis() - top < 2000) {
      Thread.sleep(2000);  // just past the top of the hour the window reaches back to the hour before
    }
    series("BadMinutes.Stage.Inst.15Minutes.0.raw", top - 30 * MINUTE, 1.0);
    series("NoMinutes.Stage.Inst.15Minutes.0.raw", top - 40 * MINUTE, 1.0);
    // Good has a real value 120 minutes before the top and a NaN 60 minutes before. Only the real
    // value may count.
    series("Good.Stage.Inst.15Minutes.0.raw", top - 120 * MINUTE, 1.0, top - 60 * MINUTE, Double.NaN);
    Path list = Files.createTempFile("list", ".raw");
    // A comment line, then one entry with a non-numeric minutes field, one with none, and one with
    // 180.
    Files.writeString(list, "# checked\nBadMinutes.Stage.Inst.15Minutes.0.raw;abc\nNoMinutes.Stage.Inst.15Minutes.0.raw\nGood.Stage.Inst.15Minutes.0.raw;180\n");
    CheckOracle check = new CheckOracle(list.toString(), REGISTRY + "DBI", 0);
    assertTrue(check.getSentRequestToDbi());
    // The latest time is Good's real value, not its later NaN. Neither BadMinutes nor NoMinutes
    // contributes, because their values, 30 and 40 minutes before the top, lie outside the
    // fifteen-minute look back their lines get.
    assertEquals(top - 120 * MINUTE, check.getLatestTime());
  }
}
