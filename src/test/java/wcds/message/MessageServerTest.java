/*
 * Starts two message servers as their own processes, a main one on port 10101 and an echo server
 * on 10102. Both run on a copy of the shipped settings in a temporary CWMS_HOME. The tests talk to
 * them with MessageClient, the way components and listeners do. Queries ask the server to reply to
 * LISTENER; a daemon thread accepts each connection on port 12001 and queues its whole text in
 * replies, where ask() and reply() look for a matching reply. All state is static and shared, so
 * the servers, the registered sources and their alarms carry over between tests, and stopServers()
 * sends StopMessageServer to both at the end.
 */
package wcds.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.message.MessageClient;

import wcds.StandIns;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the message servers of the shipped settings (ports 10101 and 10102) as their own
 * processes on a copy of config/, and talks to them as components and listeners do.
 */
class MessageServerTest {

  /**
   * Sender ids take the form NAME@host:port; the server lists each sender as a source under this
   * id.
   */
  static final String WRITER = "STREAMDCWRITER@127.1.1.1:5000";
  static final String QUIET = "QUIETSOURCE@127.1.1.1:5001";
  /**
   * Address that replies are sent to; it must match the port listenSocket binds.
   */
  static final String LISTENER = "127.1.1.1:12001";
  static final String CALLER = "CALLER@127.1.1.1:5002";
  static final String ECHO = "//127.1.1.1:10102";

  static Path home;
  static Process server, echoServer;
  static StandIns standIns;
  static ServerSocket listenSocket;
  /**
   * Each entry is the full text of one connection to the listener socket; the queue is shared by
   * every query, so ask() clears it first.
   */
  static final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();

  @BeforeAll
  static void startServers() throws Exception {
    home = Files.createTempDirectory("cwms");
    copyConfig(home);
    // Bound before the servers start, so no reply sent to LISTENER is refused.
    listenSocket = new ServerSocket(12001);
    // Port 1099 and the user alice are what the notification test later expects to see in this
    // helper's output.
    standIns = new StandIns("1099", "alice");
    server = startServer(home, "10101");
    // The echo server starts after the main server because the main server's responses forward
    // messages to port 10102.
    echoServer = startServer(home, "10102");
    Thread t = new Thread() {
      public void run() {
        try {
          while (true) {
            Socket s = listenSocket.accept();
            // readAllBytes blocks until the sender closes its side, so each queued string is one
            // complete reply.
            replies.add(new String(s.getInputStream().readAllBytes()));
            s.close();
          }
        } catch (Exception e) {
        }
      }
    };
    t.setDaemon(true);
    t.start();
    // the quiet source registers a 1-minute heartbeat and then says nothing
    assertNull(send(QUIET, "StatusIntervalMinutes", "StatusIntervalMinutes=1;"));
    // Registers WRITER with a 15-minute heartbeat, so it raises no missed-heartbeat alarm during
    // the run, and gives it a State message for the replay and listing tests.
    assertNull(send(WRITER, "StatusIntervalMinutes", "StatusIntervalMinutes=15;"));
    assertNull(send(WRITER, "Status", "MinutesInactive=0;"));
    assertNull(send(WRITER, "State", "Connected"));
  }

  @AfterAll
  static void stopServers() throws Exception {
    // Closing the listener first ends the accepting thread.
    if (listenSocket != null) {
      listenSocket.close();
    }
    if (standIns != null) {
      standIns.stop();
    }
    if (echoServer != null) {
      // Sent straight to the echo server, since the plain send() overload always targets port
      // 10101.
      send("test", "ControlMessage", "StopMessageServer", "//127.1.1.1:10102");
    }
    if (server != null) {
      send("test", "ControlMessage", "StopMessageServer");
    }
    // Only the main server's exit is asserted; up to 40 seconds covers its shutdown.
    boolean stopped = server != null && server.waitFor(40, TimeUnit.SECONDS);
    for (Process p : new Process[] {server, echoServer}) {
      if (p != null) {
        // Any server still running after a further wait of up to 20 seconds is killed, so no
        // process outlives the test run.
        p.waitFor(20, TimeUnit.SECONDS);
        p.destroyForcibly();
      }
    }
    assertTrue(stopped, "StopMessageServer ends the server");
    // A server that stopped on the control message reports exit status 0.
    assertEquals(0, server.exitValue());
  }

