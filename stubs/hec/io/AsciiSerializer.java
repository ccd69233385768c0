// Stand-in for the maker's AsciiSerializer: writes the fields of an AsciiSerializable object,
// read through the object, as "name=value" lines; a String[] is written as "name=<count>"
// followed by one item a line.  Static fields and null values are not written.
package hec.io;

import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AsciiSerializer {

  private BufferedWriter out;

  public AsciiSerializer(BufferedWriter out) {
    this.out = out;
  }

  /** False when the object could not be written. */
  public boolean serializeObject(AsciiSerializable obj) {
    try {
      Field[] fields = obj.getClass().getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        if (Modifier.isStatic(fields[i].getModifiers())) {
          continue;
        }
        Object value = obj.getFieldObject(fields[i]);
        if (value instanceof String[]) {
          String[] items = (String[])value;
          out.write(fields[i].getName() + "=" + items.length);
          for (int j = 0; j < items.length; j++) {
            out.newLine();
            out.write(items[j]);
          }
          out.newLine();
        } else if (value != null) {
          out.write(fields[i].getName() + "=" + value);
          out.newLine();
        }
      }
      out.flush();
      return true;
    } catch (Exception e) {
      System.out.println("AsciiSerializer: " + e);
      return false;
    }
  }
}
