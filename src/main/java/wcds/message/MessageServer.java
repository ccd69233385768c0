package wcds.message;

import hec.heclib.dss.HecDSSFileAccess;
import hec.message.MessageConst;
import hec.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import wcds.message.response.ActionToDo;
import wcds.message.response.MessageResponse;
import wcds.message.response.ProcessWatcher;
import wcds.message.response.UpdateCaviClients;
import wcds.util.LogPrintWriter;

/**
Creates a new instance of MessageServer which listens for
inbound messages on the port specified as the command line
parameter.<P>
*/

public class MessageServer implements MessageConst {

	private Properties prop = new Properties();
	private Util fileModUtil = new Util();

  long serverStartTime = System.currentTimeMillis();

  public boolean configLoadError = false;
  private String portString = null;
  private int portNumber = -1;
  private String thisServerIPAddress = null;
  private String thisServerURL = null;

  private String propFilename = null;
  private String responseFilename = null;

  // Recent server status lines
  // See getInfoLines() and saveInfoLine()
  private Vector serverInfo = new Vector();
  /**
   * Caps sockets queued but not yet read, not active connections.
   */
  private static final int MAX_OPEN_SOCKETS = 10000;
  private static final int MAX_SERVER_INFO_LINES = 100;

	private ProcessWatcher processWatcher = null;
  private WatchForMessageClients watchForMessageClients = null;

  // One updater per login server URL
  private UpdateCaviClients[] uccs = null;

  /**
   * 1000 * 60 * 60 = 3,600,000.
   */
  static final long MSECS_PER_HOUR = 1000 * 60 * 60;

  // A default SimpleDateFormat object used with msgTimeSecUTC (not thread-safe)
  static final SimpleDateFormat msgClientUTCSdf = Util.getSdfMsgTimeSecUTCObj();

  String dssFilename = null;

  Vector socketList = new Vector();
  ReadFromSocket readFromSocket = null;

  Vector responseList = new Vector();

  // Handles socket connection with a hecClient that wants updates from the server.
  MessageListenerHandler messageListenerHandler = null;

  // Process messages from socket-connected clients which report status.
  MessageReporterHandler messageReporterHandler = null;

  // Handles reading/writing DSS files and creating responses when alarms occur
  MessageReader messageReader = null;

  AlarmHandler alarmHandler = null;

	public int outputLevel = 8;
  public LogPrintWriter dayLog = null;
  public boolean shuttingDown = false;

  public String CWMS_HOME = ".";
  public String[] shellSyntax = {"/bin/sh", "-c"};

  /**
  Creates new MessageServer.
  <P>
  @param portNumberStr Port number to listen for messages from MessageClients.
  */

  MessageServer(String portNumberStr) {
    portString = portNumberStr;
    set();  // Initialize.
	}