  static void copyConfig(Path home) throws Exception {
    for (String f : new String[] {"config/properties/cwms.properties", "config/message/responses.10101"}) {
      Path to = home.resolve(f);
      Files.createDirectories(to.getParent());
      // Source paths are relative, so the tests must run from the project root.
      Files.copy(Paths.get(f), to);
    }
    // the echo server: a header without actions, then an action with a blank redundancy field
    // whose command writes more than a pipe holds before it notes the message type, and a job
    // that takes its time
    Files.write(home.resolve("config/message/responses.10102"), ("messagesource/type = NOSUCH / None\n"
        + "messagesource/type = * / *Call\n"
        + "0;1; ;head -c 200000 /dev/zero; echo $MESSAGETYPE >> $CWMS_HOME/dated/message/calls.log\n"
        + "0;1;f;sleep 30\n").getBytes());
  }

  static Process startServer(Path home, String port) throws Exception {
    Process p = new ProcessBuilder("java", "-DCWMS_HOME=" + home, "-cp",
        System.getProperty("java.class.path"), "wcds.message.MessageServer", port)
        .redirectErrorStream(true).redirectOutput(home.resolve("out." + port).toFile()).start();
    // Polls up to 100 times at 200 ms, about 20 seconds, until the port accepts a connection.
    for (int i = 0; i < 100; i++) {
      try {
        new Socket("127.1.1.1", Integer.parseInt(port)).close();
        // A successful connection means the server is listening; the probe socket is closed right
        // away.
        return p;
      } catch (Exception e) {
        Thread.sleep(200);
      }
    }
    throw new AssertionError("server on " + port + " did not open its socket");
  }

  static String send(String from, String type, String body) {
    return send(from, type, body, "//127.1.1.1:10101");
  }

  static String send(String from, String type, String body, String url) {
    MessageClient mc = new MessageClient();
    mc.set(from, url);
    return mc.sendMessage(type, body);
  }

