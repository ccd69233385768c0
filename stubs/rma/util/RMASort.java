// Stand-in for the maker's RMASort: the sorts the project calls, on the JDK's sort.
package rma.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class RMASort {

  /** Comparable objects in their natural order, others by their text. */
  static final Comparator ORDER = new Comparator() {
    public int compare(Object a, Object b) {
      if (a instanceof Comparable) {
        return ((Comparable)a).compareTo(b);
      }
      return a.toString().compareTo(b.toString());
    }
  };

  /**
   * Sorts the array; Comparable objects in their natural order, others by their text.
   * The class names the type of the objects.
   */
  public static void quickSort(Class c, Object[] array, boolean ascending) {
    Arrays.sort(array, ascending ? ORDER : ORDER.reversed());
  }

  /** Sorts the vector ascending. */
  public static void quickSort(Vector v) {
    quickSort(v, null, true);
  }

  /** Sorts the keys and moves the data (when not null) in step with them. */
  public static void quickSort(Vector keys, Vector data, boolean ascending) {
    Object[][] pairs = new Object[keys.size()][];
    for (int i = 0; i < pairs.length; i++) {
      pairs[i] = new Object[] {keys.elementAt(i), data != null ? data.elementAt(i) : null};
    }
    final Comparator order = ascending ? ORDER : ORDER.reversed();
    Arrays.sort(pairs, new Comparator() {
      public int compare(Object a, Object b) {
        return order.compare(((Object[])a)[0], ((Object[])b)[0]);
      }
    });
    for (int i = 0; i < pairs.length; i++) {
      keys.setElementAt(pairs[i][0], i);
      if (data != null) {
        data.setElementAt(pairs[i][1], i);
      }
    }
  }
}