  void set() {

    portNumber = Util.parseInt(portString, 0);
    // Ports outside 1000 to 65535 end the process with status -1.
    if (portNumber < 1000 || portNumber > 65535) {
      System.out.println("\n =================================================================");
      System.out.println(" MessageServer - Usage:  MessageServer portNumber");
      System.out.println(" portNumber out of range 1000 to 65535 - "+portString);
      System.exit(-1);
    }


    // Defaults to the working directory. Logs, the DSS file and both config files are resolved
    // under it.
    CWMS_HOME = System.getProperty("CWMS_HOME",".");
    // dayLog must exist before the first saveInfoLine call, since every log write goes through it.
    dayLog = new LogPrintWriter(CWMS_HOME+"/dated/message/logs",
                                "MessageServer."+portString,".log","dy",false,false);

    HecDSSFileAccess.catchSevereErrors();
    HecDSSFileAccess.zset("HANDLE", "ON", 0);    // for zread calls

    dssFilename = CWMS_HOME + "/dated/message/MessageServer."+portString+".dss";

    try {
      thisServerIPAddress = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      // With no resolvable local host, the URL becomes "//unknown:port".
      thisServerIPAddress = "unknown";
    }

    thisServerURL = "//"+thisServerIPAddress+":"+portNumber;

    // Check for Windows shellSyntax, if we don't have it they
    // default to /bin/sh -c as defined above in the
    // declaration and /not/ in set()
    String osname = System.getProperty("os.name","unknown").toLowerCase();
    // Any os.name containing "win" switches to cmd.exe /c. The array elements are overwritten in
    // place.
    if (osname.indexOf("win") >= 0) {
      shellSyntax[0] = "cmd.exe";
      shellSyntax[1] = "/c";
    }

    // Record program start with log

    saveInfoLine("");
    saveInfoLine(" --------------------------------------------------------------------");
    saveInfoLine(" --- MessageServer Version 1.13 - Started: "+Util.msgTimeSecUTC()+" ---");
    saveInfoLine(" ---                            - Started: "+Util.msgTimeSec()+" ---");
    saveInfoLine(" --------------------------------------------------------------------");
    saveInfoLine("MessageServerPort: "+portNumber);
    saveInfoLine("MessageServerIPAddress: "+thisServerIPAddress);
    saveInfoLine("MessageServerFile: "+dssFilename);
    saveInfoLine("");
    saveInfoLine("Systemp properties:");

    // List system properties

    Properties pr = System.getProperties();
    String propName;
    try {
      for (Enumeration en = pr.propertyNames(); en.hasMoreElements(); ) {
        propName = (String)en.nextElement();
        saveInfoLine("     "+propName+"="+
            pr.getProperty(propName,"<error>"));
      }
    } catch (Exception e) {
      saveInfoLine("Error accessing System.getProperties(): "+e,true);
    }

    // Start the process watcher thread.

    processWatcher = new ProcessWatcher();
    // The process watcher is started before loadConfig, which uses it to kill pending
    // NotifyCaviClients jobs when login server URLs change.
    processWatcher.setMessageServer(this);
    processWatcher.start();
    saveInfoLine("processWatcher was launched ");

    // Set up configuration filenames

    propFilename = CWMS_HOME+"/config/properties/cwms.properties";
    // One responses file per port, e.g. port 10101 reads CWMS_HOME/config/message/responses.10101.
    responseFilename = CWMS_HOME+"/config/message/responses."+portString;

    // Load server configuration information
    // Sends a NotifyCaviClients Cyan as a warning if error loading config.
    String loadErrs = loadConfig();

    if (loadErrs != null && loadErrs.length() > 0) {
      String tmp = "Warning! Error loading server configuration, see "+dayLog.getCurrentFilename();
      saveInfoLine(tmp,true);
      saveInfoLine(loadErrs,true);
      System.err.println(tmp);
      System.err.println(loadErrs);
      ActionToDo a = new ActionToDo(this,
                   "NotifyCaviClients Cyan, 2,\"" + tmp + '"', 0, 2, false);
      // The warning is sent only if the action text was accepted. Otherwise the failure is logged
      // and startup continues.
      if (a.errMess == null) {
        a.performAction("none", null, null, null, null);
      } else {
        saveInfoLine(" Error setting up CaviClient message: "+a.errMess);
      }
    }

    // Create the message reader for the DSS file.
    messageReader = new MessageReader(this, dssFilename);
    // Created after loadConfig, so the output level read from cwms.properties is the one passed
    // on.
    messageReader.setOutputLevel(outputLevel);

    // Handles messages from socket clients which report status
    messageReporterHandler = new MessageReporterHandler(this);

    // Alarm Handler takes care of alarms
    alarmHandler = new AlarmHandler(this);

    // Create the readFromSocket object, which pulls messages from the
    // socketList, which is filled by the WatchForMessageClients object.
    readFromSocket = new ReadFromSocket(this);
    // The consumer thread starts before the accept thread, so queued sockets are drained as soon
    // as they arrive.
    readFromSocket.start();  // thread

    // Create and start the thread that accepts socket connections from
    // clients sending status updates.
    watchForMessageClients = new WatchForMessageClients(this);
    watchForMessageClients.start();

    // Handles clients registering for updates
		messageListenerHandler = new MessageListenerHandler(this);

  }


