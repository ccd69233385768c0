// Stand-in for the maker's Identifier: names a file (here on this machine) by its path, and by
// its file name unless it is given another name (a workspace's manager, by the manager's name).
package hec.io;

import java.io.Serializable;

public class Identifier implements Serializable {

  public boolean _directory = false;
  private String path;
  private String name;

  public Identifier(String path) {
    this(path, new java.io.File(path).getName());
  }

  public Identifier(String path, String name) {
    this.path = path;
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public String getName() {
    return name;
  }

  public HecFile getFile() {
    return new HecFile(path);
  }

  public String toString() {
    return path;
  }
}
