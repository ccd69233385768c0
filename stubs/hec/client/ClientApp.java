// Stand-in for the maker's client application (the host program): the running application,
// its workspace, its window and its user.  None runs unless a subclass is built.
package hec.client;

public class ClientApp {

  protected static ClientApp _app = null;
  protected ClientWorkspace _workspace = null;
  protected HecClientFrame _frame = null;
  protected String _user = null;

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
}
