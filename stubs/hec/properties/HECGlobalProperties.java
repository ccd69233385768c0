// Stand-in for the maker's HECGlobalProperties: a user's settings that last from one run of a
// client application to the next, kept in a properties file.
package hec.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class HECGlobalProperties {

  private File file;
  private Properties properties = new Properties();

  /** The settings of the file, when it exists. */
  public HECGlobalProperties(String fileName) {
    file = new File(fileName);
    if (file.exists()) {
      try {
        FileInputStream in = new FileInputStream(file);
        properties.load(in);
        in.close();
      } catch (IOException e) {
        System.out.println("Cannot read " + file + ": " + e);
      }
    }
  }

  public String getProp(String key) {
    return properties.getProperty(key);
  }

  /** A null value removes the setting. */
  public void setProp(String key, String value) {
    if (value == null) {
      properties.remove(key);
    } else {
      properties.setProperty(key, value);
    }
  }

  public void saveProperties() {
    try {
      file.getAbsoluteFile().getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(file);
      properties.store(out, "Global properties");
      out.close();
    } catch (IOException e) {
      System.out.println("Cannot write " + file + ": " + e);
    }
  }
}
