// Stand-in for the maker's DatedFileNamer: names new files in a folder after a base name and the
// top of the interval at a time, "<base>.<yyyyMMdd.HHmmss>" (in UTC, or local time), adding
// ".<n>" when that file exists.
package hec.io;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import rma.util.TimeInterval;

public class DatedFileNamer {

  private String dir;
  private String base;
  private TimeInterval interval;
  private boolean localTime;

  public DatedFileNamer(String dir, String base, TimeInterval interval, boolean localTime) {
    this.dir = dir;
    this.base = base;
    this.interval = interval;
    this.localTime = localTime;
  }

  /** The path of a file not yet there for the time (ms). */
  public String getNewFilename(long time) {
    long length = interval.getInterval();
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmmss");
    if (!localTime) {
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    String name = base + "." + format.format(new Date(length > 0 ? time - time % length : time));
    File file = new File(dir, name);
    for (int n = 1; file.exists(); n++) {
      file = new File(dir, name + "." + n);
    }
    return file.getPath();
  }
}
