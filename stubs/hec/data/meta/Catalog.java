// Stand-in for the maker's Catalog: rows (Lists of cells) under column names.
package hec.data.meta;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Catalog implements Serializable {

  private String[] columns;
  private Vector rows = new Vector();

  public Catalog(String[] columns) {
    this.columns = columns;
  }

  public String[] getColumns() {
    return columns;
  }

  public int size() {
    return rows.size();
  }

  public List getRow(int i) {
    return (List)rows.elementAt(i);
  }

  public boolean add(List row) {
    return rows.add(row);
  }

  public boolean contains(List row, boolean ignoreCase) {
    for (int i = 0; i < rows.size(); i++) {
      List r = getRow(i);
      boolean same = r.size() == row.size();
      for (int j = 0; same && j < r.size(); j++) {
        same = ignoreCase ? ("" + r.get(j)).equalsIgnoreCase("" + row.get(j)) : r.get(j).equals(row.get(j));
      }
      if (same) {
        return true;
      }
    }
    return false;
  }

  public void remove(List row) {
    while (rows.remove(row)) {
    }
  }

  /** Removes the rows whose cell in column equals the cell in listColumn of list. */
  public void remove(int listColumn, int column, List list) {
    for (int i = rows.size() - 1; i >= 0; i--) {
      if (getRow(i).get(column).equals(list.get(listColumn))) {
        rows.removeElementAt(i);
      }
    }
  }

  /** Replaces the row equal to oldRow by newRow; false when there is none. */
  public boolean update(List oldRow, List newRow) {
    int i = rows.indexOf(oldRow);
    if (i < 0) {
      return false;
    }
    rows.setElementAt(newRow, i);
    return true;
  }

  /** In the rows whose cell in column equals oldList's cell in listColumn, sets that cell to newList's. */
  public void update(List oldList, List newList, int listColumn, int column) {
    for (int i = 0; i < rows.size(); i++) {
      if (getRow(i).get(column).equals(oldList.get(listColumn))) {
        getRow(i).set(column, newList.get(listColumn));
      }
    }
  }
}
