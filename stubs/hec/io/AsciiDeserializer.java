// Stand-in for the maker's AsciiDeserializer: reads the lines AsciiSerializer writes and sets the
// fields (String, long, String[]) of an AsciiSerializable object through the object.
package hec.io;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AsciiDeserializer {

  private BufferedReader in;

  public AsciiDeserializer(BufferedReader in) {
    this.in = in;
  }

  /** False when a line names no field of the object or its value cannot be set. */
  public boolean deserializeObject(AsciiSerializable obj) {
    try {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        int eq = line.indexOf('=');
        if (eq < 0) {
          return false;
        }
        Field field = obj.getClass().getDeclaredField(line.substring(0, eq));
        String text = line.substring(eq + 1);
        Object value = text;
        if (Modifier.isStatic(field.getModifiers())) {
          return false;
        } else if (field.getType() == long.class) {
          value = Long.valueOf(text);
        } else if (field.getType() == String[].class) {
          String[] items = new String[Integer.parseInt(text)];
          for (int i = 0; i < items.length; i++) {
            items[i] = in.readLine();
          }
          value = items;
        }
        if (!obj.setFieldObject(field, value)) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      System.out.println("AsciiDeserializer: " + e);
      return false;
    }
  }
}
