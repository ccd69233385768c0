package wcds;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Runs the stand-in launcher of the README as its own process and keeps what it prints. */
public class StandIns {

  public final Process process;
  private final StringBuffer output = new StringBuffer();

  /** Arguments starting with -D are given to java, the others to the launcher. */
  public StandIns(String... args) throws Exception {
    java.util.List<String> cmd = new java.util.ArrayList<String>();
    cmd.add("java");
    for (String a : args) {
      if (a.startsWith("-D")) {
        cmd.add(a);
      }
    }
    cmd.add("-cp");
    // The child runs with the test's own classpath, so it finds the same classes.
    cmd.add(System.getProperty("java.class.path"));
    cmd.add("standin.StandInServers");
    for (String a : args) {
      if (!a.startsWith("-D")) {
        cmd.add(a);
      }
    }
    // stderr is merged into stdout, so errors also reach output() and waitFor.
    process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Reading continuously keeps the child from blocking on a full output pipe.
    Thread t = new Thread() {
      public void run() {
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
          String line;
          while ((line = in.readLine()) != null) {
            synchronized (output) {
              output.append(line).append('\n');
            }
          }
        } catch (Exception e) {
        }
      }
    };
    t.setDaemon(true);
    t.start();
    if (waitFor("Stand-in servers ready", 30, 0) == null) {
      throw new AssertionError("stand-ins did not start: " + output());
    }
  }

  public String output() {
    synchronized (output) {
      return output.toString();
    }
  }

  /** The first line printed from offset on holding text, waiting up to the given seconds; null when none. */
  public String waitFor(String text, int seconds, int offset) throws Exception {
    // Polls every 100 ms, so 30 seconds means up to 300 looks at the output.
    for (int i = 0; i < seconds * 10; i++) {
      // offset lets a caller skip output it has already matched.
      for (String line : output().substring(offset).split("\n")) {
        if (line.contains(text)) {
          return line;
        }
      }
      Thread.sleep(100);
    }
    return null;
  }

  public void stop() throws Exception {
    process.destroy();
    process.waitFor();
  }
}
