package wcds.message;

import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecDssText;
import hec.message.MessageConst;
import hec.util.Util;

import wcds.util.WCDSProperties;

//----------------------------------------------------------------------------/
//  MessageTaker.java																	/
//  class MessageTaker implements MessageConst										/
//----------------------------------------------------------------------------/
/**   Objects of this class are responsible for handling just a single
  * message and are created dynamically by the MessageServer.  MessageTaker
  * parses a single message into component pieces and calls other object's APIs
  * to handle the various situations.
  */
class MessageTaker implements Runnable, MessageConst
{
	//-------------------------------------------------------------------------/
	//	DATA MEMBERS															/

	/** The MessageServer that created this object	*/
	MessageServer			messageServer				= null;
	//-------------------------------------------------------------------------/
	/**	HecDssText object for writing message bodies	*/
	HecDssText				textDssFile 				= new HecDssText();
	//-------------------------------------------------------------------------/
	/**	Properties for the From, Type, and other header info */
	WCDSProperties			messageInfoProp				= new WCDSProperties();
	/**	Properties for the keywords in the body of the message */
	WCDSProperties			messageBodyProp				= new WCDSProperties();
	//-------------------------------------------------------------------------/
	/**	The message, in its original form */
	String					message						= null;
	/**	The parsed "from" information from the message */
	String					from						= null;
	/**	The parsed message type information from the message */
	String					messageType					= null;
	/**	The parsed body of the message */
	String					messageBody					= null;
	/**	The DSS file name */
	String					dssFilename					= null;
	/**	How much info to save */
	int						outputLevel					= 1;

	//-------------------------------------------------------------------------/
	//	METHODS 																/

	//-------------------------------------------------------------------------/
	/** When the MessageServer creates the MessageTaker object, it calls the 
	 * constructor with a reference to itself and a String containing the message.
	 * @param ms (MessageServer) the calling thread object
	 * @param msg (String) the message text
	 */
	MessageTaker(MessageServer ms, String msg)
	{
		messageServer = ms;
		// The message level set by setOutputLevel is static, so a low level silences
		// HecDataManager for every user, not just this object.
		setOutputLevel(ms.outputLevel);		// copy the server's setting
		message = msg;
	}

	//-------------------------------------------------------------------------/
	//	setOutputLevel( )														/
	//-------------------------------------------------------------------------/
	/**	Note a new output level
	 * @param	ol	new setting for output level
	 */
	void setOutputLevel(int ol)
	{
		this.outputLevel = ol;
		if (outputLevel < 2)
			HecDataManager.setMessageLevel(0);
	}

