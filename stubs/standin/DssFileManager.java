// Remote interface of the DssFileManager stand-in (FileServer): the records of DSS files (the
// stand-in format of hec.heclib.dss.HecDataManager) under the file server's root.
package standin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DssFileManager extends Remote {

  /** The {type, data} of the record at path in the DSS file, or null. */
  String[] getRecord(String file, String path) throws RemoteException;

  /** Replaces the record at path, making the file if need be; 0 when written, else -1. */
  int putRecord(String file, String path, String type, String data) throws RemoteException;
}