  String loadConfig() {
    StringBuffer errMess = new StringBuffer();

    // Load the properties from the CWMS_HOME/config/properties/cwms.properties file

    // Try to load server info from the properties file.
    // If an error occurs save it and return.
    boolean i_changed = false;
    if (fileModUtil.hasFileBeenModified(propFilename)) {
      i_changed = true;
      if (outputLevel > 3) {
        saveInfoLine("Loading properties from "+propFilename);
      }
      try {
        InputStream propInputStream = new FileInputStream(propFilename);
        // Clearing first keeps keys deleted from the file from surviving a reload.
        prop.clear();
        prop.load(propInputStream);
        propInputStream.close();
      } catch (FileNotFoundException ioe) {
        errMess.append(
              " Properties not found: "+propFilename+ioe.getMessage());
      } catch (IOException ioe) {
        errMess.append(
             " I/O Error loading properties: "+propFilename+ioe.getMessage());
      }
      if (errMess.length() > 0) {
        saveInfoLine(errMess.toString(),true);
        configLoadError = true;
        // Returning here skips the response file check and the Green clear below. configLoadError
        // stays set, so the next successful load sends the clear.
        return errMess.toString();
      }

      // Output level from cwms.properties...

      int i = Util.parseInt(prop.getProperty("messageServer.OutputLevel."+portString,"0"),0);
      if (i != outputLevel) {
        setOutputLevel(i);
      }

      // dump prop list if output level >= 2

      if (outputLevel >= 2) {
        prop.list(dayLog);
      }

      // Get the login server URL objects.

      String propName = null;
      String lsu = null;

      // count the number of login servers specified as properties

      i = 0;
      for (Enumeration e = prop.propertyNames(); e.hasMoreElements(); ) {
        propName = (String)e.nextElement();
        // The prefix test ignores case, so LoginServer.URL.1 counts too. The counting loop and
        // both filling loops use the same test, which keeps ++i inside the array.
        if (propName.toLowerCase().startsWith("loginserver.url.")) {
          ++i;
        }
      }
    if (outputLevel > 6) {
      saveInfoLine("Counted "+i+" login server URLs in properties.");
    }

      // Reuse is tried only when the count is unchanged and non-zero. A count of zero falls to the
      // else branch and leaves an empty array.
      if (i > 0 && uccs != null && uccs.length == i) {

        // Same number of login servers, only replace entries whose URL changed

        if (outputLevel > 6) {
          saveInfoLine("Number of login server URLs remained the same.");
        }
        i = -1;
        // Entries are matched to uccs slots by their position in the property enumeration, not by
        // property name, so i restarts at -1 for the pre-increment below.
        for (Enumeration e = prop.propertyNames(); e.hasMoreElements();) {
          propName = (String)e.nextElement();
          // If the name starts with login server then get the details
          if (propName.toLowerCase().startsWith("loginserver.url.")) {
            lsu = prop.getProperty(propName,"!");
            if (lsu.equals("!")) {
              errMess.append(
                " Error reading property named: "+propName);
            } else {
              // if URL has changed then recreate that one entry in uccs[]
              if (!lsu.equals(uccs[++i].getLoginServerURL())) {
                if (outputLevel > 1) {
                  saveInfoLine("Login server URL number "+(i+1)+" has changed.");
                }
                // kill thread waiting to update UCC
                if (processWatcher != null) {
                  // Pending NotifyCaviClients jobs are killed before any updater is replaced.
                  processWatcher.killNotifyCaviClientsJobs();
                }
                uccs[i] = new UpdateCaviClients(lsu, outputLevel, dayLog);
              }
            }
          }
        }

      } else {

        // Recreate the uccs[] array if the number of login servers
        // has changed (added-deleted) or it is null

        if (outputLevel > 1) {
          saveInfoLine("Re-creating UpdateCaviClients array from "+
                         i+" login server URLs.");
        }
        // kill thread waiting to update UCC
        if (processWatcher != null) {
          processWatcher.killNotifyCaviClientsJobs();
        }
        uccs = new UpdateCaviClients[i];
        i = -1;
        for (Enumeration e = prop.propertyNames(); e.hasMoreElements();) {
          propName = (String)e.nextElement();
          if (propName.toLowerCase().startsWith("loginserver.url.")) {
            lsu = prop.getProperty(propName,"!");
            if (lsu.equals("!")) {
              errMess.append(
                " Error reading property named: "+propName);
            } else {
              // An entry whose value reads back as "!" is skipped without advancing i, so the
              // matching trailing slot of uccs stays null.
              uccs[++i] = new UpdateCaviClients(lsu, outputLevel, dayLog);
            }
          }
        }
      } // recreate array of objects

    } else { // if properties file changed...
      saveInfoLine("No changes to properties file.");
    }

    // Check for change to response file

    boolean b_changed = false;
    if (fileModUtil.hasFileBeenModified(responseFilename)) {
      b_changed = true;
      // load responses stored in the responseFilename
      responseList = new Vector();
      if (responseFilename.length() <= 0) {
        String[] ws = {
            "Warning!  No message response file defined for message server on port " + portString + ".",
            "It should be specified in $CWMS_HOME/config/properties/cwms.properties as messageServer.ResponseFile."+portString+".",
            "The message server at //"+thisServerIPAddress+":"+portString+" is NOT configured to respond to alarms."
        };
        for (int l = 0; l < ws.length; l++) {
          saveInfoLine(ws[l], true);
          System.err.println(ws[l]);
        }
      } else {
        if (outputLevel > 1) {
          saveInfoLine("Loading responses from file name: "+responseFilename);
        }
        StringBuffer es = MessageResponse.loadResponsesFromFile(this, responseFilename, responseList);
        if (es.length() > 0) {
          String tmp = "Warning! Error parsing responses in file "+responseFilename+
                       ", see "+dayLog.getCurrentFilename();
          saveInfoLine(tmp);
          System.err.println(tmp);
          errMess.append(tmp);
        }
        if (responseList.size() < 1) {
          String tmp = "Warning!  No message responses read from file "+
                                                           responseFilename;
          saveInfoLine(tmp,true);
          System.err.println(tmp);
        }
      }
    } else {
      if (outputLevel > 3) {
        saveInfoLine("Response file has not changed.");
      }
    }

    // The status block is written only when at least one of the two files was reloaded.
    if ( i_changed || b_changed ) {
      logStatusInfo();
    }

    // configLoadError records that a Cyan warning may have gone out. The Green "Properties read
    // OK" message is sent only on the first clean load after a failure, not on every clean reload.
    if (errMess.length() != 0) {
      configLoadError = true;
    } else if (configLoadError) {
      // send clear message
      ActionToDo a = new ActionToDo(this,
                            "NotifyCaviClients Green, 1,\"Properties read OK\"", 0, 1, false);
      if (a.errMess == null) {
        a.performAction("none", null, null, null, null);
      } else {
        saveInfoLine(" Error setting up CaviClient message: "+a.errMess);
      }
      configLoadError = false;
    }

    return errMess.toString();
  }

