// Stand-in for the maker's base of a workspace's managers (ClientWorkspace's manager calls): an
// object that a client workspace keeps as a file of properties, known by its identifier.
package hec.client;

import hec.io.Identifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class WorkspaceManager {

  protected Identifier _identifier = null;
  protected Properties _properties = new Properties();

  public Identifier getIdentifier() {
    return _identifier;
  }

  public void setIdentifier(Identifier id) {
    _identifier = id;
  }

  /** Writes the manager's properties to the file, making its folders; false when that fails. */
  public boolean writeFile(Identifier id) {
    File file = new File(id.getPath());
    file.getAbsoluteFile().getParentFile().mkdirs();
    try {
      FileOutputStream out = new FileOutputStream(file);
      _properties.store(out, getClass().getName());
      out.close();
      return true;
    } catch (IOException e) {
      System.out.println("Cannot write " + file + ": " + e);
      return false;
    }
  }

  /** Reads the manager's properties from the file; false when that fails. */
  public boolean readFile(Identifier id) {
    try {
      FileInputStream in = new FileInputStream(id.getPath());
      _properties.load(in);
      in.close();
      return true;
    } catch (IOException e) {
      System.out.println("Cannot read " + id.getPath() + ": " + e);
      return false;
    }
  }
}
