// Stand-in for the maker's Identifier: names a file (here on this machine) by its path.
package hec.io;

import java.io.Serializable;

public class Identifier implements Serializable {

  public boolean _directory = false;
  private String path;

  public Identifier(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  /** The file name, the path's last part. */
  public String getName() {
    return new java.io.File(path).getName();
  }

  public HecFile getFile() {
    return new HecFile(path);
  }

  public String toString() {
    return path;
  }
}