  // Clear clients of known warning conditions, by sending a green alarm
  public void clearCaviClients() {
    if (outputLevel > 5) {
      saveInfoLine("Entering clearCaviClients() . . . ");
    }
    ActionToDo a = new ActionToDo(this,
                          "NotifyCaviClients Green, 1,\"Condition cleared\"", 0, 1, false);
    if (a.errMess == null) {
      a.performAction("none", null, null, null, null);
    } else {
      saveInfoLine(" Error setting up CaviClient message: "+a.errMess);
    }
    if (outputLevel > 5) {
      saveInfoLine("Leaving clearCaviClients() . . . ");
    }
  }

  public ProcessWatcher getProcessWatcher() {
    return processWatcher;
  }

  /**
   * Array clone is shallow. Callers get the current updater references and are unaffected when
   * loadConfig later replaces the array or a slot.
   */
  public UpdateCaviClients[] getUpdateCaviClientsClone() {
    if (uccs == null) {
      return null;
    } else {
      return uccs.clone();
    }
  }

  public String getThisServerURL() {
    return thisServerURL;
  }

	/**
	 * messageListenerHandler is updated only once it exists. During the first loadConfig in set()
	 * it is still null and does not receive the level.
	 */
	void setOutputLevel(int outputLevel) {
    this.outputLevel = outputLevel;
    if (messageListenerHandler != null) {
      messageListenerHandler.setOutputLevel(outputLevel);
    }
    saveInfoLine("OutputLevel set to: "+outputLevel);
	}

  public String getDssFilename() {
    return dssFilename;
  }