	//----------------------------------------------------------------------/
	//  run()                                      /
	//----------------------------------------------------------------------/
	/**  When the thread starts it jumps directly to the run() method       */
	public void run()
	{
		if (outputLevel > 3)
			messageServer.saveInfoLine("Processing new message");
		try
		{
			int len = -3;
			// Everything before "Message=" is header properties; the body starts right after its 8
			// characters.
			int begin = message.indexOf("Message=");
			int bodyEnd;
			if (begin < 0)
			{
				messageServer.saveInfoLine("Unable to locate Message= keyword: " + message);
				return;
			}

			try  {  messageInfoProp.setPropertiesFromString(message.substring(0, begin)); }
			catch (Exception e3)
			{
				messageServer.saveInfoLine("Unable to parse message info ==>" + message.substring(0, begin) + "<==");
				messageServer.saveInfoLine("Exception: " + e3);
				return;
			}

			from = messageInfoProp.getProperty("From",   "Unknown" );
			messageType = messageInfoProp.getProperty("MessageType",  "Unknown" );
			if (outputLevel > 3)
				messageServer.saveInfoLine("  raw from=" + from + "     raw type=" + messageType);
			// for now, just in case someone sends something really long
			if (from.length() > 64)
				from = from.substring(0, 63);
			if (messageType.length() > 64)
				messageType = messageType.substring(0, 63);
			if (outputLevel > 3)
				messageServer.saveInfoLine("trunc from=" + from + "   trunc type=" + messageType);

			// A missing length parses to -1 and an unparsable one to -2. Both, like 0, reject the
			// message.
			len = Util.parseInt(messageInfoProp.getProperty("MessageLength",   "-1" ), -2);
			if (len <= 0)
			{
				messageServer.saveInfoLine("Unable to parse length of message body: " + message);
				return;
			}

			begin += 8;
			// bodyEnd is an index into the whole message, so the 24320 cap limits the header plus
			// body, not the body alone. For example, with "Message=" at 100 and length 50, the
			// body is characters 108 to 158.
			bodyEnd = begin + len;
			if (bodyEnd > 24320)
			{
				messageServer.saveInfoLine("Truncated length of message body from " + bodyEnd + " to " + 24320);
				bodyEnd = 24320;
			}

			if (outputLevel >= 6)
				messageServer.saveInfoLine("Trying substring with " + begin + ":" + bodyEnd);

			// If bodyEnd exceeds the message length, this throws, and the outer catch logs it.
			messageBody = message.substring(begin, bodyEnd);
			try  {  messageBodyProp.setPropertiesFromString(messageBody); }
			catch (Exception e3)
			{
				// A body that isn't property text is still processed, with messageBodyProp left as
				// parsed so far.
				messageServer.saveInfoLine("Unable to parse message body as a series of properties ==>" + messageBody + "<==");
			}

			if (outputLevel >= 5)
				messageServer.saveInfoLine("Established Body from " + begin + ":" + bodyEnd);

			// first, let's see if perchance this is a control message
			if (messageType.equalsIgnoreCase( "ControlMessage" ))
			{
				if (outputLevel >= 5)
					messageServer.saveInfoLine("Got a control message . . .");
				if (messageBody.equalsIgnoreCase( "StopMessageServer" ))
				{
					messageServer.saveInfoLine("Stopping Message Server per ControlMessage");
					HecDssText.closeAllFiles();
					messageServer.shutServerDown();
				}

				if (messageBody.equalsIgnoreCase( "isServerAlive" ))
				{
					if (outputLevel > 5)
						messageServer.saveInfoLine("Client " + from + " verified that this server accepts messages.");
					// don't write anything - just return - no need to write/check text DSS

				}
				else if (messageBody.equalsIgnoreCase( "reloadConfiguration" ))
				{
					messageServer.saveInfoLine("Config before reload");
					messageServer.logStatusInfo( );
					messageServer.loadConfig( );
				}
				else if (messageBody.equalsIgnoreCase( "logStatusInfo" ))
					messageServer.logStatusInfo( );
				else
				{
					messageServer.saveInfoLine("Unrecognized ControlMessage: " + message);
				}
				return;		// don't write anything - just return - no need to write/check text DSS
			}

			else if (messageType.equalsIgnoreCase( "AcknowledgeAlarm" ) ||
					messageType.equalsIgnoreCase( "DeactivateAlarm" ) ||
					messageType.equalsIgnoreCase( "ResetAlarm" ))
			{
				messageServer.alarmHandler.changeAlarmState(messageType, messageBodyProp);
				return;		// don't write anything - just return - no need to write/check text DSS

			}
			else if (messageType.equalsIgnoreCase( "AddListener" ) ||
					messageType.equalsIgnoreCase( "RemoveListener" ) ||
					messageType.equalsIgnoreCase( "ReportAlarmStatus" ) ||
					messageType.equalsIgnoreCase( "ListAlarmsForComponent" ) ||
					messageType.equalsIgnoreCase( "GetDetailsForAlarm" ) ||
					messageType.equalsIgnoreCase( "ListSources" ))
			{
				messageServer.messageListenerHandler.handleListener(message);
				return;		// don't write anything - just return - no need to write/check text DSS
			}

			//-------------------------------------------------------------------------/
		
			// and finally, we actually have a normal message to handle

			if (outputLevel >= 5)
				messageServer.saveInfoLine("Writing to DSS . . .");
			// Normal messages are stored before they are distributed and before the heartbeat
			// check-in. The stored StatusIntervalMinutes record is what checkInStatusMessage reads
			// later.
			writeToDssFile(from, messageType);
			messageServer.messageListenerHandler.distributeNewMessage(from, messageType, message);

			/** Now we decide how to continue based on the sourceType */
			if (messageType.equalsIgnoreCase( "Status" ))
				messageServer.messageReporterHandler.checkInStatusMessage(from);
			else if (messageType.equalsIgnoreCase( "StatusIntervalMinutes" ))
				messageServer.messageReporterHandler.checkInIntervalMessage(from, Util.parseInt( messageBodyProp.getProperty("StatusIntervalMinutes",  "-1"), -1 ));
			else if (messageType.equalsIgnoreCase( "Shutting Down" ))
				messageServer.messageReporterHandler.checkInShuttingDownMessage(from, messageInfoProp, messageBodyProp);

			//-------------------------------------------------------------------------/
			// aggregation information - empty if not aggregating
			String firstAgg = messageInfoProp.getProperty("timeOfFirstAgg",  "na");
			String lastAgg  = messageInfoProp.getProperty("timeOfLastAgg",  "na");
			int numAgg      = Util.parseInt( messageInfoProp.getProperty("numberInAgg",  "-1"), -1 );

			if (outputLevel >= 5)
				messageServer.saveInfoLine("Running triggerAlarm");

			messageServer.alarmHandler.triggerAlarm(from, messageType, firstAgg, lastAgg, numAgg, messageBody, message);

			if (outputLevel >= 3)
				messageServer.saveInfoLine("Processing complete for message source/type " + from + "/" + messageType);
		}
		catch (Exception e)
		{
			// Every failure is caught here, so the "thread end" line below is still logged.
			messageServer.saveInfoLine(" Misc exception for message source/type " + from + "/" + messageType + ": " + e.getMessage());
		}
		if (outputLevel >= 5)
			messageServer.saveInfoLine("thread end: " + from + "/" + messageType);
	}

