// Stand-in for the maker's RMAIO: the message dialogs and parsing helpers the project calls.
package rma.util;

import java.awt.Component;
import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;

public class RMAIO {

  /** The date forms parseDate reads, e.g. "05Mar2024 1330", "05Mar2024, 1330", "05Mar2024". */
  static final String[] DATE_FORMATS = {"ddMMMyyyy HHmm", "ddMMMyyyy, HHmm", "ddMMMyyyy"};

  public static void postWarning(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
  }

  public static void postError(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /** Asks Yes or No; JOptionPane.YES_OPTION (0) for Yes. */
  public static int postYesNoWarning(Component parent, String message) {
    return JOptionPane.showConfirmDialog(parent, message, "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
  }

  /** The integer in s, or Integer.MIN_VALUE when there is none. */
  public static int parseInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return Integer.MIN_VALUE;
    }
  }

  /** The settings file of that name: $CWMS_HOME/config/properties/name (CWMS_HOME a system property, default "."). */
  public static String getPropertyFilePath(String name) {
    return System.getProperty("CWMS_HOME", ".") + "/config/properties/" + name;
  }

  /** The time of a date in UTC, in milliseconds; Long.MIN_VALUE when it is not a date. */
  public static long parseDate(String s) {
    return parseDate(s, null);
  }

  /** The time of a date in the zone (UTC when null), in milliseconds; Long.MIN_VALUE when it is not a date. */
  public static long parseDate(String s, TimeZone tz) {
    if (s == null) {
      return Long.MIN_VALUE;
    }
    s = s.trim();
    for (int i = 0; i < DATE_FORMATS.length; i++) {
      SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i], Locale.US);
      format.setLenient(false);
      format.setTimeZone(tz != null ? tz : TimeZone.getTimeZone("UTC"));
      ParsePosition pos = new ParsePosition(0);
      Date date = format.parse(s, pos);
      if (date != null && pos.getIndex() == s.length()) {
        return date.getTime();
      }
    }
    return Long.MIN_VALUE;
  }

  /** The time (ms) in the SimpleDateFormat pattern, in the zone (UTC when null). */
  public static String formatDate(long time, String pattern, TimeZone tz) {
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    format.setTimeZone(tz != null ? tz : TimeZone.getTimeZone("UTC"));
    return format.format(new Date(time));
  }

  /** The number with the given count of decimals. */
  public static String setPrecision2(double value, int decimals) {
    return String.format(Locale.US, "%." + decimals + "f", value);
  }

  /** The path, trimmed, with this system's separator. */
  public static String parsePathName(String path) {
    return path.trim().replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /** The text before the first delimiter (all of s when there is none), trimmed. */
  public static String getType(String s, String delim) {
    int i = s.indexOf(delim);
    return (i < 0 ? s : s.substring(0, i)).trim();
  }

  /** The text after the first delimiter ("" when there is none), trimmed. */
  public static String getParam(String s, String delim) {
    int i = s.indexOf(delim);
    return i < 0 ? "" : s.substring(i + delim.length()).trim();
  }

  /** The "//host:port" of a url "//host:port/path"; null when it names no host. */
  public static String getHostFromUrl(String url) {
    if (!url.startsWith("//")) {
      return null;
    }
    int i = url.indexOf('/', 2);
    return i < 0 ? url : url.substring(0, i);
  }

  /** The "/path" of a url "//host:port/path"; all of it when it names no host. */
  public static String getFilePathFromUrl(String url) {
    if (!url.startsWith("//")) {
      return url;
    }
    int i = url.indexOf('/', 2);
    return i < 0 ? "" : url.substring(i);
  }

  /** The file name at the end of a path (after the last / or \\). */
  public static String getFileFromPath(String path) {
    return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
  }

  /** The name as a file name: each character other than a letter, digit, '.', '-' or '_' becomes '_'. */
  public static String userNameToFileName(String name) {
    return name.replaceAll("[^A-Za-z0-9._-]", "_");
  }

  /** True when the path starts at a root (/, \\ or a drive letter). */
  public static boolean isFullPath(String path) {
    return path.startsWith("/") || path.startsWith("\\") || (path.length() > 1 && path.charAt(1) == ':');
  }
}
