package wcds.message;

import hec.heclib.dss.HecDssText;
import hec.message.MessageConst;
import hec.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import wcds.util.LogFilename;
import wcds.util.WCDSProperties;

/**
 * Keeps the list of clients listening for messages from given components,
 * forwards new messages to them over sockets, replays stored messages when a
 * client subscribes, and answers their listing and alarm-status requests.
 */
class MessageListenerHandler implements MessageConst {
	private int outputLevel = 9;
	private Vector listenerList = new Vector();
	private MessageServer messageServer = null;
	private StringBuffer aPartList      = new StringBuffer(16384);

	/**
	 * A synonym for the string "None".  This string is set by default in class fields and will be replaced with a userset value if found.
	 */
	public static final String NONE = "None";
	
	/**
	 * One subscription: a client address and port plus the component it listens to. Equality
	 * includes the component, so one client may hold several subscriptions.
	 */
	private class Listener {
		String address       = null;
		int port             = -1;
		String listenTo      = null;
		String URL           = null;  // string of '//address:port'
		boolean replayInProgess = false;

		boolean lastTransmitSuccessful = false;
		long timeOfLastSuccessfulTransmit = 0L;
		
		Listener(String address, int port, String listenTo) {
			this.address  = address;
			this.port     = port;
			this.listenTo = listenTo;
			URL = "//" + address + ":" + port;
		}

		boolean equals(Listener lsnr) {
			if (listenTo.equalsIgnoreCase(lsnr.listenTo)
			   && address.equalsIgnoreCase(lsnr.address)
			   && port == lsnr.port // primitive equality
			   ) {
				return true;
			}
			return false;
		}

		boolean equals(String listenerURL, String listenTo) {
			if (this.listenTo.equalsIgnoreCase(listenTo)
			    && URL.equalsIgnoreCase(listenerURL)
			    ) {
				return true;
			}
			return false;
		}

