// Stand-in for the maker's RemoteWrapper: exports an object for remote calls on an anonymous port.
package hec.server;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

public class RemoteWrapper {

  private Object obj;

  public RemoteWrapper(Object obj) {
    this.obj = obj;
  }

  /** Exports the object unless it already is; returns its stub, or null when it cannot be exported. */
  public Remote export() {
    try {
      return RemoteObject.toStub((Remote)obj);
    } catch (NoSuchObjectException e) {
    }
    try {
      return UnicastRemoteObject.exportObject((Remote)obj, 0);
    } catch (RemoteException e) {
      System.out.println("Unable to export " + obj + ": " + e);
      return null;
    }
  }
}
