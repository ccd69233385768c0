/*
 * Runs the validate/transform server as its own Java process in a temporary folder and feeds it
 * batches, either from a decoder program or written by hand. A StandIns helper is started on port
 * 1399. Results are checked through the watched and log folders, the process output, a DBI lookup
 * and the server's RMI control object. home() must run first, because it sets the shared home
 * field that watched(), logged(), launcher(), java() and output() all resolve against. Every
 * process started through java() is kept in processes so stop() can end them before the helper.
 */
package wcds.dataAcquisition.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.Units;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import wcds.StandIns;
import wcds.data.DbiDataApp;
import wcds.dbi.RmiDbiWrapper;

/**
 * The validate/transform server, the stand-in decoder running the ValidateTransformWriter and the
 * stand-in launcher as processes (ports 1398 and 1399) in a folder with the shipped settings,
 * replaying every 2 seconds.
 */
class ValidateTransformServerTest {

  /**
   * Absolute path of the working directory's config folder, so the copied settings can point back
   * at the shipped dependencies file and scripts whatever folder a process runs in.
   */
  static final String CONFIG = new File("config").getAbsolutePath();

  /**
   * The current run's folder; null until home() is called, so every other helper depends on home()
   * having run.
   */
  File home;
  /**
   * Processes started by java(), in start order, destroyed together by stop().
   */
  List<Process> processes = new ArrayList<Process>();

  /** The folder of a run, with the shipped cwms.properties on ports 1398 and 1399 less the lines of the keys dropped. */
  File home(String... dropped) throws Exception {
    // A fresh temporary folder per call, so runs never see each other's batches or logs.
    home = Files.createTempDirectory("vt").toFile();
    // Three URL rewrites: ":1099/" becomes ":1399/", where launcher() runs its helper; ":1098/"
    // becomes ":1398/", the port each test starts the server on; ":10101" becomes ":10599".
    String settings = new String(Files.readAllBytes(new File(CONFIG, "properties/cwms.properties").toPath()))
        .replace(":1099/", ":1399/").replace(":1098/", ":1398/").replace(":10101", ":10599");
    // Each key is used as a multiline regex anchored at line start; its whole line is replaced by
    // an empty line rather than removed.
    for (String key : dropped) {
      settings = settings.replaceAll("(?m)^" + key + "=.*$", "");
    }
    // Appended after the shipped lines; a replay interval of type "se" with length 2 and threshold
    // 1 is what the replay test relies on.
    settings += "validate-transform.file.depfile=" + CONFIG + "/validate-transform/dependencies\n"
        + "validate-transform.file.script=" + CONFIG + "/validate-transform/validate.sh\n"
        + "validate-transform.replay.threshold=1\nvalidate-transform.replay.interval.type=se\n"
        + "validate-transform.replay.interval.length=2\n";
    // The server is started with CWMS_HOME=., so it must find its settings at config/properties
    // under the run folder.
    new File(home, "config/properties").mkdirs();
    Files.write(new File(home, "config/properties/cwms.properties").toPath(), settings.getBytes());
    // Both folders exist before any process starts, so the polling helpers can call list() on them
    // from the first check.
    watched().mkdirs();
    logged().mkdirs();
    return home;
  }

  /**
   * The folder the server scans for batches: a data file plus a matching ".ctrl" file.
   */
  File watched() {
    return new File(home, "dated/validate-transform/watched");
  }

  /**
   * The folder where a handled batch's data file ends up, whether it was posted or dropped.
   */
  File logged() {
    return new File(home, "dated/validate-transform/log");
  }

  /**
   * Gives the helper the absolute run folder as CWMS_HOME and port 1399, matching the rewritten
   * settings.
   */
  StandIns launcher() throws Exception {
    return new StandIns("-DCWMS_HOME=" + home, "1399");
  }