  /** The next reply holding text, waiting up to the given seconds; null when none came. */
  static String reply(String text, int seconds) throws Exception {
    long end = System.currentTimeMillis() + seconds * 1000L;
    String r;
    // Waits at most until the deadline for each reply, skipping non-matching ones; Math.max keeps
    // the timeout at least 1 ms, so once past the deadline the loop only drains what is already
    // queued and then returns null.
    while ((r = replies.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
      if (r.contains(text)) {
        return r;
      }
    }
    return null;
  }

  static String ask(String type, String body, String text) throws Exception {
    return ask(type, body, text, "//127.1.1.1:10101");
  }

  static String ask(String type, String body, String text, String url) throws Exception {
    // Clearing first stops an older reply that holds the same text from being taken as the answer.
    replies.clear();
    // The ListenerURL field tells the server where to send its answer; the send itself must be
    // accepted, returning null.
    assertNull(send("test", type, "ListenerURL=" + LISTENER + ";" + body, url));
    return reply(text, 20);
  }

  static String log(Path home, String port) throws Exception {
    // Reads every day log of the port whose name starts MessageServer.<port>.dy. and joins them,
    // in the order listFiles returns them.
    File[] logs = home.resolve("dated/message/logs").toFile().listFiles();
    StringBuffer sb = new StringBuffer();
    for (File f : logs) {
      if (f.getName().startsWith("MessageServer." + port + ".dy.")) {
        sb.append(new String(Files.readAllBytes(f.toPath())));
      }
    }
    return sb.toString();
  }

  /** The file's text once it holds text, waiting up to 10 seconds; "" while there is no file. */
  static String fileText(Path file, String text) throws Exception {
    String s = "";
    for (int i = 0; i < 50 && !s.contains(text); i++) {
      Thread.sleep(200);
      // The file may appear only after the first checks, so each pass reads it again from scratch.
      s = file.toFile().exists() ? new String(Files.readAllBytes(file)) : "";
    }
    return s;
  }

  static String alarmID(String source, String type) throws Exception {
    return alarmID(source, type, "//127.1.1.1:10101");
  }

  static String alarmID(String source, String type, String url) throws Exception {
    String list = ask("ListAlarmsForComponent", "ComponentName=" + source + ";", "AlarmListForComponent=" + source, url);
    assertNotNull(list);
    int e = list.indexOf(" " + type + "/");
    // Takes the text between the last '/' before " type/" and that match; for a list holding "/a3
    // DiskFull/", the result is "a3". Returns null when the type is not listed.
    return e < 0 ? null : list.substring(list.lastIndexOf('/', e) + 1, e);
  }

  @Test
  void startsOnItsSettingsAndLogsTheDay() throws Exception {
    String log = log(home, "10101");
    // The day log must show the version and the echo action loaded from responses.10101.
    assertTrue(log.contains("MessageServer Version 1.13"));
    assertTrue(log.contains("Adding action to current response ==>0;1;t;EchoToMessageServer //127.1.1.1:10102"));
    // Started without CWMS_HOME and with port 5, so the port check alone decides the outcome.
    Process bad = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
        "wcds.message.MessageServer", "5").redirectErrorStream(true).start();
    String out = new String(bad.getInputStream().readAllBytes());
    bad.waitFor();
    // Port 5 is below the accepted range, so the server refuses it and exits with a nonzero
    // status.
    assertTrue(out.contains("portNumber out of range 1000 to 65535 - 5"), out);
    assertTrue(bad.exitValue() != 0);
  }

  @Test
  void keepsTheLatestMessageOfEachSourceAndListsSources() throws Exception {
    String r = ask("ListSources", "IDMask=*;", "Data Sources:");
    assertTrue(r.contains("/" + WRITER + "/") && r.contains("/" + QUIET + "/"), r);
    // The server keeps each source's latest message in MessageServer.10101.dss; WRITER's State
    // appears as a /source/STATE///// path.
    String dss = new String(Files.readAllBytes(home.resolve("dated/message/MessageServer.10101.dss")));
    assertTrue(dss.contains("/" + WRITER + "/STATE/////\n"), dss);
  }

  @Test
  void listenerGetsReplayThenLiveMessagesUntilRemoved() throws Exception {
    // ReplayHours=1 first returns the stored State message; "Replay Finished" then marks the start
    // of live messages.
    String replay = ask("AddListener", "ListenTo=" + WRITER + ";ReplayHours=1;", "MessageType=State");
    assertTrue(replay.contains("Message=Connected"), replay);
    assertNotNull(reply("Replay Finished", 20));
    send(WRITER, "State", "Writing");
    assertNotNull(reply("Message=Writing", 20));
    // The listener URL is given with a "//" prefix here, and the server still matches it to the
    // one added without it.
    assertNull(send("test", "RemoveListener", "ListenerURL=//" + LISTENER + ";ListenTo=" + WRITER + ";"));
    // Gives the server time to apply the removal before the next message, so a late "Idle" reply
    // would really be a failure.
    Thread.sleep(1000);
    send(WRITER, "State", "Idle");
    assertNull(reply("Message=Idle", 3));
    // A source that never sent a message gets an error reply instead of a replay.
    assertTrue(ask("AddListener", "ListenTo=NOSUCHSOURCE;ReplayHours=0;", "Server Response")
        .contains("Error! No messages on this server from NOSUCHSOURCE!"));
  }

