package wcds.dataAcquisition.transform;

import hec.csinterface.ControllableServer;
import hec.data.statistic.Extract;

import java.rmi.RemoteException;
import java.util.TimeZone;

/**
 *
 * Interface for a remote ValidateTransform Updater Interface. 
 *
 **/
public interface ValidateTransformControl extends ControllableServer
{
/**
 * Name of the system property that holds the server URL.
 */
public static final String URL_PROPERTY = "validate-transform.server.url";


/**
 * returns whether an update is in the middle of being processed 
 **/
public boolean isProcessing() throws RemoteException;

/**
 * return the extract - but not if currently processing 
 **/
public Extract getRevisedExtract(String desc) throws RemoteException;

/**
 * returns url to dss file where transformed data is stored 
 **/
public String getRevisedDssFileUrl() throws RemoteException;

/**
 * Run a transformation.  Returns false if script is already running
 * or transformation already ran. 
 **/
public boolean runUpdate() throws RemoteException;

/**
 * returns true if state permits running an update 
 **/
public boolean isUpdateRunnable() throws RemoteException;

/**
 * returns true if data verification is defined 
 **/
public boolean isUpdateDefined() throws RemoteException;

/**
 * return timezone being used 
 **/
public TimeZone getTimeZone() throws RemoteException;

/**
 * provide a means to add a registered a listener so they
 * can respond to updastes being started or completed. 
 **/
public void addUpdateScriptListener(UpdateScriptListener lis) throws RemoteException;

/**
 * remove a listener 
 **/
public void removeUpdateScriptListener(UpdateScriptListener lis) throws RemoteException;

}
