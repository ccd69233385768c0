// Stand-in for the maker's client workspace: the workspace a client application has open, a
// directory (here on this machine) whose name is its title.  Its settings are in the directory's
// workspace.properties (timeZone: the workspace's time zone, default this machine's;
// childWorkspace.<name>: the class of its child workspace <name>, a workspace on its sub-folder
// <name>), the server's settings are the program's system properties, and its "remote" files are
// the files under the directory.  A child workspace's managers (WorkspaceManager) of a class are
// the files <directory>/<child>/<simple class name>/<manager name>.<extension>.
package hec.client;

import hec.io.Identifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import rma.util.RMASort;

public class ClientWorkspace {

  protected String _titleName = null;
  protected String _workspacePath = null;
  protected Properties _properties = new Properties();
  protected Hashtable _children = new Hashtable();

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

  /** The child workspace of the name; null when the workspace has none. */
  public ClientWorkspace getChildWorkspace(String name) {
    String cls = getProperty("childWorkspace." + name);
    if (cls != null && !_children.containsKey(name)) {
      try {
        _children.put(name, Class.forName(cls).getConstructor(String.class).newInstance(_workspacePath + "/" + name));
      } catch (Exception e) {
        System.out.println("Cannot open the child workspace " + name + ": " + e);
        return null;
      }
    }
    return (ClientWorkspace)_children.get(name);
  }

  File managerFolder(String child, String cls) {
    return new File(_workspacePath + "/" + child + "/" + cls.substring(cls.lastIndexOf('.') + 1));
  }

  /** The identifiers of the child's managers of the class (full name), named by their managers, sorted; empty when none. */
  public Vector getManagerIDList(String child, String cls) {
    Vector ids = new Vector();
    File folder = managerFolder(child, cls);
    String[] names = folder.list();
    for (int i = 0; names != null && i < names.length; i++) {
      int dot = names[i].lastIndexOf('.');
      if (dot > 0) {
        ids.addElement(new Identifier(new File(folder, names[i]).getPath(), names[i].substring(0, dot)));
      }
    }
    RMASort.quickSort(ids);
    return ids;
  }

  /** Where the child's manager of the class, name and extension is kept. */
  public Identifier getManagerIdentifier(String child, String cls, String name, String extension) {
    return new Identifier(new File(managerFolder(child, cls), name + "." + extension).getPath(), name);
  }

  /** The child's manager of the class and name, read from its file; null when there is none. */
  public Object openManagerByName(String child, String cls, String name) {
    Vector ids = getManagerIDList(child, cls);
    for (int i = 0; i < ids.size(); i++) {
      Identifier id = (Identifier)ids.elementAt(i);
      if (id.getName().equals(name)) {
        WorkspaceManager manager = (WorkspaceManager)newManager(child, cls);
        if (manager == null || !manager.readFile(id)) {
          return null;
        }
        manager.setIdentifier(id);
        return manager;
      }
    }
    return null;
  }

  /** A new manager of the class (full name); null when it cannot be made. */
  public Object newManager(String child, String cls) {
    try {
      return Class.forName(cls).getConstructor().newInstance();
    } catch (Exception e) {
      System.out.println("Cannot make a " + cls + ": " + e);
      return null;
    }
  }

  /** Saves the manager under the identifier, which becomes its own; false when it cannot be written. */
  public boolean saveManagerAs(String child, Object manager, Identifier id) {
    ((WorkspaceManager)manager).setIdentifier(id);
    return ((WorkspaceManager)manager).writeFile(id);
  }

  /** Runs the command in the workspace's directory, prints its output, and gives its exit code (-1 when it cannot run). */
  public int exec(String command) {
    try {
      Process process = new ProcessBuilder(command.trim().split("\\s+")).directory(new File(_workspacePath))
          .redirectErrorStream(true).start();
      InputStream in = process.getInputStream();
      byte[] buf = new byte[4096];
      for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
        System.out.write(buf, 0, n);
      }
      System.out.flush();
      return process.waitFor();
    } catch (Exception e) {
      System.out.println("Cannot run " + command + ": " + e);
      return -1;
    }
  }
}
