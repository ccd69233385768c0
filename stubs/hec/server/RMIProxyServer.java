// Stand-in for the maker's RMIProxyServer: the base of a server program.  It makes the remote
// implementation named by its class name, exports it (on the RMI port set from the arguments,
// else on any port), binds it under its name in the RMI registry on the bind port, starting that
// registry when none runs there, and reports the implementation's status (its toString) to the
// message server of the messageServer.url setting every <statusKey> minutes, as the client
// <bindName>@<this host's address>:<bind port>.
package hec.server;

import hec.message.MessageClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import rma.util.RMAIO;

public class RMIProxyServer {

  /** The port the implementation is exported on; 0 for any. */
  static int _rmiPort = 0;

  /** The implementation; null when it could not be made. */
  protected Object _server = null;

  public RMIProxyServer(String implClass, String statusKey, final String bindName, int bindPort) throws RemoteException {
    try {
      _server = Class.forName(implClass).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      System.out.println("Unable to make " + implClass + ": " + (e.getCause() != null ? e.getCause() : e));
      return;
    }
    Registry registry;
    try {
      registry = LocateRegistry.createRegistry(bindPort);
    } catch (RemoteException e) {
      registry = LocateRegistry.getRegistry(bindPort);
    }
    registry.rebind(bindName, UnicastRemoteObject.exportObject((Remote)_server, _rmiPort));

    final int minutes = RMAIO.parseInt(System.getProperty(statusKey));
    final MessageClient client = new MessageClient();
    try {
      if (minutes <= 0 || client.set(bindName + "@" + InetAddress.getLocalHost().getHostAddress() + ":" + bindPort, MessageClient.lookUpMessageServerUrl()) != null) {
        return;
      }
    } catch (UnknownHostException e) {
      report("No address for this host: " + e);
      return;
    }
    Thread status = new Thread() {
      public void run() {
        report(client.sendMessage("StatusIntervalMinutes", "StatusIntervalMinutes=" + minutes));
        while (true) {
          try {
            Thread.sleep(minutes * 60000L);
          } catch (InterruptedException e) {
            return;
          }
          report(client.sendMessage("Status", _server.toString()));
        }
      }
    };
    status.setDaemon(true);
    status.start();
  }

  static void report(String error) {
    if (error != null) {
      System.out.println(error);
    }
  }

  /** The registry port: the first argument when it is a port, else 1099. */
  public static int getBindPort(String[] args) {
    int port = args.length > 0 ? RMAIO.parseInt(args[0]) : -1;
    return port > 0 ? port : Registry.REGISTRY_PORT;
  }

  /** Takes the first argument, when it is a port, as the port to export on; returns it, else -1. */
  public static int setRmiPort(String[] args) {
    int port = args.length > 0 ? RMAIO.parseInt(args[0]) : -1;
    if (port <= 0) {
      return -1;
    }
    _rmiPort = port;
    return port;
  }
}