  /** A java program run in the folder, printing to <name>.out there. */
  Process java(String name, String... args) throws Exception {
    // Reuses this JVM's class path so the child runs the same compiled classes; CWMS_HOME=. works
    // because the process directory is set to home on the next line.
    List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-DCWMS_HOME=.", "-cp", System.getProperty("java.class.path")));
    cmd.addAll(Arrays.asList(args));
    // stderr is merged into stdout and both go to <name>.out, so output() and waitFor() see
    // everything the process printed.
    Process p = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true).redirectOutput(new File(home, name + ".out")).start();
    processes.add(p);
    return p;
  }

  String output(String name) throws Exception {
    File out = new File(home, name + ".out");
    // Returns an empty string before the process has created its file, so polling loops can start
    // immediately.
    return out.exists() ? new String(Files.readAllBytes(out.toPath())) : "";
  }

  /** Waits up to the seconds for the program's output to hold the text, and returns the output. */
  String waitFor(String name, String text, int seconds) throws Exception {
    // Polls every 100 ms, seconds*10 times at most; for example, 30 seconds gives up to 300
    // checks.
    for (int i = 0; i < seconds * 10 && !output(name).contains(text); i++) {
      Thread.sleep(100);
    }
    // The failure message carries the full output, so a timeout shows what the program did print.
    assertTrue(output(name).contains(text), name + " did not print " + text + ":\n" + output(name));
    return output(name);
  }

  void waitForEmptyWatched(int seconds) throws Exception {
    // Same 100 ms polling; an empty watched folder means the server has taken both files of each
    // batch.
    for (int i = 0; i < seconds * 10 && watched().list().length > 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(0, watched().list().length, Arrays.toString(watched().list()));
  }

  void stop(StandIns standIns) throws Exception {
    // Each process is destroyed and then awaited, so it has exited before the helper it talks to
    // is stopped.
    for (Process p : processes) {
      p.destroy();
      p.waitFor();
    }
    standIns.stop();
  }

  @Test
  void writtenBatchIsExtractedValidatedPostedAndLogged() throws Exception {
    // Called with no keys, so every shipped setting is kept.
    home();
    // the script first prints more than a pipe holds
    File noisy = new File(home, "noisy.sh");
    // The script writes 200000 bytes to stdout and 200000 to stderr before running the real
    // validate.sh with the same arguments. If the server did not read both streams while the
    // script runs, the script would stall on a full pipe and the batch would never leave the
    // watched folder.
    Files.write(noisy.toPath(), ("#!/bin/sh\nhead -c 200000 /dev/zero\nhead -c 200000 /dev/zero >&2\nexec "
        + CONFIG + "/validate-transform/validate.sh \"$@\"\n").getBytes());
    noisy.setExecutable(true);
    // Appended after the script line that home() wrote, so the file holds two script entries and
    // this one comes later.
    Files.write(new File(home, "config/properties/cwms.properties").toPath(),
        ("validate-transform.file.script=" + noisy + "\n").getBytes(), StandardOpenOption.APPEND);
    // The helper must be up before the decoder and the server start, since both reach it through
    // the rewritten URLs.
    StandIns standIns = launcher();
    try {
      // The decoder replays decoded.txt with an interval of type "se" and length 2.
      java("decoder", "standin.ShefProcess", CONFIG + "/validate-transform/decoded.txt", "se", "2");
      // Waits up to 10 seconds, 100 checks of 100 ms, for the decoder to write both files of one
      // batch.
      for (int i = 0; i < 100 && watched().list().length < 2; i++) {
        Thread.sleep(100);
      }
      String[] batch = watched().list();
      // Sorting puts the data file before its control file, since "X" sorts before "X.ctrl".
      Arrays.sort(batch);
      assertEquals(2, batch.length, Arrays.toString(batch));
      // The two files must pair up as name and name.ctrl; otherwise this is not one complete
      // batch.
      assertEquals(batch[0] + ".ctrl", batch[1]);

      // The server is started only after the batch is complete, so its first scan finds the whole
      // batch.
      java("server", "wcds.dataAcquisition.transform.ValidateTransformServer", "1398");
      waitFor("server", "ValidateTransformServer started", 30);
      // The batch files are gone once the server has finished the batch.
      waitForEmptyWatched(30);
      // Only the data file is kept in the log folder; the control file is not.
      assertEquals(Arrays.asList(batch[0]), Arrays.asList(logged().list()));
      // The helper's output proves that the extract went to the DBI before validation.
      assertTrue(standIns.output().contains("DBI ExtractToDss /dated/validate-transform/extract.dss from VT: T"), standIns.output());
      // Two posted entries with no errors match the three revised values checked below being
      // written in the expected form.
      waitFor("server", "Post statistics: 2 entries, 0 errors", 10);

      // The script left out the raw series' negative values; the DBI has the rest as the revised series.
      DbiDataApp app = DbiDataApp.buildApp("test", new RmiDbiWrapper("//127.1.1.1:1399/DBI"));
      // quarter is 900000 ms, which is 15 minutes, the step of the 15Minutes series; the retrieved
      // window spans four steps from t0.
      long t0 = 1704067200000L, quarter = 900000L;
      DataSetTx rev = (DataSetTx)app.retrieve(null, new DataSetTxTemplate(
          new DescriptionTx("Gauge1.Stage.Inst.15Minutes.0.rev"), t0, t0 + 4 * quarter, new Units()));
      // t0 + 2 * quarter is absent: that raw value was the one the script dropped.
      assertArrayEquals(new long[] {t0, t0 + quarter, t0 + 3 * quarter}, rev.getTimes());
      assertArrayEquals(new double[] {4.10, 4.12, 4.15}, rev.getValues());
      // Clears the DbiDataApp built above, so a later lookup in this JVM builds a new one.
      DbiDataApp.clearApp();

      // The server publishes its control object in the RMI registry on its own port 1398 under the
      // name ValidateTransform.
      ValidateTransformControl control = (ValidateTransformControl)Naming.lookup("//127.1.1.1:1398/ValidateTransform");
      assertFalse(control.isProcessing());
      assertEquals("UTC", control.getTimeZone().getID());
      // The revised DSS file URL follows the ":1399/" rewrite that home() made.
      assertEquals("//127.1.1.1:1399/dated/validate-transform/post.dss", control.getRevisedDssFileUrl());
      // The lookup is given "GAUGE1" in upper case yet still finds the series the DBI stored as
      // "Gauge1", and it maps to the /VT/GAUGE1/STAGE//15MIN/REV/ pathname.
      assertEquals("/VT/GAUGE1/STAGE//15MIN/REV/", control.getRevisedExtract("GAUGE1.Stage.Inst.15Minutes.0.rev").getDssPathname());
      // Raw series are not revised extracts, so the lookup returns null for them.
      assertNull(control.getRevisedExtract("Gauge1.Stage.Inst.15Minutes.0.raw"));
    } finally {
      stop(standIns);
    }
  }

  @Test
  void batchWithoutDataIsReplayedThenDropped() throws Exception {
    // Needs the settings of home() for the replay threshold of 1 and the 2-second interval.
    home();
    StandIns standIns = launcher();
    try {
      // Hand-written batch header: stream name, start and end times in milliseconds, the count of
      // descriptions, then that many description lines.
      Files.write(new File(watched(), "HAND.1").toPath(),
          "_streamName=HAND\n_startTime=1735689600000\n_endTime=1735693200000\n_descs=1\nGauge1.Stage.Inst.15Minutes.0.raw\n".getBytes());
      // The control file is written after the data file, so a scan never finds a control file
      // without its data.
      Files.write(new File(watched(), "HAND.1.ctrl").toPath(), new byte[] {1});
      java("server", "wcds.dataAcquisition.transform.ValidateTransformServer", "1398");
      // The threshold message appears once the replays run out; up to 30 seconds covers the
      // 2-second interval.
      String out = waitFor("server", "Replay count exceeded threshold value of: 1", 30);
      // Three pieces after splitting means the phrase appears twice: the first try and the one
      // replay that a threshold of 1 allows.
      assertEquals(3, out.split("containing 1 primary Extracts").length, out);
      waitForEmptyWatched(5);
      // A dropped batch is still moved into the log folder, like a posted one.
      assertEquals(Arrays.asList("HAND.1"), Arrays.asList(logged().list()));
      // No PostToOracle request reached the helper, so nothing was posted for the empty batch.
      assertFalse(standIns.output().contains("PostToOracle"), standIns.output());
    } finally {
      stop(standIns);
    }
  }

  @Test
  void missingRequiredSettingStopsTheServer() throws Exception {
    // Dropping this key blanks its line, so the server starts without a value it needs.
    home("validate-transform.url.extract.dss");
    Process server = java("server", "wcds.dataAcquisition.transform.ValidateTransformServer", "1398");
    // The server must exit by itself within 30 seconds; if it did not, waitFor returns false and
    // the test fails.
    assertTrue(server.waitFor(30, TimeUnit.SECONDS));
    // The exit status is checked as the process reports it, 255.
    assertEquals(255, server.exitValue());
    assertTrue(output("server").contains("Property not defined: 'validate-transform.url.extract.dss'. Exiting."), output("server"));
    // The settings check happens before startup completes, so the started message is never
    // printed.
    assertFalse(output("server").contains("ValidateTransformServer started"), output("server"));
  }
}