  @Test
  void answersAlarmQueries() throws Exception {
    send(WRITER, "DiskFull", "Disk at 99 percent");
    // Waits a second for the server to record the alarm before listing it.
    Thread.sleep(1000);
    String id = alarmID(WRITER, "DiskFull");
    assertNotNull(id);
    String details = ask("GetDetailsForAlarm", "AlarmID=" + id + ";", "DetailedStatusOfAlarm=" + id);
    assertTrue(details.contains("type=DiskFull;") && details.contains("BodyOfLastMessage=Disk at 99 percent"), details);
    send(WRITER, "FanStopped", "Fan 3 ");
    Thread.sleep(1000);
    String fan = alarmID(WRITER, "FanStopped");
    details = ask("GetDetailsForAlarm", "AlarmID=" + fan + ";", "DetailedStatusOfAlarm=" + fan);
    // The body was sent as "Fan 3 "; endsWith shows the trailing space is dropped before the
    // closing ';'.
    assertTrue(details.endsWith("BodyOfLastMessage=Fan 3;"), details);
    String status = ask("ReportAlarmStatus", "ComponentName=" + WRITER + ";", "AlarmStatusForComponent=");
    // StatusIntervalMinutes=15 is the heartbeat WRITER registered in startServers().
    assertTrue(status.contains("componentRecognized=true;") && status.contains(";StatusIntervalMinutes=15;"), status);
    assertTrue(ask("ReportAlarmStatus", "ComponentName=NOSUCHSOURCE;", "AlarmStatusForComponent=")
        .contains("componentRecognized=false;"));
  }

  @Test
  void respondsWithShellCommandAndEcho() throws Exception {
    send(WRITER, "LowBattery", "Battery at 10 percent");
    String line = fileText(home.resolve("dated/message/alarms.log"), "LowBattery");
    // The alarm line is written by a shell response of the main server: an id of the form a
    // followed by digits, then source, type and body.
    assertTrue(line.matches("(?s).*a\\d+ " + WRITER + " LowBattery Battery at 10 percent\n.*"), line);
    String echoed = "";
    // Polls the echo server's day log up to 50 times at 200 ms until the forwarded message
    // appears.
    for (int i = 0; i < 50 && !echoed.contains("MessageType=LowBattery"); i++) {
      Thread.sleep(200);
      echoed = log(home, "10102");
    }
    assertTrue(echoed.contains("From=" + WRITER + ";MessageType=LowBattery"));
  }

  @Test
  void echoServerRunsItsResponsesWithTheMessageTypeAsAValueAndResetsNoAlarmWithJobsLeft() throws Exception {
    send(CALLER, "Operator's Call", "Pick up");
    // The echo server's response writes 200000 bytes before logging the type, so the log entry
    // appears only if the command's output is drained. The type, with its apostrophe and space,
    // reaches the shell intact as $MESSAGETYPE.
    assertEquals("Operator's Call\n", fileText(home.resolve("dated/message/calls.log"), "Call"));
    // the alarm's sleeping job keeps it from a reset, and it stays as it was
    send("test", "ResetAlarm", "ComponentName=" + CALLER + ";MessageType=Operator's Call;UserName=bob;", ECHO);
    Thread.sleep(1000);
    // The alarm still exists on the echo server after the reset request.
    String id = alarmID(CALLER, "Operator's Call", ECHO);
    String details = ask("GetDetailsForAlarm", "AlarmID=" + id + ";", "DetailedStatusOfAlarm=" + id, ECHO);
    assertTrue(details.contains("state=triggered;"), details);
  }

  @Test
  void addressesMayHoldZeroButNoFieldAbove255() {
    // A field of 0 is accepted, so checkURL returns null, while 256 makes it return an error.
    assertNull(MessageServer.checkURL("//127.0.0.1:10101"));
    assertNotNull(MessageServer.checkURL("//127.1.1.256:10101"));
  }