		boolean equals(String address, int port, String listenTo) {
			if (this.listenTo.equalsIgnoreCase(listenTo)
			    && this.address.equalsIgnoreCase(address)
			    && this.port    == port
			    ) {
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Sends one message to one listener on its own thread, retrying, and reports the outcome
	 * through the shared errMess buffer.
	 */
	private static class TransmitMessage extends Thread {

		String     message                      = null;
		Listener   lsnr                         = null;
		StringBuffer errMess                        = null;
		
		
		private TransmitMessage(MessageListenerHandler handler, String message, Listener lsnr, StringBuffer errMess) {
			this.handler = handler;
			this.message = message;
			this.lsnr    = lsnr;
			this.errMess = errMess;
			
		}
		
		public void run() {
				int maxAttempts = 5;
				
				boolean success = false;
				for (int i = 1; !success && i <= maxAttempts; ++i) {
					if (handler.outputLevel > 5) {
						handler.messageServer.saveInfoLine("Attempt #" + i + " to transmit message to " + lsnr.URL);
					}
					
					
					try (Socket sock = new Socket(lsnr.address, lsnr.port)) {
						OutputStream sockOut = sock.getOutputStream();
						// getBytes uses the platform default charset, so the receiver must decode
						// with the same one.
						sockOut.write(message.getBytes());
						sockOut.close();
						// Clearing the buffer is what tells a caller waiting in
						// sendMessageToListener that the send worked. An empty result string means
						// success.
						errMess.setLength(0);
						success = true;
						lsnr.lastTransmitSuccessful = true;
						lsnr.timeOfLastSuccessfulTransmit = System.currentTimeMillis();
						
						if (handler.outputLevel > 3) {
							handler.messageServer.saveInfoLine("successfully sent message to " + lsnr.URL + " on try #" + i);
						}
						
						if (handler.outputLevel > 8) {
							handler.messageServer.saveInfoLine("message sent: " + message);
						}
					} catch (Exception e) {
						if (i == maxAttempts) {
							errMess.append("Exception thrown sending message to lsnr.URL: " + e.getMessage());
							handler.messageServer.saveInfoLine("Error sending message to " + lsnr.URL + "!");
							handler.messageServer.saveInfoLine("Message not sent: " + message);
							
							// A listener is dropped only when this send and the one before it both
							// failed after all retries. lastTransmitSuccessful starts false, so a
							// new listener whose very first send fails is dropped at once.
							if (!lsnr.lastTransmitSuccessful) {
								// failed new transmission, two in a row or more
								handler.removeListener(lsnr.URL, lsnr.listenTo);
							}
							lsnr.lastTransmitSuccessful = false;
						} else {
							try {
								sleep(500);
							} catch (Exception e2) {
								// interrupted while waiting to retry
							}
						}
						// exception message only shown at higher detail levels
						if (handler.outputLevel >= 5) {
							handler.messageServer.saveInfoLine("Exception thrown: " + e.getMessage());
						}
					}
				}
			
			
		}
	
		private final MessageListenerHandler handler;
	}
	
	
	MessageListenerHandler(MessageServer ms) {
		messageServer = ms;
		setOutputLevel(messageServer.outputLevel);
		if (messageServer.outputLevel >= 3) {
			messageServer.saveInfoLine("created MessageListenerHandler.");
		}
	}
	
	
	void setOutputLevel(int outputLevel) {
		this.outputLevel = outputLevel;
		if (outputLevel >= 3) {
			messageServer.saveInfoLine("Debug Level: " + outputLevel);
		}
	}
	
	void handleListener(String RequestString) {
		boolean success = false;
		WCDSProperties prop = new WCDSProperties();

		if (outputLevel >= 3) {
			messageServer.saveInfoLine("IncomingString: ==>" + RequestString + "<==");
		}

		prop.setPropertiesFromString(RequestString);
		String listenerFrom = prop.getProperty("From", "Unknown");
		String messageType  = prop.getProperty("MessageType", NONE);
		String messageBody  = prop.getProperty("Message",     NONE);

		if (outputLevel >= 3) {
			messageServer.saveInfoLine("listener request from: " + listenerFrom);
			messageServer.saveInfoLine("messageType: " + messageType);
			messageServer.saveInfoLine("messageBody: " + messageBody);
		}

		// The body is parsed into the same properties object, so its keys sit beside the outer
		// From, MessageType and Message keys and replace any with the same name.
		if (messageBody.equals(NONE)) {
			messageServer.saveInfoLine("No message body found!");
		} else {
			prop.setPropertiesFromString(messageBody);
			// now prop should have the parameters of the message body in it
			String listenerURL = prop.getProperty("ListenerURL", NONE);
			// Every request type needs ListenerURL, since each reply goes back to that address.
			if (listenerURL.equalsIgnoreCase(NONE)) {
				messageServer.saveInfoLine("No listener address found!!");
			} else if (messageType.equalsIgnoreCase("RemoveListener")) {
				success = removeListener(listenerURL, prop.getProperty("ListenTo", NONE));
			} else if (messageType.equalsIgnoreCase("AddListener")) {
				success = addListener(listenerURL, prop.getProperty("ListenTo", NONE), prop.getProperty("ReplayHours", "0"));
			} else if (messageType.equalsIgnoreCase("ListSources")) {
				success = listSources(listenerURL, prop.getProperty("IDMask", "*"));
			} else if (messageType.equalsIgnoreCase("ReportAlarmStatus")) 	{
				String ts = prop.getProperty("ComponentName", NONE);
				if (ts.equals(NONE)) {
					messageServer.saveInfoLine("No component specified to report alarm status of: " + messageBody);
				} else {
					success = reportAlarmStatus(listenerURL, ts);
				}
			} else if (messageType.equalsIgnoreCase("ListAlarmsForComponent")) 	{
				String ts = prop.getProperty("ComponentName", NONE);
				if (ts.equals(NONE)) {
					messageServer.saveInfoLine("No component specified to list alarms for: " + messageBody);
				} else {
					success = listAlarms(listenerURL, ts);
				}
			} else if (messageType.equalsIgnoreCase("GetDetailsForAlarm")) 	{
				String ts = prop.getProperty("AlarmID",   NONE);
				if (ts.equals(NONE)) {
					messageServer.saveInfoLine("No alarm specified to details for: " + messageBody);
				} else {
					success = getAlarmDetails(listenerURL, ts);
				}
			} else {
				messageServer.saveInfoLine("Unrecognized Listener Message!");
				
			}
		}
		
		if (!success) {
			// Any request that did not succeed is logged in full.
			messageServer.saveInfoLine("Message ignored: " + RequestString + "\n");
		}
		
	}
	
	//--------------------------------------------------//
	//   Routines that actually maintain the list       //
	//--------------------------------------------------//
	
	// will return -1 unless the complete and exact subscription
	//   is found
	/**
	 * Gets the location of the specified listener in the listener list.
	 *
	 * @param listenerURL
	 *            - A identifer for the listening client; most usually, the IP
	 *            address of the client and the port on which it is listening
	 *            for new messages.
	 * @param listenTo
	 *            - For which component identifier (for which other clients
	 *            publish messages and, consequently, from which component
	 *            identifier this client is requesting messages) this listener
	 *            is currently subscribed.
	 * @return The ordinal number (literally, where it is in a list starting at 
	 * 			zero) of the client identified by {@code listenerURL} and
	 *         {@code listenTo}. If it cannot locate that client's information
	 *         in the listener reference list, this method will return -1.
	 */
	private int getListenerIndex(String listenerURL, String listenTo) {
		if (outputLevel >= 4) {
			messageServer.saveInfoLine("getListenerIndex at " + listenerURL + " for " + listenTo);
		}

		int index = -1;

		// synchronizing on the list ... so you can walk the list
		// without worry of getting modified in the process
		synchronized (listenerList) {
			int i = listenerList.size();
			if (outputLevel >= 5) {
				messageServer.saveInfoLine("number of listeners in list: " + i);
			}
			// actually, should only have one of these in the list
			while (--i >= 0) {
				if (outputLevel >= 5) {
					messageServer.saveInfoLine("Checking listener #" + i + ": " + ((Listener)listenerList.elementAt(i)).URL +
								((Listener)listenerList.elementAt(i)).listenTo);
				}
				// The whole URL string is compared, ignoring case. Stored URLs always have the
				// form "//address:port", so a request URL written without the leading "//" finds
				// nothing here, even though makeListener accepts it.
				if (((Listener)listenerList.elementAt(i)).equals(listenerURL, listenTo)) {
					index = i;
					return index;
				}
			}
			listenerList.notify();
		}

		return index;
	}
	
	
	/**
	 * Removes the specified listener from the listener list. This typically
	 * means the client has sent a message saying that it is terminating.
	 *
	 * @param listenerURL
	 *            - A identifer for the listening client; see {@code getListenerIndex}.
	 * @param listenTo
	 *            - A component identifier for which this listeners was
	 *            requesting messages, specifying which messages from a greater
	 *            set of components were requested.
	 * @return True if the specified listener exists in the listener list and it
	 *         has been removed. Otherwise, false will be returned.
	 */
	private boolean removeListener(String listenerURL, String listenTo) {
		if (outputLevel >= 4) {
			messageServer.saveInfoLine("Removing listener at " + listenerURL + " for " + listenTo);
		}

		// synchronizing on the list ... so you can walk the list with out worry of
		//  getting modified in the process
		synchronized (listenerList) {
			listenerList.notify();
			// Monitors are reentrant, so getListenerIndex can take the same lock again. Holding
			// the lock across both lookup and removal keeps the index valid for removeElementAt.
			int i = getListenerIndex(listenerURL, listenTo);
			if (i >= 0) {
				listenerList.removeElementAt(i);
				if (outputLevel >= 2) {
					messageServer.saveInfoLine("Removed Listener at " + listenerURL + ", listening to " +
								listenTo);
				}
				return true;
			}
	
			messageServer.saveInfoLine("Did not find listener to remove ==> " + listenerURL + ", listening to " +
						listenTo);
		}
		return false;
	}

	private Listener makeListener(String listenerURL, String listenTo) {
		// check the string of the listener URL

		int port = -1;
		// '/' and ':' are both delimiters, so "//host:4000" splits into "host" and "4000". Any
		// other token count, such as an address that itself contains ':', is rejected.
		StringTokenizer st = new StringTokenizer(listenerURL, "/:");

		if (st.countTokens() != 2) {
			messageServer.saveInfoLine("Ill-formed listenerURL: " + listenerURL);
			return null;
		}
		String address    = st.nextToken();
		String portString = st.nextToken();
		
		// An unparsable port becomes -1 and, like any port below 1000, is rejected.
		port = Util.parseInt(portString, -1);
		if (port < 1000) {
			messageServer.saveInfoLine("Bad port number: " + port);
			return null;
		}
		
		return new Listener(address, port, listenTo);
		
	}
	
	private boolean addListener(String listenerURL, String listenTo, String replayHours) {
		boolean addOK = true;
		
		Listener lsnr = makeListener(listenerURL, listenTo);
		if (lsnr == null) {
			addOK = false;
		} else if (lsnr.listenTo.equalsIgnoreCase(NONE)) {
			messageServer.saveInfoLine("Did not specify which messages to listen to.");
			addOK = false;
		}
		
		int hoursToReplay = Util.parseInt(replayHours, -1);
		if (hoursToReplay < 0) {
			messageServer.saveInfoLine("Invalid integer for hours to replay.");
			addOK = false;
		}

		// no messages, then no listener
		if (addOK) {
			// An AddListener for a component with no stored DSS paths is refused, and the reason
			// is sent back to the requester's address.
			Vector pathsToListenTo = getPathsToListenTo(listenTo);
			if (pathsToListenTo.size() <= 0) {
				String msg = "Server Response: Error! No messages on this server from " + listenTo + "!";
				messageServer.saveInfoLine(msg);
				sendMessageToListener(msg, lsnr); // I should check this return string and abort if not ""
				addOK = false;
			}
		}

		if (addOK) {
			// With replay hours, paths containing "/STATUS/" are left out of the DSS replay and
			// the log replay follows. Without hours, the DSS replay includes them.
			if (hoursToReplay > 0) {
				replayDSSMessages(lsnr, false);
				replayLogMessages(lsnr, hoursToReplay);
			} else {
				replayDSSMessages(lsnr, true);
			}
			
			// do this after replay is complete
			if (getListenerIndex(lsnr.URL, lsnr.listenTo) >= 0) {
				if (outputLevel >= 2) {
					messageServer.saveInfoLine("Do not need to add because already in list: Listener at " + listenerURL + ", listening to " +
								listenTo);
				}
			} else {
				// synchronizing on the list ... so you can walk the list with out worry of
				//  getting modified in the process
				synchronized (listenerList) { 
					listenerList.addElement(lsnr);
					listenerList.notify();
				}
				if (outputLevel >= 2) {
					messageServer.saveInfoLine("Added listener at address " + lsnr.URL + ", listening to " +
								listenTo + ", replay hours=" + hoursToReplay);
				}
			}
			
		} else {
			messageServer.saveInfoLine("Listener not added!");
		}
		
		
		return addOK;
	}

	/**
	 * Synchronized on the handler, so only one search through this method runs at a time.
	 */
	private synchronized Vector getPathsToListenTo(String listenTo) {
		if (outputLevel >= 7) {
			messageServer.saveInfoLine("initiating getPathsToListenTo for ==>" + listenTo + "<==");
		}

		// try looking for paths to listen to
		Vector pathsToListenTo = new Vector();
		HecDssText textDssFile = new HecDssText();
		HecDssText.zset("MULT", "ON",  0);
		HecDssText.zset("UPRTIME", "ON", 0);
		textDssFile.setDSSFileName(messageServer.getDssFilename());
		// An empty vector means nothing is stored for listenTo. Callers treat that as an unknown
		// component.
		int searchReturn = textDssFile.searchDSSPaths(listenTo,"","","","","",pathsToListenTo);
		textDssFile.close();

		if (outputLevel >= 5) {
			messageServer.saveInfoLine("SearchReturn for getPathsToListenTo= " + listenTo + " (" + searchReturn +
						"):" + pathsToListenTo);
		}

		return pathsToListenTo;
	}
	
	private boolean getAlarmDetails(String listenerURL, String alarmID) {
		// create listener
		Listener lsnr = makeListener(listenerURL, "");
		if (lsnr == null) {
			messageServer.saveInfoLine("Unable to respond to request to list alarms.");
			return false;
		}

		sendMessageToListener("DetailedStatusOfAlarm=" + alarmID + ";" +
					messageServer.alarmHandler.getDetailsOfAlarm(alarmID), lsnr);

		return true;
	}
	
	
	private boolean listAlarms(String listenerURL, String componentName) {
		// create listener
		Listener lsnr = makeListener(listenerURL, "");
		if (lsnr == null) {
			messageServer.saveInfoLine("Unable to respond to request to list alarms.");
			return false;
		}

		StringBuffer statusStr = new StringBuffer("AlarmListForComponent=" + componentName + ";componentRecognized=");
		
		Vector pathsToListenTo = getPathsToListenTo(componentName);

		if (pathsToListenTo.size() <= 0) {
			// for now returning just this
			messageServer.saveInfoLine("No previous reports on this server for ID " +
					   componentName + " (pathsToListenTo.size()=" + pathsToListenTo.size() +
					   ")");
			statusStr.append("false;");
		} else {
			statusStr.append("true;AlarmIDsCurrentlyRunning=" +
					   messageServer.alarmHandler.getAlarmListForSource(componentName) +
					   ";");
		}

		sendMessageToListener(statusStr.toString(), lsnr);

		return true;
		
	}
	
	private boolean reportAlarmStatus(String listenerURL, String componentName) {

		// create listener
		Listener lsnr = makeListener(listenerURL, "");
		if (lsnr == null) {
			messageServer.saveInfoLine("Unable to respond to request to list message sources.");
			return false;
		}

		StringBuffer statusStr = new StringBuffer("AlarmStatusForComponent=" + componentName + ";componentRecognized=");
		
		Vector pathsToListenTo = getPathsToListenTo(componentName);

		if (outputLevel >= 5) {
			messageServer.saveInfoLine("for componentName=" + componentName + " getPathsToListenTo returned: " + pathsToListenTo);
		}
		if (pathsToListenTo.size() <= 0) {
			// for now returning just this
			messageServer.saveInfoLine("No previous reports on this server for ID " +
							     componentName + " (pathsToListenTo.size()=" + pathsToListenTo.size() +
							     ")");
			statusStr.append("false;");
		} else {
			String hbfreqVal = "undefined";

			// A component with stored paths that has not reported since the server started gets
			// zero counts instead of the alarm handler's status.
			if (messageServer.messageReporterHandler.getReportingClient(componentName) == null) {
				statusStr.append("true;alarmsRunning=0;alarmsDisabled=0;heartBeatLateMins=0;");
				if (outputLevel >= 7) {
					messageServer.saveInfoLine("No reports since server start for componentName=" + componentName + " getPathsToListenTo returned: " + pathsToListenTo);
				}

			} else {
				statusStr.append("true;" + messageServer.alarmHandler.getAlarmStatus(componentName));
			}

		    // need to account for a case where the componentName isn't a known client to the server on hand
			if (outputLevel >= 3) {
				messageServer.saveInfoLine("getReportingClient(" + componentName + ") == null");
			}
			// find the status interval message path and apply it to the read call
		    int hbfreqResult = 0;
		    String hbfreqpath = null;

		    for (int i = 0; hbfreqResult <= 0 && i < pathsToListenTo.size(); ++i) {
				hbfreqpath = (String)pathsToListenTo.elementAt(i);
				// The index must be greater than zero. A match at position 0 would sit in the A
				// part and is not taken as the interval record. The loop keeps the first matching
				// path.
				hbfreqResult = hbfreqpath.indexOf("/STATUSINTERVALMINUTES/");
			}

			if (hbfreqResult <= 0) {
				if (outputLevel >= 3) {
					messageServer.saveInfoLine("Unable to determine heartbeat frequency for " + componentName);
				}
			} else {
				// readMessage and the getters after it must run under one lock, or another
				// thread's read could replace the message between them.
				synchronized (messageServer.messageReader) {  // let's go for pseudo-serializing
					if (messageServer.messageReader.readMessage(hbfreqpath) > 0) {
						String tmp = messageServer.messageReader.getMessageBody();
						// The interval is the body text after its first '='. "X=15" gives "15".
						// With no '=', the whole body is used.
						hbfreqVal = tmp.substring(tmp.indexOf('=') + 1);
						if (outputLevel >= 6) {
							messageServer.saveInfoLine(componentName + " ==>  hearbeat freq=" + hbfreqVal);
						}
					}
					messageServer.messageReader.notify();
				}
			}  // else have status freq


			// now read the last status message
			int bytes = 0; // not strictly necessary
		    String localTimeStr = "not available";
			String statuspath = null;
			int hblmins = -1; // until established otherwise

		    for (int i = 0; bytes <= 0 && i < pathsToListenTo.size(); ++i) {
				statuspath = (String)pathsToListenTo.elementAt(i);
				bytes = statuspath.indexOf("/STATUS/");
			}
									
			if (bytes <= 0) {
				messageServer.saveInfoLine("Unable to find last status message pathname for " + componentName);
			} else {
				if (outputLevel >= 6) {
					messageServer.saveInfoLine("About to retrieve last status message for component ==>" + componentName + "<== from path " + statuspath);
				}
									
				synchronized (messageServer.messageReader) {
				    int readResult = messageServer.messageReader.readMessage(statuspath);
										
					if (readResult > 0) {
						SimpleDateFormat sdFormat = Util.getSdfMsgTimeSecObj();
						try {
							localTimeStr = messageServer.messageReader.getLocalTime();
							Date lastStatusDateUTC = sdFormat.parse(messageServer.messageReader.getUTCTime());
							if (!hbfreqVal.equals("undefined")) {
								// Minutes since the last status, rounded to the nearest minute by
								// the added 30 s. For 90 s, (90000 + 30000) / 60000 = 2. It is
								// computed only when the interval is known.
								hblmins = (int) ((System.currentTimeMillis() - lastStatusDateUTC.getTime() + 30000L) / 60000L);
							}
						} catch (Exception e) {
							// just ignore if can't figure it out
						}
					} else {
						messageServer.saveInfoLine("Unable to retrieve last status message for " + componentName +
												 ", DSS read returned " + readResult);
					}
										
					messageServer.messageReader.notify();
				}
									
			}
			// Replies are key=value pairs, each ended by ';'. When the reads fail, these two
			// fields keep "not available" and "undefined".
			statusStr.append("timeOfLastStatus=" + localTimeStr + ";StatusIntervalMinutes=" + hbfreqVal + ";");
		}

		sendMessageToListener(statusStr.toString(), lsnr); 
		return true;
	}

	// wanting to buffer lots of info before sending back to listener
	//   which means I'm doing my own locking of member variables and need
	//   to finish with this buffer before any other incoming
	//   listen-to message is processed.
	private boolean listSources(String listenerURL, String messageIDMask) {

		// create listener
		Listener lsnr = makeListener(listenerURL, "");
		if (lsnr == null) {
			messageServer.saveInfoLine("Unable to respond to request to list message sources.");
			return false;
		}

		Vector pathsAvailable = new Vector();
		HecDssText textDssFile = new HecDssText();

		HecDssText.zset("MULT", "ON",  0);
		HecDssText.zset("UPRTIME", "ON", 0);

		textDssFile.setDSSFileName(messageServer.getDssFilename());

		
		int catalogLength = textDssFile.searchDSSPaths("", pathsAvailable);

		if (catalogLength <= 0) {
			textDssFile.close();
			messageServer.saveInfoLine("Server Error: Empty dss file!");
			sendMessageToListener("Server: Empty dss file!", lsnr); // I should check this return string and abort if not ""
			return false;
		}

		textDssFile.close();

		if (outputLevel >= 5) {
			messageServer.saveInfoLine("Catalog length for listSources= " + catalogLength);
		}
		if (outputLevel >= 6) {
			messageServer.saveInfoLine("pathsAvailable: " + pathsAvailable);
		}

		// aPartList is a field shared by all calls, so it is cleared, filled and sent under one
		// lock.
		synchronized (aPartList) {
			aPartList.setLength(0);
			aPartList.append("Data Sources:/");
			for (int i = 0; i < pathsAvailable.size(); ++i) {
				// The A part is the text up to and including the second '/', e.g.
				// "/ABC/STATUS/..." gives "/ABC/". A path with no second '/' gives the empty
				// string, which indexOf always finds, so that path is skipped.
				String aPart = ((String)pathsAvailable.elementAt(i)).substring(0, ((String)pathsAvailable.elementAt(i)).indexOf('/', 1) + 1);
				// The buffer starts with "Data Sources:/" and each part is appended without its
				// leading '/', so every accepted part appears in it as "/X/". After "/ABC/" and
				// "/DEF/" it reads "Data Sources:/ABC/DEF/". This substring search is the
				// duplicate check.
				if (aPartList.toString().indexOf(aPart) < 0) {
					// aPart is not in list yet ... is it in the mask category
					if (Util.matchesMask(aPart, messageIDMask, false)) {
						aPartList.append(aPart.substring(1, aPart.length()));
					}
				}
			}

			if (outputLevel > 5) {
				messageServer.saveInfoLine("pathsAvailable: " + aPartList.toString());
			}

			sendMessageToListener(aPartList.toString(), lsnr); // I should check this return string and abort if not ""
		}

		return true;
	}

	
    private String sendMessageToListener(String message, Listener lsnr) {
		return sendMessageToListener(message, lsnr, -1);
    }
	
    private String sendMessageToListener(String message, Listener lsnr, int timeoutMillis) {
		StringBuffer errMessage = new StringBuffer(0);

		TransmitMessage transmitMessage = new TransmitMessage(this, message, lsnr, errMessage);
		transmitMessage.start();

		// A negative timeout returns at once without waiting, so the returned string is normally
		// empty whatever happens later. With a timeout the caller waits up to that long. Zero
		// would wait without limit, since join(0) waits until the thread ends.
		if (timeoutMillis >= 0) {
			long startTime = System.currentTimeMillis();
			try {
				transmitMessage.join(timeoutMillis);
			} catch (Exception e) {
				errMessage.append("Exception joining tranmitMessage thread: " + e.toString());
				if (outputLevel > 3) {
					messageServer.saveInfoLine(errMessage.toString());
				}
			}
			// The appended text makes the result non-empty, and the replay methods treat any
			// non-empty result as a failure and stop.
			if (System.currentTimeMillis() - startTime > timeoutMillis) {
				// timed out
				errMessage.append("Timed out after " + (System.currentTimeMillis() - startTime) + " sending message beginning with " + message.substring(0, Math.min(32, message.length())));
				if (outputLevel > 2) {
					messageServer.saveInfoLine(errMessage.toString());
				}
			}
			if (outputLevel > 5) {
				messageServer.saveInfoLine("Used " + (System.currentTimeMillis() - startTime) + " millis to send message beginning with " + message.substring(0, Math.min(32, message.length())));
			}
		}
		return errMessage.toString();
    }

	

    String[] getStatusClients() {
		String state = null;
		int minutesSinceLastTransmit = 0;
		
		String [] returnList = null;
		
		synchronized (listenerList) {
			// Row 0 is the header. Listener i goes in row i + 1.
			returnList = new String[listenerList.size() + 1]; // + 1 for header row
			returnList[0] = "List of Status Display Clients:";
			if (listenerList.size() == 0) {
				returnList[0] += " <none>";
			}
			
			for (int i = 0; i < listenerList.size(); ++i) {
				if (((Listener)listenerList.elementAt(i)).replayInProgess) {
					state = "replay in progress";
				} else {
					// Minutes are counted from the last successful send, also for "failed". A
					// listener that never succeeded counts from time 0.
					minutesSinceLastTransmit = (int)((System.currentTimeMillis() - ((Listener)listenerList.elementAt(i)).timeOfLastSuccessfulTransmit) / 60000L);
					if (((Listener)listenerList.elementAt(i)).lastTransmitSuccessful) {
						state = "last update succeeded " + minutesSinceLastTransmit + " minutes ago";
					} else {
						state = "last update failed " + minutesSinceLastTransmit + " minutes ago";
					}
				}
				returnList[i + 1] = "  " + ((Listener)listenerList.elementAt(i)).URL + " listening to status of " +
					((Listener)listenerList.elementAt(i)).listenTo + "==> " + state;

			}
			listenerList.notify();
		}
		return returnList;
	}

	void distributeNewMessage(String messageSource, String messageType, String wholeMessage) {
		int i = -1;

		int listeners = 0;     // a check against those not listening
		// synchronizing on the list ... so you can walk the list with out worry of
		//  getting modified in the process
		synchronized (listenerList) {
			while (++i < listenerList.size()) {
				// limiting distribution to those who really should
				if (((Listener)listenerList.elementAt(i)).listenTo.equalsIgnoreCase(messageSource)) {
					++listeners;
					if (outputLevel >= 2) {
						messageServer.saveInfoLine("New message from " + messageSource + " goes to listener at " +
																 ((Listener)listenerList.elementAt(i)).URL);
					}

					if (!((Listener)listenerList.elementAt(i)).replayInProgess) {
						// These sends don't wait (no timeout), so the list lock is held only while
						// threads are started. A send thread that gives up and calls
						// removeListener blocks on this lock until the walk ends, and so never
						// changes the list under it.
						sendMessageToListener(wholeMessage, (Listener)listenerList.elementAt(i));
					}
				}
			}
			listenerList.notify();
		}
		if (listeners == 0 && outputLevel > 3) {
			messageServer.saveInfoLine("No listeners for new message from " + messageSource);
		}
	}
	
	
	/*
	  Replays the stored DSS messages of the listener's component, batching them
	  into sends of limited size.
	  @param lsnr - Listener class represents the visual client that has requested msgs
	  @param sendStatus - true if status messages should be included, false otherwise
	 */
	private void replayDSSMessages(Listener lsnr, boolean sendStatus) {
		int bytes = 0; // not strictly necessary
		StringBuffer sendMe = new StringBuffer(24576);
		String wholeMess = null;
		Vector pathsToListenTo = getPathsToListenTo(lsnr.listenTo);
		
		if (outputLevel >= 4) {
			messageServer.saveInfoLine("Sending last (" + pathsToListenTo.size() + ") messages of interest to " +
						lsnr.URL);
		}

		for (int i = 0; i < pathsToListenTo.size(); ++i) {
			if (sendStatus || (((String)pathsToListenTo.elementAt(i)).indexOf("/STATUS/") < 0)) {
				bytes = messageServer.messageReader.readMessage((String)pathsToListenTo.elementAt(i));
				if (outputLevel >= 4) {
					messageServer.saveInfoLine(pathsToListenTo.elementAt(i) + " (" + bytes + " bytes): " + messageServer.messageReader.getWholeMessage());
				}

				if (bytes > 0) {
					// The batch is flushed before appending once it would reach 24576. A single
					// message of that size or more goes alone in the next batch, after an empty
					// send.
					if (sendMe.length() + bytes >= 24576) {
						// then this send
						if (sendMessageToListener(sendMe.toString(), lsnr, 5000).length() > 0) {
							messageServer.saveInfoLine("Aborting replay from DSS to " + lsnr.URL);
							return;
						}
						
						sendMe.setLength(0);  // resetting for the next
					}
					//messages are terminated with the ';'
					sendMe.append(messageServer.messageReader.getWholeMessage());
				}
			}
		}
		
		// even with no records ... the empty body is sent, and before what follows it
		sendMessageToListener(sendMe.toString(), lsnr, 5000); 
	}
	
	/*
	  Replays the day log messages from the listener's component, starting
	  hoursToReplay hours ago and moving ahead one day log file at a time.
	 */
	private int replayLogMessages(Listener lsnr, int hoursToReplay) {
		boolean stillReading = true;
		File logFile      = null;
		FileReader logFileReader = null;
		BufferedReader logBufferedReader = null;
		String logLine           = null;
		// Upper case, because it is compared against the upper-cased line, so the From match
		// ignores case.
		String matchPhrase      = (";From=" + lsnr.listenTo).toUpperCase();

		if (outputLevel >= 5) {
			messageServer.saveInfoLine("entering replay log messages");
		}

		// The day-log base name is the current filename up to ".dy.". That name must contain
		// ".dy.", or substring throws before any replay starts.
		LogFilename lfn = new LogFilename(messageServer.dayLog.getCurrentFilename().substring(0, messageServer.dayLog.getCurrentFilename().indexOf(".dy.")), "dy", ".log", false);
		long replayTime = System.currentTimeMillis() - (hoursToReplay * MessageServer.MSECS_PER_HOUR);
		Date beginDate = new Date(replayTime);

		if (outputLevel >= 5) {
			messageServer.saveInfoLine("Current filename: " + messageServer.dayLog.getCurrentFilename());
		}
		if (outputLevel >= 5) {
			messageServer.saveInfoLine("for " + hoursToReplay + " hours ago: " + lfn.getNewFilename(replayTime));
		}

		int messagesFound = 0;
		StringBuffer messGlob = new StringBuffer(24576);
		lsnr.replayInProgess = true;

		// the latter condition is in case something goes south ... better to let him go for all available late or early than cycle forever
		while (stillReading && replayTime < (System.currentTimeMillis() + 86400000L)) {
			try {

				logFile = new File(lfn.getNewFilename(replayTime));
				// A missing day file keeps the loop going. A path that is not a readable regular
				// file stops it.
				if (!logFile.exists()) {
					// it may be just one day missing, so keep going
					messageServer.saveInfoLine("The desired log pathname does not exist: " + logFile.getAbsolutePath());
					stillReading = true;
				} else {
					stillReading = false; // really ... if no errors

					if (!logFile.isFile()) {
						messageServer.saveInfoLine("The desired log pathname is not a regular file: " + logFile.getAbsolutePath());
					} else if (!logFile.canRead()) {
						messageServer.saveInfoLine("Unable to read specified log file: " + logFile.getAbsolutePath());
					} else {
						if (outputLevel >= 3) {
							messageServer.saveInfoLine("Opening existing log file: " + logFile.getAbsolutePath());
						}

						logFileReader = new FileReader(logFile.getAbsolutePath());

						if (logFileReader == null) {
							messageServer.saveInfoLine("logFileReader == null");
						} else {
							stillReading = true;
							logBufferedReader = new BufferedReader(logFileReader);
							while (stillReading && (logLine = logBufferedReader.readLine()) != null) {
								int i = -1;
								try {
									// only lines with a UTC time after the replay start are checked for the source
									if (logLine.startsWith("UTCTime=") && beginDate.before(messageServer.msgClientUTCSdf.parse(logLine.substring("UTCTime=".length(), logLine.indexOf(';'))))) {
										i = logLine.toUpperCase().indexOf(matchPhrase);
									}
								} catch (Exception e) {
									// no utctime
								}
								// the From field is expected near the start of the line
								if (i > -1 && i < 70) {  
									++messagesFound;
								
									// check for limitations here
									if (messGlob.length() + logLine.length() >= 24576) {
										// then this send
										if (outputLevel > 7) {
											messageServer.saveInfoLine(" trying to send up to " + messagesFound +
													   "th message: " + messGlob.toString());
										}
										String errMess = sendMessageToListener(messGlob.toString(), lsnr, 5000);
										if (outputLevel > 7) {
											messageServer.saveInfoLine(" sendMessageToListener returned");
										}

										if (errMess != null && errMess.length() > 0) { // something didn't work right
											messageServer.saveInfoLine(errMess);
											stillReading = false; // pretty much just aborting on the first transmission error
										} else {
											messGlob = new StringBuffer(24576); // resetting for the next
										}										
									}
									// One line of 24576 characters or more stops the replay and is
									// never sent.
									if (logLine.length() >= 24576) {
										// a single message this long deserves some error output
										messageServer.saveInfoLine("Message is too long: " + logLine.length());
										stillReading = false;
									} else{
										messGlob.append(logLine);
									}										
								} 
							}
							logBufferedReader.close();
						}
					}
				}
		    

			} catch (Exception e) {
				messageServer.saveInfoLine("Exception: " + e.toString());
			}
			if (outputLevel > 7) {
				messageServer.saveInfoLine("stillReading: " + stillReading);
				messageServer.saveInfoLine("prev replaytime & current: " + replayTime + " " + System.currentTimeMillis());
			}

			replayTime += 86400000L;   //  go ahead 24 hours
			if (outputLevel > 7) {
				messageServer.saveInfoLine(" new replaytime & test time: " + replayTime + " " + (System.currentTimeMillis() + 86400000L));
			}
		}

		if (messagesFound > 0) {
			if (outputLevel > 7) {
				messageServer.saveInfoLine(" trying to send remaining messages through number " + messagesFound + ": " + messGlob.toString());
			}

			if (sendMessageToListener(messGlob.toString(), lsnr, 5000).length() > 0) {
				lsnr.lastTransmitSuccessful = false;
			} else {
				// Only the final batch's outcome sets the listener's transmit state here.
				lsnr.lastTransmitSuccessful = true;
				lsnr.timeOfLastSuccessfulTransmit = System.currentTimeMillis();
			}

			if (outputLevel >= 1) {
				messageServer.saveInfoLine("Replayed " + messagesFound + " from log files.");
			}
		} else {
			messageServer.saveInfoLine("Found no messages to replay in log files.");
		}

		// "Replay Finished" is always sent, even when nothing was found. The replay flag is
		// cleared only after it.
		sendMessageToListener("Replay Finished", lsnr, 5000);
		lsnr.replayInProgess = false;
		return messagesFound;
	}

}
