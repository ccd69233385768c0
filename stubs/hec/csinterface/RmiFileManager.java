// Stand-in for the maker's RmiFileManager: a remote file server (the stand-in launcher binds one
// as FileManager), paths taken under its root.
package hec.csinterface;

import hec.io.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiFileManager extends Remote {

  /** Writes the file, replacing it and making its folders; false when it cannot be written. */
  boolean writeFile(String path, String text) throws RemoteException;

  /** True when the file is there, a folder when the identifier says it is a directory. */
  boolean fileExists(Identifier id) throws RemoteException;
}
