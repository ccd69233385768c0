package wcds.decode;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Remote interface of the data decoder (ProcessSHEFIT) that the ValidateTransformWriter polls
 * for the data it decoded recently.
 */
public interface ProcessShefitIF extends Remote
{
    /** The start and end (ms) of the window to validate; Long.MIN_VALUE when there is none. */
    public long[] getValidateTimeWindow() throws RemoteException;

    /** The RecordInfo of each series decoded recently, keyed by its description. */
    public Map getRecentDataInfo() throws RemoteException;

    /** The name of the data stream the decoder reads. */
    public String getDataStreamName() throws RemoteException;
}
