/*
 * Receives remote calls for an UpdateScriptListenerImpl and runs the matching no-argument method
 * on it. dispatch resolves the call to an operation number, by method hash when opnum is negative
 * or after checking the interface hash otherwise. It then releases the input, invokes the method
 * and opens a result stream that carries no return value.
 */
package wcds.dataAcquisition.transform;

/**
 * RMI skeleton for UpdateScriptListenerImpl.
 **/
public final class UpdateScriptListenerImpl_Skel
	implements java.rmi.server.Skeleton
{
	/**
	 * Array order sets the operation numbers: index 0 is updateScriptFinished and 1 is
	 * updateScriptStarted, matching the switch cases below.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("void updateScriptFinished()"),
		new java.rmi.server.Operation("void updateScriptStarted()")
	};
	
	private static final long interfaceHash = -2957339873621803618L;
	
	public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
		throws java.lang.Exception
	{
		// A negative opnum means the caller names the method by its hash instead of by number.
		if (opnum < 0) {
			if (hash == -3844009299288525857L) {
				opnum = 0;
			} else if (hash == 7659218276059129290L) {
				opnum = 1;
			} else {
				throw new java.rmi.UnmarshalException("invalid method hash");
			}
		} else {
			if (hash != interfaceHash)
				throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
			
		}
		
		wcds.dataAcquisition.transform.UpdateScriptListenerImpl server = (wcds.dataAcquisition.transform.UpdateScriptListenerImpl) obj;
		switch (opnum) {
		case 0:
		{
			call.releaseInputStream();
			server.updateScriptFinished();
			try {
				call.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling return", e);
			}
			
			break;
		}
		case 1:
		{
			call.releaseInputStream();
			server.updateScriptStarted();
			try {
				call.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new java.rmi.MarshalException("error marshalling return", e);
			}
			
			break;
		}
		default:
			throw new java.rmi.UnmarshalException("invalid method number");
		}
	}
	
	public java.rmi.server.Operation[] getOperations()
	{
		// Returns a copy so callers cannot change the shared operations table.
		return (java.rmi.server.Operation[]) operations.clone();
	}
	
}
