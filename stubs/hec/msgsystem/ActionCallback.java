// Stand-in for the maker's remote action callback: a server returns a request, filled, through it.
package hec.msgsystem;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ActionCallback extends Remote {

  void actionReturned(Serializable action) throws RemoteException;
}
