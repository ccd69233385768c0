// Stand-in for the maker's HecPairedData: a paired-data record (type PD) of the DSS stand-in file
// described in HecDataManager, its x ordinates and a curve of y values for each further column.
package hec.heclib.dss;

import hec.heclib.util.doubleArrayContainer;
import hec.util.Util;

import java.util.StringTokenizer;
import java.util.Vector;

public class HecPairedData extends HecDataManager {

  /** True when the current pathname holds a paired-data record. */
  public boolean checkRead() {
    String[] rec = getRecord(pathname);
    return rec != null && rec[0].equals("PD");
  }

  /**
   * Reads the record at the current pathname: x gets the ordinates, curves a doubleArrayContainer
   * for each curve.  The number of ordinates; -1, with nothing filled, when there is no such
   * record or a line is not all numbers in as many columns as the first.
   */
  public int read(doubleArrayContainer x, Vector curves) {
    if (!checkRead()) {
      return -1;
    }
    String[] lines = getRecord(pathname)[1].split("\n");
    Vector rows = new Vector();
    for (int i = 1; i < lines.length; i++) {
      StringTokenizer st = new StringTokenizer(lines[i]);
      if (!st.hasMoreTokens()) {
        continue;
      }
      double[] row = new double[st.countTokens()];
      for (int j = 0; j < row.length; j++) {
        try {
          row[j] = Double.parseDouble(st.nextToken());
        } catch (NumberFormatException e) {
          return -1;
        }
      }
      if (row.length < 2 || (rows.size() > 0 && row.length != ((double[])rows.elementAt(0)).length)) {
        return -1;
      }
      rows.addElement(row);
    }
    int n = rows.size();
    int columns = n == 0 ? 1 : ((double[])rows.elementAt(0)).length;
    doubleArrayContainer[] c = new doubleArrayContainer[columns];
    for (int j = 0; j < columns; j++) {
      c[j] = j == 0 ? x : new doubleArrayContainer();
      c[j].array = new double[n];
      c[j].length = n;
      for (int i = 0; i < n; i++) {
        c[j].array[i] = ((double[])rows.elementAt(i))[j];
      }
      if (j > 0) {
        curves.addElement(c[j]);
      }
    }
    return n;
  }

  public String typeX() {
    return head("xtype");
  }

  public String typeY() {
    return head("ytype");
  }

  public String unitsX() {
    return head("xunits");
  }

  public String unitsY() {
    return head("yunits");
  }

  /** The curves' labels; none when the record gives none. */
  public String[] labels() {
    String labels = head("labels");
    return labels == null ? new String[0] : labels.split(",");
  }

  /** The value of key in the record's first line; null when it has none. */
  String head(String key) {
    String[] rec = getRecord(pathname);
    return rec == null ? null : Util.getKeyWordValue(rec[1].split("\n", 2)[0], key);
  }
}
