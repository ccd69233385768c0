/*
 * Runs SortedTable's demo main with stdout captured and checks its two printed sections: the keys
 * first in text order, where 5.0 sorts after 25.0, then in numeric order with their values.
 */
package wcds;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SortedTableTest {

  @Test
  void demoPrintsKeysAsTextThenInOrder() {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf));
    try {
      SortedTable.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // Splitting on the line of equals signs leaves whatever the demo prints before the first such
    // line in parts[0].
    String[] parts = buf.toString().split("=========================\n");
    assertTrue(parts[1].startsWith("0.0  null\n10.0  null\n15.0  null\n20.0  null\n25.0  null\n5.0  null\n"), parts[1]);
    assertTrue(parts[2].startsWith("0.0  duh0\n5.0  duh5\n10.0  duh10\n15.0  duh15\n20.0  duh20\n25.0  duh25\n"), parts[2]);
  }
}
