// Stand-in for the login server (a sign-in service): it holds the clients that log in to it
// and tells who they are.  It checks no one.
package standin;

import hec.csinterface.RmiLogin;
import hec.model.UserLoginStatus;

import java.util.Vector;

public class LoginServer implements RmiLogin {

  private Vector logins = new Vector();

  public void login(UserLoginStatus uls) {
    logins.addElement(uls);
  }

  public Vector getLoggedInUsersInfo() {
    return new Vector(logins);
  }
}
