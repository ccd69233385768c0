// Stand-in for the maker's DSS library: a DSS file here is one plain text file of records
// keyed by upper-case pathname.  Each record is a line "<length> <type> <pathname>" followed
// by exactly <length> characters of data and a newline.  HecDssText (text records) and the
// other DSS stand-ins share this format.  A text record has the type TXT.  A time-series record
// has the type TS: its first line is "units=<units>;type=<type>" (type INST-VAL, PER-AVER, ...)
// and each further line one value, "<ddMMMyyyy HHmm> <value>", times in UTC, in time order.
// A paired-data record (a curve) has the type PD: its first line is
// "xunits=<units>;xtype=<type>;yunits=<units>;ytype=<type>[;labels=<label>,...]" (type UNT,
// LOG, ...) and each further line "<x> <y> [<y> ...]", x increasing, each y column one curve.
package hec.heclib.dss;

import hec.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class HecDataManager {

  /** Guards every read and write of the stand-in files. */
  static final Object LOCK = new Object();

  protected String dssFileName = null;
  protected String pathname = null;

  public static void setMessageLevel(int level) {
  }

  public void setDSSFileName(String fileName) {
    dssFileName = fileName;
  }

  public void setPathname(String path) {
    pathname = path;
  }

  public String pathname() {
    return pathname;
  }

  public void setForceNewCatalog(boolean force) {
  }

  public boolean recordExists(String path) {
    return getRecord(path) != null;
  }

  /** Adds the pathnames that match pattern ("" for all, '*' as wildcard); returns the count. */
  public int searchDSSPaths(String pattern, Vector paths) {
    int n = 0;
    synchronized (LOCK) {
      for (Iterator it = readRecords(dssFileName).keySet().iterator(); it.hasNext(); ) {
        String path = (String)it.next();
        if (pattern == null || pattern.length() == 0 || Util.matchesMask(path, pattern, false)) {
          paths.addElement(path);
          n++;
        }
      }
    }
    return n;
  }

  /** Adds the pathnames whose parts equal the given ones, a blank part matching any; returns the count. */
  public int searchDSSPaths(String a, String b, String c, String d, String e, String f, Vector paths) {
    String[] want = {a, b, c, d, e, f};
    int n = 0;
    synchronized (LOCK) {
      for (Iterator it = readRecords(dssFileName).keySet().iterator(); it.hasNext(); ) {
        String path = (String)it.next();
        String[] parts = parts(path);
        boolean match = parts != null;
        for (int i = 0; match && i < 6; i++) {
          match = want[i] == null || want[i].length() == 0 || want[i].equalsIgnoreCase(parts[i]);
        }
        if (match) {
          paths.addElement(path);
          n++;
        }
      }
    }
    return n;
  }

  /** The record at path as its kind: a HecTimeSeries (TS), a HecDssText (TXT); else null. */
  public HecDataManager createObject(String path) {
    String[] rec = getRecord(path);
    HecDataManager obj = rec == null ? null : rec[0].equals("TS") ? new HecTimeSeries()
        : rec[0].equals("TXT") ? new HecDssText() : null;
    if (obj != null) {
      obj.setDSSFileName(dssFileName);
      obj.setPathname(path);
    }
    return obj;
  }

  public void done() {
  }

  public void close() {
  }

  /** The six parts of /A/B/C/D/E/F/, or null when it has not six. */
  static String[] parts(String path) {
    if (path == null || !path.startsWith("/") || !path.endsWith("/")) {
      return null;
    }
    String[] p = new String[6];
    int b = 1;
    for (int i = 0; i < 6; i++) {
      int e = path.indexOf('/', b);
      if (e < 0) {
        return null;
      }
      p[i] = path.substring(b, e);
      b = e + 1;
    }
    return b == path.length() ? p : null;
  }

  /** The {type, data} of the record at path in this file, or null. */
  public String[] getRecord(String path) {
    synchronized (LOCK) {
      return (String[])readRecords(dssFileName).get(path.toUpperCase());
    }
  }

  /** Replaces the record at path, creating the file if need be; 0 when written, else -1. */
  public int putRecord(String path, String type, String data) {
    synchronized (LOCK) {
      Map records = readRecords(dssFileName);
      records.put(path.toUpperCase(), new String[] {type, data});
      return writeRecords(dssFileName, records);
    }
  }

  /** Every record of the file, by pathname in file order; empty when there is no file. */
  static Map readRecords(String fileName) {
    Map records = new LinkedHashMap();
    File file = new File(fileName);
    if (!file.isFile()) {
      return records;
    }
    StringBuffer sb = new StringBuffer();
    try {
      Reader in = new FileReader(file);
      char[] buf = new char[8192];
      int n;
      while ((n = in.read(buf)) > 0) {
        sb.append(buf, 0, n);
      }
      in.close();
    } catch (IOException e) {
      return records;
    }
    String text = sb.toString();
    int pos = 0;
    while (pos < text.length()) {
      int eol = text.indexOf('\n', pos);
      if (eol < 0) {
        break;
      }
      StringTokenizer st = new StringTokenizer(text.substring(pos, eol), " ");
      if (st.countTokens() < 3) {
        break;
      }
      int length = Util.parseInt(st.nextToken(), -1);
      String type = st.nextToken();
      String path = st.nextToken("").trim();
      if (length < 0 || eol + 1 + length > text.length()) {
        break;
      }
      records.put(path, new String[] {type, text.substring(eol + 1, eol + 1 + length)});
      pos = eol + 2 + length;
    }
    return records;
  }

  static int writeRecords(String fileName, Map records) {
    File file = new File(fileName);
    if (file.getParentFile() != null) {
      file.getParentFile().mkdirs();
    }
    try {
      Writer out = new FileWriter(file);
      for (Iterator it = records.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry en = (Map.Entry)it.next();
        String[] rec = (String[])en.getValue();
        out.write(rec[1].length() + " " + rec[0] + " " + en.getKey() + "\n" + rec[1] + "\n");
      }
      out.close();
    } catch (IOException e) {
      return -1;
    }
    return 0;
  }
}
