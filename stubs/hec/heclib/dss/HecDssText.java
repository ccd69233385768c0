// Stand-in for the maker's HecDssText: text records (type TXT) in the DSS stand-in file
// described in HecDataManager.
package hec.heclib.dss;

import hec.heclib.util.stringContainer;

public class HecDssText extends HecDataManager {

  public static void zset(String option, String value, int number) {
  }

  public static void closeAllFiles() {
  }

  /** Replaces the text record at the current pathname; 0 when written. */
  public int write(String text) {
    return putRecord(pathname, "TXT", text);
  }

  /** Reads the text record at the current pathname; its length, or 0 when there is none. */
  public int read(stringContainer sc) {
    String[] rec = getRecord(pathname);
    if (rec == null) {
      sc.string = null;
      return 0;
    }
    sc.string = rec[1];
    return rec[1].length();
  }
}
