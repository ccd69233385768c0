package wcds.dataAcquisition.transform;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote listener that the ValidateTransform server tells when its update (the
 * validation/transformation script) starts and finishes.
 **/
public interface UpdateScriptListener extends Remote {

/**
 * The update script has started.
 **/
public void updateScriptStarted() throws RemoteException;

/**
 * The update script has finished.
 **/
public void updateScriptFinished() throws RemoteException;

}
