// Stand-in for the maker's HECProperties: a set of properties kept in a named file, which a
// subclass builds.
package hec.properties;

import java.util.Properties;

public abstract class HECProperties {

  protected String _fileName = null;

  public HECProperties(String fileName) {
    _fileName = fileName;
  }

  /** The properties of this set, built on the given defaults. */
  public abstract Properties createProperties(Properties properties);
}
