// Stand-in for the maker's client workspace: the workspace a client application has open, a
// directory (here on this machine) whose name is its title.  Its settings are in the directory's
// workspace.properties (timeZone: the workspace's time zone, default this machine's), the
// server's settings are the program's system properties, and its "remote" files are the files
// under the directory.
package hec.client;

import hec.io.Identifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public class ClientWorkspace {

  protected String _titleName = null;
  protected String _workspacePath = null;
  protected Properties _properties = new Properties();

  public ClientWorkspace(String workspacePath) {
    File dir = new File(workspacePath).getAbsoluteFile();
    _workspacePath = dir.getPath();
    _titleName = dir.getName();
    File settings = new File(dir, "workspace.properties");
    if (settings.exists()) {
      try {
        FileInputStream in = new FileInputStream(settings);
        _properties.load(in);
        in.close();
      } catch (IOException e) {
        System.out.println("Cannot read " + settings + ": " + e);
      }
    }
  }

  public String getTitleName() {
    return _titleName;
  }

  public String getWorkspacePath() {
    return _workspacePath;
  }

  /** A setting of the workspace; null when it has none. */
  public String getProperty(String key) {
    return _properties.getProperty(key);
  }

  public TimeZone getTimeZone() {
    String tz = getProperty("timeZone");
    return tz != null ? TimeZone.getTimeZone(tz) : TimeZone.getDefault();
  }

  /** A setting of the server the workspace comes from: here a system property. */
  public String getServerProperty(String key) {
    return System.getProperty(key);
  }

  /** The files of the directory whose names match the glob (e.g. "*.list"), sorted; empty when none. */
  public Vector getRemoteFileIDList(String dir, String glob) {
    Vector ids = new Vector();
    String[] names = new File(dir).list();
    if (names == null) {
      return ids;
    }
    Arrays.sort(names);
    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
    String prefix = dir.endsWith("/") ? dir : dir + "/";
    for (int i = 0; i < names.length; i++) {
      if (matcher.matches(Paths.get(names[i])) && new File(dir, names[i]).isFile()) {
        ids.addElement(new Identifier(prefix + names[i]));
      }
    }
    return ids;
  }

  /** The identifier of an existing file; null when there is no such file. */
  public Identifier openRemoteFileID(Identifier id) {
    if (id == null || !new File(id.getPath()).isFile()) {
      return null;
    }
    return new Identifier(id.getPath());
  }

  /** Makes the file (and its folders), empty; null when it cannot be made. */
  public Identifier newRemoteFileID(Identifier id) {
    File file = new File(id.getPath());
    try {
      file.getAbsoluteFile().getParentFile().mkdirs();
      file.createNewFile();
      return new Identifier(id.getPath());
    } catch (IOException e) {
      System.out.println("Cannot make " + file + ": " + e);
      return null;
    }
  }
}