  public void shutServerDown() {
    shuttingDown = true;
    int i = -1;
    // Waits at most 20 polls of one second for the accept thread, the process watcher jobs and the
    // heartbeat monitor. It needs set() to have completed, since all three objects are used
    // without null checks.
    while (++i < 20 &&
           (watchForMessageClients.stillWatching ||
            processWatcher.getNumberOfJobsWatched() > 0 ||
            messageReporterHandler.messageHeartBeatMonitor.isAlive()) ) {

      saveInfoLine("Waiting for Message Server threads to end gracefully . . .");
      try {
        Thread.sleep(1000L);
      } catch (Exception e) {}
      if (watchForMessageClients.stillWatching) {
        saveInfoLine("   WatchForMessageClients is still alive.");
      }
      if (processWatcher.getNumberOfJobsWatched() > 0) {
        saveInfoLine("   ProcessWatcher has "+processWatcher.getNumberOfJobsWatched()+" jobs still alive.");
      }
      if (messageReporterHandler.messageHeartBeatMonitor.isAlive()) {
        saveInfoLine("   HeartBeatMonitor is still alive.");
      }
    }
    // i stays below 20 only when the loop ended because all three had stopped.
    if (i < 20) {
      saveInfoLine("All threads stopped, goodbye!");
    } else {
      saveInfoLine("Stopping the JVM with threads still hanging.");
    }
    // Exit status is 0 whether or not threads are still running.
    System.exit(0);
  }

/**
 * Private class, launched as a thread to process socket messages one
 * at a time from the socketList.
 */
private static class ReadFromSocket extends Thread {

  private MessageServer messageServer;

  Socket sock;
  String message;

  ReadFromSocket(MessageServer ms) {
    // Initialize variables here.
    messageServer = null;
    sock = null;
    message = "";
    // do initialization
    messageServer = ms;
  } // end of constructor

  // Wait for messages added to socketList by WatchForMessageClients
  // and send them to messageTaker, which 'parses' them.

  public void run() {

    int ns = 0;
    // 24576 bytes is twelve 2048 byte gulps.
    byte byteArray[] = new byte[24576];
    int gulpSize = 2048;
    byte oneGulp[] = new byte[gulpSize];
    int totalRead = 0;

    while (!messageServer.shuttingDown) {

      // wait until a socket is available and grab it

      synchronized (messageServer.socketList) {
        ns = messageServer.socketList.size();
        messageServer.socketList.notify();
      }

      if (ns == 0) {
        try {
          Thread.sleep(500L);
        } catch (Exception e) {}
        continue;
      } else {
        // grab one socket to be processed
        synchronized (messageServer.socketList) {
          // Only this thread removes from socketList, so the list cannot shrink between the size
          // check above and this removal, and element 0 is always present here.
          sock = (Socket) messageServer.socketList.elementAt(0);
          messageServer.socketList.removeElementAt(0);
          messageServer.socketList.notify();
        }

        if (messageServer.outputLevel > 3) {
          // message may not be set yet.
          messageServer.saveInfoLine("Reading from socket and writing to log: "+sock);
        }
        if (messageServer.outputLevel >= 6) {
          messageServer.saveInfoLine("      millis="+System.currentTimeMillis());
        }
        int numberRead = 0;
        // Now work with the acquired socket
        try {
          InputStream sockIn;
          sockIn = sock.getInputStream();
          // Set before the first read, so a silent client cannot hold this thread, and with it the
          // whole queue, for more than 10 seconds per read.
          sock.setSoTimeout(10000);

          // Read from the socket until it is closed or the buffer is full.
          // NOTE: statusClient.java only intends for one
          // message per socket connection.
          totalRead = 0;
          // The loop ends when the client closes its end (read returns -1), when the buffer holds
          // 24576 bytes, or when a read blocks past the 10 second timeout. A timeout throws, so
          // bytes already read from that socket are never parsed.
          while (totalRead < 24576 &&
                 ((numberRead = sockIn.read(oneGulp)) > 0)) {
            if (messageServer.outputLevel >= 6) {
              messageServer.saveInfoLine("       read "+numberRead+
                           " bytes from socket. millis="+System.currentTimeMillis());
            }

            if (numberRead+totalRead > 24576) {
              messageServer.saveInfoLine("Warning! Truncating "+(numberRead+totalRead)+
                                "byte message to "+24576);
              // Trims the last copy to the space left. For example, totalRead 23000 plus a 2048
              // byte read gives 25048, so only 1576 bytes are kept and the loop stops at exactly
              // 24576.
              numberRead = 24576 - totalRead;
            }
            System.arraycopy(oneGulp, 0, byteArray, totalRead, numberRead);
            totalRead += numberRead;
          }
          if (messageServer.outputLevel >= 6) {
            messageServer.saveInfoLine("       exited read loop at millis="+System.currentTimeMillis()+
                         " with numberRead="+numberRead+" and totalRead="+totalRead+
                         "(STATUSCLIENT_BUFFER_SIZE="+24576+
                                       " and oneGulp="+oneGulp+")");
          }

          // Bytes are decoded with the platform default charset.
          message = new String(byteArray,0,totalRead);
          // The raw message is logged without the time prefix.
          messageServer.writeLogLine(message, false);

          // Pass off the new message to messageTaker, it parses the message
          if (messageServer.outputLevel >= 5) {
            messageServer.saveInfoLine("Starting MessageTaker for "+message.length()+" byte message: "+
                                  message.substring(0,Math.min(90, message.length())));
          }
          MessageTaker messageTaker = new MessageTaker(messageServer,
                                                       message);
          // run() is called directly, not start(), so each message is parsed on this thread before
          // the next socket is taken. Messages are handled one at a time in arrival order, and a
          // slow parse delays every queued client.
          messageTaker.run();

        } catch (IOException ioe) {
          // If server is shutting down, a close is done on open socket,
          // and we have an IOException: "Socket is closed"  Not interesting
          if ("Socket is closed".equalsIgnoreCase(ioe.getMessage()) &&
              messageServer.outputLevel <= 7) {
            // don't report it, this is normal when closing server.
          } else {
            // "Socket is closed" errors, seen when sockets close during shutdown, are logged only
            // above output level 7.
            messageServer.saveInfoLine(" IOException: "+ioe.getMessage()+
                                " for message "+message);
          }
        } catch (Exception e) {
          // Other failures, including runtime exceptions from MessageTaker, are logged only at
          // output level 5 or more, and the loop goes on with the next socket.
          if (messageServer.outputLevel >= 5) {
            messageServer.saveInfoLine(" Misc exception for message "+message+
                                " "+e.getMessage());
          }
        } finally {
          try {
            // Each connection is closed after one message, whatever the outcome.
            sock.close();
          } catch (IOException e) {}
        }

      } // end of else - something was put on stack...

    } // end of while(!messageServer.shuttingDown)

  } // end of run()
} // end of ReadFromSocket class

/**
 * Private class, launched as a thread which accepts connection requests
 * on a ServerSocket and queues them on the socketList.
 */
private static class WatchForMessageClients extends Thread {

