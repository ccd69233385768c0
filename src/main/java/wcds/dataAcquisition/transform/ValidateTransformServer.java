/*
 * Starts a validate/transform RMI server from the command line: main derives the bind port, sets
 * the port-range prefix, builds the server, and ends the JVM with status 1 if the server's
 * implementation object is absent or construction throws.
 */
package wcds.dataAcquisition.transform;

import hec.server.RMIProxyServer;

import java.rmi.RemoteException;

import rma.rmi.server.PortRange;

public class ValidateTransformServer extends RMIProxyServer {

	private static String _rmiObjName = "ValidateTransform";
  private static ValidateTransformControl _impl;

	//actual constructor that will be called by main()
	public ValidateTransformServer(int bindPort) throws RemoteException	{

		super(	"wcds.dataAcquisition.transform.ValidateTransformControlImpl",
						"validate-transform.StatusIntervalMinutes",
            "ValidateTransform", bindPort);
      // _impl is static, so main reads it after construction to tell whether the implementation
      // object was created.
      _impl = (ValidateTransformControl)_server;
  }


	public static void main(String[] args)	{

		// Sends error output to standard output, so stack traces share one stream with the status
		// messages.
		System.setErr( System.out );
		String[] newArgs = null;
		int bindPort = getBindPort(args);
		PortRange.setPrefix(_rmiObjName);

		if (setRmiPort(args) > 0)	{
			newArgs = new String[args.length - 1];
			System.arraycopy(args, 1, newArgs, 0, newArgs.length);
		} else {
		  newArgs = args;
    }

		try
		{	
			new ValidateTransformServer( bindPort );
      if( _impl != null ) {
	  		System.out.println("ValidateTransformServer started");
      } else {
        System.out.println("Failed to start ValidateTransformServer");
        System.exit(1); // Kill jvm
      }
		} catch( Exception e )
		{
			System.out.println( "ValidateTransformServer.main():exception: " + e.getMessage() );
			e.printStackTrace();
			System.exit(1); // Kill jvm, as when the implementation failed to start
		}
	}

};
