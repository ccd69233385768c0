// Stand-in for the maker's ControllableServer: the remote interface a server's control extends.
package hec.csinterface;

import java.rmi.Remote;

public interface ControllableServer extends Remote {
}
