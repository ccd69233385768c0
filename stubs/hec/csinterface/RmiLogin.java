// Stand-in for the maker's login server interface: the remote calls the project makes on it.
package hec.csinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface RmiLogin extends Remote {

  /** The hec.model.UserLoginStatus of each logged-in user. */
  Vector getLoggedInUsersInfo() throws RemoteException;
}
