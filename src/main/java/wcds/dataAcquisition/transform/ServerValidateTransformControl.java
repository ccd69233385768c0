/*
 * Declares callbacks for reporting messages, checking for a pause and shutting down; only isPaused
 * declares RemoteException, so callers must handle it there.
 */
package wcds.dataAcquisition.transform;

import java.rmi.RemoteException;

public interface ServerValidateTransformControl {
   public void addErrorMessage(Object title, Object message);
   public void addInformationMessage(Object message);
   public boolean isPaused() throws RemoteException;
   public boolean shutdown(int exitCode, int haltCode);
   public String getScriptFilePath();

}
