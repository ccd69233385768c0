// Stand-in for the maker's ClientAppWrapper: gives the scripts run inside a client application
// that application's statics.
package hec.script;

import hec.client.ClientApp;
import hec.client.ClientWorkspace;
import hec.client.HecClientFrame;

public class ClientAppWrapper {

  protected ClientAppWrapper() {
  }

  public static ClientApp app() {
    return ClientApp.app();
  }

  public static ClientWorkspace Workspace() {
    return ClientApp.Workspace();
  }

  public static HecClientFrame frame() {
    return ClientApp.frame();
  }
}
