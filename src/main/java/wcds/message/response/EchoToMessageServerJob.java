/*
 * Forwards a received message over a plain TCP socket to another message server, running as its
 * own thread. The constructor splits the destination into host and port; getClone rebuilds an
 * equal job from the same URL so each message gets a new thread. run first lets preLaunch handle
 * numbering and the start delay, then tries to connect and write once per second until it
 * succeeds, terminate is called, or the attempt limit from maxRunMinutes is reached.
 */
package wcds.message.response;

import hec.util.Util;

import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

//===================================================
// special sub-class of JobType to "run" or forward
// message to another message server.  Note that it
// must be executed as a thread, so there is delay.
//===================================================
public class EchoToMessageServerJob extends JobType {
    String destinationUrl = null;
    String destinationAddress = null;
    int destinationPort = 0;
    
    protected Object getClone() {
        return new EchoToMessageServerJob(actionToDo, destinationUrl);
    }
    
    EchoToMessageServerJob(ActionToDo actionToDo, String destServerURL) {
        super(actionToDo);
        destinationUrl = destServerURL;
        // Slashes and colons are both delimiters, so "//host:5000" yields the tokens "host" and
        // "5000"; a port that does not parse becomes -1.
        StringTokenizer st = new StringTokenizer(destinationUrl,"/:");
        destinationAddress = st.nextToken();
        destinationPort = Util.parseInt(st.nextToken(), -1);
        if (actionToDo.messageServer.outputLevel > 5)
            saveInfoLine("created EchoToMessageServerJob to IP " +
                destinationAddress + " and port " + destinationPort);
    }

    public String toString() {
        String threadStr = super.toString();
        return getStatus() + " job #" + triggeredJobNumber + " AlarmID=" + alarmID +
            " EchoToMessageServerJob " + destinationUrl +
            "; Thread info=" + threadStr + ";";
    }
    
    protected void terminate() {
        // Only the retry loop in run reads this flag; the start delay inside preLaunch watches
        // canceled instead.
        terminated = true;
    }

    public void run() {
        // preLaunch returns false when the job was canceled during its wait, and then nothing is
        // sent.
        if (!preLaunch("echoToMessageServer: " + destinationUrl)) {
            return;
        }
        
        // Attempts are spaced about one second apart, so minutes times 60 roughly bounds the retry
        // time: 2 minutes allows 120 tries.
        int maxAttempts = actionToDo.maxRunMinutes * 60;
        if (maxAttempts <= 0)
            maxAttempts = Integer.MAX_VALUE;

        boolean success = false;
        for (int i=1;
            !success && !terminated && i <= maxAttempts;
            i++) {
            if (actionToDo.messageServer.outputLevel > 6) {
                saveInfoLine("Attempt #" + i +
                    " to transmit to //" + destinationAddress +
                    ":" + destinationPort + " ==>" + wholeMessage + "<==");
            }
            //===============================================
            // Open the connection to the (server) receiver;
            // it is closed whether or not the write works.
            //===============================================
            try (Socket sock = new Socket(destinationAddress, destinationPort)) {
	            OutputStream sockOut = sock.getOutputStream();
                //==============================================
	            // Send (echo) the message to the receiver.
                //==============================================
                sockOut.write(wholeMessage.getBytes());
                // Success is recorded only after the bytes were written and the stream closed
                // without an exception.
                sockOut.close();
                success = true;
                if (actionToDo.messageServer.outputLevel > 6)
                    saveInfoLine("Successfully echoed to " +
                        destinationUrl + " on try #" + i + ": " +
                        wholeMessage);
            } catch (Exception e) {
                if (actionToDo.messageServer.outputLevel > 6)
                    saveInfoLine(destinationUrl + ": " + e);
                // Earlier failures are logged only at high output levels; only the last failed
                // attempt is always reported.
                if (i == maxAttempts) {
                    saveInfoLine(
                        "Exception thrown sending message to " +
                        destinationUrl + ": " + e, true);
                } else {
                    // Waits a second before retrying; an interrupted sleep just moves on to the
                    // next attempt.
                    try { sleep(1000); } catch (Exception ie) {}
                }
            }
        }
        // Set even when every attempt failed, so the status then reads completed rather than
        // running.
        finishTime = System.currentTimeMillis();
    }
}