  private MessageServer messageServer;

  boolean stillWatching;

  WatchForMessageClients(MessageServer ms) {
    // Initialize variables here.
    messageServer = null;
    stillWatching = false;
    // do initialization
    messageServer = ms;
  } // end of constructor

  public void run() {

    ServerSocket serverSock = null;

    int timeoutSeconds = 5;
    int timeoutMilliSeconds = timeoutSeconds * 1000;

    stillWatching = true;
    while(!messageServer.shuttingDown) {

      // Inner loop, if server socket is ever hosed for some reason, reset it.
      try {
        serverSock = new ServerSocket(messageServer.portNumber);
        // The 5 second accept timeout makes the inner loop recheck shuttingDown at least that
        // often. A timeout arrives as an InterruptedIOException and is ignored below.
        serverSock.setSoTimeout(timeoutMilliSeconds); // time in milliseconds
        if (messageServer.outputLevel > 3) {
          messageServer.saveInfoLine("Started serverSocket >> "+serverSock);
        }

        while (!messageServer.shuttingDown) {
          // Wait here for a socket connection (with timeout)

          try {

            Socket reportingClientSock = serverSock.accept();

            // Add this socket to the list of open sockets
            // and *notify* other threads who are waiting there was
            // a socket added to the list

            synchronized (messageServer.socketList) {
              // At 10000 queued sockets, new connections are closed at once instead of queued.
              if (messageServer.socketList.size() < MAX_OPEN_SOCKETS) {
                // Add socket as last one in list
                messageServer.socketList.addElement(reportingClientSock);

              } else {
                if (messageServer.outputLevel > 3) {
                  messageServer.saveInfoLine("Too many sockets open - discarding new one.");
                }
                reportingClientSock.close();
              }
              // notify the readFromSocket object that a new
              // socket was added which needs its attention.
              messageServer.socketList.notify();
            }

            if (messageServer.outputLevel > 7) {
              messageServer.saveInfoLine("Created and started new messageTaker.");
            }
          } catch (InterruptedIOException iioe) {
            if (messageServer.outputLevel > 7) {
              messageServer.saveInfoLine("WatchForMessageClients ServerSocket: "+iioe.getMessage());
            }
          }
        }

      } catch (Exception e) {
        // Any other failure, including a failed bind, drops to the outer loop. It closes the
        // socket, waits 5 seconds and binds again until shutdown.
        messageServer.saveInfoLine("Resetting WatchForMessageClients ServerSocket due to exception: "+
                            e.getMessage());
      }
      // Let go of the port, so the next try can bind it again.
      try {
        if (serverSock != null) {
          serverSock.close();
        }
      } catch (IOException e) {}
      if (!messageServer.shuttingDown) {
        Util.waitMillis(5000);   // 5 seconds before trying to grab serverSocket again
      }
    } // end of outer while loop {!messageServer.shuttingDown)

    // shutServerDown polls this flag. It turns false only after the accept loop has exited and the
    // port is released.
    stillWatching = false;

  } // end of run()

} // end of WatchForMessageClients class

