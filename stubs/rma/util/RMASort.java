// Stand-in for the maker's RMASort: the sorts the project calls, on the JDK's sort.
package rma.util;

import java.util.Arrays;
import java.util.Comparator;

public class RMASort {

  /**
   * Sorts the array; Comparable objects in their natural order, others by their text.
   * The class names the type of the objects.
   */
  public static void quickSort(Class c, Object[] array, boolean ascending) {
    Comparator order = new Comparator() {
      public int compare(Object a, Object b) {
        if (a instanceof Comparable) {
          return ((Comparable)a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
      }
    };
    Arrays.sort(array, ascending ? order : order.reversed());
  }
}
