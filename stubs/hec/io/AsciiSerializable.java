// Stand-in for the maker's AsciiSerializable: an object that lets a serializer read and set
// its own fields.
package hec.io;

import java.lang.reflect.Field;

public interface AsciiSerializable {

  Object getFieldObject(Field field);

  boolean setFieldObject(Field field, Object value);
}