  public static String checkURL(String URL) {
    String errMess = null;

    if (URL == null || URL.length() <= 0) {
      errMess = "null or an empty String";
    } else {
      // find the colon before the port number
      int cp = URL.indexOf(':');
      if (cp < 0) {
        errMess = "no colon delimiter was found.";
      } else {
        int p = Util.parseInt(URL.substring(cp+1), -1);
        // The -1 fallback falls outside the range, so a non-numeric port is rejected. The upper
        // bound is 99999, above the largest TCP port.
        if (p < 10 || p > 99999) {
          errMess = " the port number was not between 10 and 99999";
        } else {
          int ls = 0;
          if (URL.startsWith("//")) {
            ls = 2;
          }
          // StringTokenizer skips empty fields, so "1..2.3.4" counts 3 tokens and is rejected.
          StringTokenizer st = new StringTokenizer(URL.substring(ls,cp), ".");
          if (st.countTokens() != 4) {
            errMess = "should be 4 fields in IP address, but counted "+st.countTokens();
          } else {
            while (st.hasMoreTokens() && errMess == null) {
              p = Util.parseInt(st.nextToken(), -1);
              if (p < 0 || p > 255) {
                errMess = "of invalid field in IP address, must be between 0 and 255";
              }
            }
          }

        }
      }
    }
    if (errMess == null) {
      return null;
    } else {
      return "URL "+URL+" is invalid because "+errMess;
    }

  }

  // Builds the log line prefix: the UTC time and, at higher output
  // levels, the class and method that called saveInfoLine().
  private String getOutputLinePrefix() {
    StringBuffer sb = new StringBuffer(Util.msgTimeSecUTC());

    if (outputLevel > 5) {
      Throwable t = new Throwable();
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      t.printStackTrace(printWriter);
      printWriter.close();

      String tmp = stringWriter.toString();
      // The frame after the last saveInfoLine frame in the trace is its caller.
      int b = tmp.lastIndexOf(".saveInfoLine(");
      if (b < 0) {
        // When not reached through saveInfoLine, as in writeLogLine called directly, the prefix is
        // only "(source unknown)", without the time or " >> ".
        return "(source unknown)";
      }

      b = tmp.indexOf("at ", b) + 3;
      int e = tmp.indexOf("(", b);
      // Keeps the last two dotted parts before the "(". For example, "at
      // wcds.message.MessageServer.loadConfig(MessageServer.java:238)" yields
      // "MessageServer.loadConfig".
      int d = tmp.lastIndexOf(".", e);
      if (d > 0) {
        d = tmp.lastIndexOf(".", d-1) + 1;
      }
      if (d < b) {
        d = b;
      }
      sb.append(" ");
      sb.append(tmp.substring(d, e));
      sb.append("()");
    }
    return sb.append(" >> ").toString();
  }

  String[] getInfoLines() {
    String [] returnList = null;
    if (serverInfo != null) {
      synchronized(serverInfo) {
        // Slot 0 holds the header, so the array is one longer than the stored lines.
        returnList = new String[serverInfo.size()+1];
        returnList[0] = "Server Information:";
        if (serverInfo.size() == 0) {
          returnList[0] += " <none>";
        }
        for (int i=0; i < serverInfo.size(); ++i) {
          returnList[i+1] = "  "+(String)serverInfo.elementAt(i);
        }
        serverInfo.notify();
      }
    }
    return returnList;
  }