  @Test
  void notifiesTheLoggedInClientsOfAlarmsAndTheirReset() throws Exception {
    // Only helper output written after this point is searched, so older notifications cannot
    // match.
    int from = standIns.output().length();
    send(WRITER, "DoorAlarm", "door open");
    String line = standIns.waitFor("DoorAlarm alarm from", 20, from);
    assertNotNull(line, standIns.output());
    // The expected notice names the user alice and carries color fields: 250,110,140 for a raised
    // alarm here, 192,192,192 for the cleared one below.
    assertTrue(line.matches("alice alarm \\[0,0,0 on 250,110,140\\]: .* >R> MessageServer@//.*:10101 -- DoorAlarm alarm from " + WRITER), line);
    // Waits past the 10-second process watcher period, as in the acknowledge test, so the reset is
    // not held back by the alarm's jobs.
    Thread.sleep(11000);
    from = standIns.output().length();
    send("test", "ResetAlarm", "ComponentName=" + WRITER + ";MessageType=DoorAlarm;UserName=bob;");
    line = standIns.waitFor("Condition cleared", 20, from);
    assertNotNull(line, standIns.output());
    assertTrue(line.startsWith("alice alarm [0,0,0 on 192,192,192]: ") && line.contains(" >G> "), line);
  }

  @Test
  void acknowledgeDeactivateAndResetChangeTheAlarm() throws Exception {
    send(WRITER, "PumpFailed", "Pump 2");
    Thread.sleep(1000);
    String id = alarmID(WRITER, "PumpFailed");
    send("test", "AcknowledgeAlarm", "AlarmID=" + id + ";UserName=bob;");
    // Each state change is read back through GetDetailsForAlarm; the user name is part of the
    // state text.
    assertTrue(ask("GetDetailsForAlarm", "AlarmID=" + id + ";", id).contains("state=acknowledged (bob);"));
    send("test", "DeactivateAlarm", "AlarmID=" + id + ";UserName=bob;");
    assertTrue(ask("GetDetailsForAlarm", "AlarmID=" + id + ";", id).contains("state=deactivated(bob);"));
    // the process watcher lets go of the alarm's finished jobs within 10 seconds
    Thread.sleep(11000);
    send("test", "ResetAlarm", "ComponentName=" + WRITER + ";MessageType=PumpFailed;UserName=bob;");
    Thread.sleep(1000);
    // After a reset, the alarm is no longer listed for the component.
    assertNull(alarmID(WRITER, "PumpFailed"));
  }

  @Test
  void missedHeartbeatRaisesAnAlarmThatShuttingDownClears() throws Exception {
    // 2.2 heartbeat intervals, checked every 10 seconds
    String id = null;
    // Tries up to 40 times, 5 seconds apart, about 200 seconds, which covers 2.2 one-minute
    // intervals plus the check period.
    for (int i = 0; i < 40 && id == null; i++) {
      id = alarmID(QUIET, "MissedHeartBeat");
      if (id == null) {
        Thread.sleep(5000);
      }
    }
    assertNotNull(id, "MissedHeartBeat alarm");
    // Waits past the 10-second watcher period, as in the acknowledge test, before the clearing
    // message.
    Thread.sleep(11000);
    // A "Shutting Down" message from the source clears its missed-heartbeat alarm.
    send(QUIET, "Shutting Down", "Maintenance");
    Thread.sleep(1000);
    assertNull(alarmID(QUIET, "MissedHeartBeat"));
  }

  @Test
  void controlMessagesLogAndReload() throws Exception {
    send("test", "ControlMessage", "logStatusInfo");
    send("test", "ControlMessage", "reloadConfiguration");
    String log = "";
    // Polls the day log up to 50 times at 200 ms; the reload entry comes after the status entry.
    for (int i = 0; i < 50 && !log.contains("Config before reload"); i++) {
      Thread.sleep(200);
      log = log(home, "10101");
    }
    assertTrue(log.contains("Current Message Server Status Information"));
    assertTrue(log.contains("Config before reload"));
  }
}
