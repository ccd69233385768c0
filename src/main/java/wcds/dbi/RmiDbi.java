package wcds.dbi;

import hec.msgsystem.ActionCallback;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/** The remote interface of the database interface server (the DBI).
 */
public interface RmiDbi extends Remote
{
    /** Takes a wcds.lang.Action or DssAction; the DBI works on it and returns it, filled, through the callback.
     */
    void sendAction(Serializable action, ActionCallback callback) throws RemoteException;

    /** The office whose database the DBI serves.
     */
    String getOfficeId() throws RemoteException;
}
