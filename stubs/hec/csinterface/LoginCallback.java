// Stand-in for the maker's client callback interface: what a login server's clients are sent.
package hec.csinterface;

import java.awt.Color;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface LoginCallback extends Remote {

  void postDataStreamStatus(String dataStreamName, String message, Color color) throws RemoteException;

  void postAlarmMessage(String message, Color foreground, Color background) throws RemoteException;
}
