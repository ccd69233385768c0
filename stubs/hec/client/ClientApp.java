// Stand-in for the maker's client application (the host program): the running application,
// its workspace, its window and its user, the unit system it shows data in (1 English, 2 SI),
// the folder it started in, and its server: the RMI registry at _appServerUrl ("//host:port/",
// the stand-in launcher), whose FileManager is its file manager.  It is networked when its
// workspace comes from that server; here workspaces are folders on this machine.  None runs
// unless a subclass is built.
package hec.client;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;

public class ClientApp {

  protected static ClientApp _app = null;
  protected ClientWorkspace _workspace = null;
  protected HecClientFrame _frame = null;
  protected String _user = null;
  protected int _unitSystem = 1;
  protected String _appStartDir = System.getProperty("user.dir");
  protected String _appServerUrl = null;
  public boolean networked = false;

  protected ClientApp() {
    _app = this;
  }

  public static ClientApp app() {
    return _app;
  }

  public static ClientWorkspace Workspace() {
    return _app == null ? null : _app._workspace;
  }

  public static HecClientFrame frame() {
    return _app == null ? null : _app._frame;
  }

  public String getUser() {
    return _user;
  }

  public int getClientUnitSystem() {
    return _unitSystem;
  }

  public String getAppStartDir() {
    return _appStartDir;
  }

  public AppServer getAppServer() {
    return new AppServer();
  }

  public FileManager getFileManager() {
    return new FileManager();
  }

  public class AppServer {

    /** The urls the server is bound at. */
    public String[] getBindingSites() throws RemoteException {
      return new String[] {_appServerUrl};
    }
  }

  public class FileManager {

    /** The server's file manager (hec.csinterface.RmiFileManager); null when it cannot be reached. */
    public Remote getRemote() {
      try {
        return Naming.lookup(_appServerUrl + "FileManager");
      } catch (Exception e) {
        System.out.println("No file manager at " + _appServerUrl + ": " + e);
        return null;
      }
    }
  }
}