	//-------------------------------------------------------------------------/
	//	writeToDssFile( )														/
	//-------------------------------------------------------------------------/
	/**	When this object was created, it was given a reference to the MessageServer, and
	 * it can now write the message to the MessageServer's DSS file
	 * @param aPart the DSS A part (message source)
	 * @param bPart the DSS B part (message type)
	 */
	private synchronized void writeToDssFile(String aPart, String bPart)
	{
		int ml;
		int status;

		// outputLevel 3 or less gives DSS level 0, 4 to 7 gives 2, and above 7 gives 4.
		ml = 0;
		if (outputLevel > 3)
		{
			ml = 2;
			if (outputLevel > 7)
				ml = 4;
		}

		HecDssText.setMessageLevel(ml);

		if (outputLevel > 3)
			messageServer.saveInfoLine("writing to DSS . . . ");
		//-------------------------------------------------------------------------/
		//  DSS options for this write
		 HecDssText.zset("MULT", "ON", 0);
		 HecDssText.zset("UPRTIME", "ON", 0);

		textDssFile.setDSSFileName(messageServer.dssFilename);
		// A part is the source, B part is the message type, and the remaining parts are empty.
		textDssFile.setPathname("/" + aPart + "/" + bPart + "/////");

		//-------------------------------------------------------------------------/
		//	check to see if we need a new catalog since this may be a new kind of message /
		if (!textDssFile.recordExists(textDssFile.pathname()))
		{
			if (outputLevel >= 2)
				messageServer.saveInfoLine("New kind of message!  Will need to make new catalog.");
			// The catalog is rebuilt only when this pathname is not yet in the file.
			textDssFile.setForceNewCatalog(true);
		}
		//-------------------------------------------------------------------------/

		if (outputLevel > 3)
			messageServer.saveInfoLine("HEC-DSS Text ready to write: " + textDssFile.pathname());
		status = textDssFile.write(message);
		if (outputLevel >= 4)
			messageServer.saveInfoLine("HEC-DSS Text write return value: " + status);
		// Message levels go back to 0 after each write, because the levels are static settings.
		HecDssText.setMessageLevel(0);
		textDssFile.done();
		HecDataManager.setMessageLevel(0);
	}
}