  public void logStatusInfo() {
    String textBorder = " *** ";
    saveInfoLine(textBorder);
    saveInfoLine(textBorder);
    saveInfoLine(textBorder+"   Current Message Server Status Information ");
    saveInfoLine(textBorder);
    saveInfoLine(textBorder+"Message Server Start Time: "+new Date(serverStartTime));
    saveInfoLine(textBorder+"Message Server Output Level: "+outputLevel);
    saveInfoLine(textBorder+"Message Server URL: "+thisServerURL);
    saveInfoLine(textBorder+"Message Server DSS File: "+dssFilename);
    saveInfoLine(textBorder+"Message Server Property File: "+propFilename);
    saveInfoLine(textBorder+"Message Response File: "+responseFilename);
    saveInfoLine(textBorder);
    String [] sc = MessageResponse.getResponses(responseList);
    for (int j = 0; j < sc.length; ++j) {
      saveInfoLine(textBorder+sc[j]);
    }
    saveInfoLine(textBorder);
    if (alarmHandler != null) {
      sc = alarmHandler.getAlarmInfo();
      for (int j = 0; j < sc.length; ++j) {
        saveInfoLine(textBorder+sc[j]);
      }
      saveInfoLine(textBorder);
    }
    if (getProcessWatcher() != null) {
      sc = getProcessWatcher().getJobs();
      for (int j = 0; j < sc.length; ++j) {
        saveInfoLine(textBorder+sc[j]);
      }
      saveInfoLine(textBorder);
    }
    if (messageReporterHandler != null) {
      sc = messageReporterHandler.getReportingClientInfo();
      for (int j = 0; j < sc.length; ++j) {
        saveInfoLine(textBorder+sc[j]);
      }
      saveInfoLine(textBorder);
    }
    if (messageListenerHandler != null) {
      sc = messageListenerHandler.getStatusClients();
      for (int j = 0; j < sc.length; ++j) {
        saveInfoLine(textBorder+sc[j]);
      }
      saveInfoLine(textBorder);
    }
    saveInfoLine(textBorder);
    saveInfoLine(textBorder);

  }

  public void saveInfoLine(String line, boolean addToList) {

    if (addToList && serverInfo != null) {
      synchronized (serverInfo) {
        // Trimming happens before the add, so the list settles at 101 lines. At 101 the oldest is
        // dropped to 100, and the new line makes 101 again.
        if (serverInfo.size() > MAX_SERVER_INFO_LINES) {
          serverInfo.removeElementAt(0);
        }
        serverInfo.addElement(line);
        serverInfo.notify();
      }
    }
    writeLogLine(line);
  }

  /** Write a line of status information to the log.
  *
  * @param line is the line to save for writing.
  */
  public void saveInfoLine(String line) {
    // This overload only logs. The line is not kept for getInfoLines().
    writeLogLine(line);
  }

  void writeLogLine(String line) {
    dayLog.println(getOutputLinePrefix() + line);
  }

  void writeLogLine(String line, boolean printPrefix) {
    if (printPrefix) {
      writeLogLine(line);
    } else {
      dayLog.println(line);
    }
  }

  // ================================================================
  // ============  S  T  A  R  T  ***  M  A  I  N  *** ============
  // ================================================================

  /**
  Launches MessageServer on the port number specified by the command line
  parameter.
  <P>
  @param args Array of command line parameters; only the first taken as
  port number in String form, e.g. "10008"
  */

  static public void main(String[] args) {

      // first and only argument should be port number
      if (args.length != 1) {
        System.out.println(
            "\n =================================================================");
        System.out.println(" MessageServer - ERROR >> No Port Number Specified");
        System.out.println(" Usage:  MessageServer portNumber");
        System.out.println(" Example:   wcds.message.MessageServer 10101");
        System.out.println(
            "\n =================================================================");
        System.exit(-1);
      }

      // main returns after set() starts the worker threads. Those threads are non-daemon, so the
      // process keeps running until shutServerDown calls System.exit.
      new MessageServer(args[0]);

  }

  // ================================================================
  // ============  E  N  D  ***  M  A  I  N  *** =================
  // ================================================================

}
