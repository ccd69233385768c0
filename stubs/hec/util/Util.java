// Stand-in for the maker's hec.util.Util: the parsing, time-text and mask helpers the
// message system calls, written from its callers.
package hec.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Util {

  /** Pattern of the times written in messages and logs. */
  static final String MSG_TIME_SEC = "ddMMMyyyy HH:mm:ss z";

  // Last modification time seen for each path given to hasFileBeenModified
  private Hashtable lastModified = new Hashtable();

  /**
   * True on the first call for a path, even when the file is missing;
   * afterwards true only when the file's modification time has changed.
   */
  public boolean hasFileBeenModified(String path) {
    Long now = new Long(new File(path).lastModified());
    Long before = (Long)lastModified.put(path, now);
    return before == null || !before.equals(now);
  }

  public static int parseInt(String s, int dflt) {
    if (s == null) {
      return dflt;
    }
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  public static SimpleDateFormat getSdfMsgTimeSecObj() {
    return new SimpleDateFormat(MSG_TIME_SEC);
  }

  public static SimpleDateFormat getSdfMsgTimeSecUTCObj() {
    SimpleDateFormat sdf = new SimpleDateFormat(MSG_TIME_SEC);
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf;
  }

  /** The current local time to the minute. */
  public static String msgTime() {
    return new SimpleDateFormat("ddMMMyyyy HH:mm z").format(new Date());
  }

  public static String msgTimeSec() {
    return getSdfMsgTimeSecObj().format(new Date());
  }

  public static String msgTimeSecUTC() {
    return getSdfMsgTimeSecUTCObj().format(new Date());
  }

  /**
   * Value of the first whole "key=" in text, up to the next ';' or the end;
   * null when text is null or holds no such key.
   */
  public static String getKeyWordValue(String text, String key) {
    if (text == null || key == null) {
      return null;
    }
    String k = key + "=";
    int b = -1;
    while ((b = text.indexOf(k, b + 1)) >= 0) {
      if (b == 0 || text.charAt(b - 1) == ';' || Character.isWhitespace(text.charAt(b - 1))) {
        int e = text.indexOf(';', b);
        return text.substring(b + k.length(), e < 0 ? text.length() : e);
      }
    }
    return null;
  }

  /**
   * Matches text against a mask in which '*' stands for any characters and
   * '|' separates alternatives.  With caseSensitive false case is ignored.
   */
  public static boolean matchesMask(String text, String mask, boolean caseSensitive) {
    if (text == null || mask == null) {
      return false;
    }
    StringTokenizer st = new StringTokenizer(mask, "|");
    while (st.hasMoreTokens()) {
      String m = st.nextToken().trim();
      if (caseSensitive ? matches(text, m) : matches(text.toUpperCase(), m.toUpperCase())) {
        return true;
      }
    }
    return false;
  }

  private static boolean matches(String text, String mask) {
    int star = mask.indexOf('*');
    if (star < 0) {
      return text.equals(mask);
    }
    if (!text.startsWith(mask.substring(0, star))) {
      return false;
    }
    String rest = mask.substring(star + 1);
    for (int i = star; i <= text.length(); i++) {
      if (matches(text.substring(i), rest)) {
        return true;
      }
    }
    return false;
  }

  public static void waitMillis(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }
}
