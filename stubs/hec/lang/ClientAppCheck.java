// Stand-in for the maker's ClientAppCheck: tells whether the program runs inside a client
// application (hec.client.ClientApp).
package hec.lang;

import hec.client.ClientApp;

public class ClientAppCheck {

  public static boolean haveClientApp() {
    return ClientApp.app() != null;
  }
}
