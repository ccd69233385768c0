package wcds.message;

import hec.message.MessageClient;
import hec.message.MessageConst;
import hec.util.Util;

import java.util.Date;
import java.util.Vector;

import wcds.util.WCDSProperties;

//-----------------------------------------------------------------------------
//  MessageReporterHandler.java
//
//	class MessageReporterHandler implements MessageConst
//
/**	Must be instantiated by a MessageServer because it relies heavily upon a number of the variables and methods
 * from the MessageServer.
 */
class MessageReporterHandler implements MessageConst
{
	//-------------------------------------------------------------------------/
	//	DATA MEMBERS															/
	//-------------------------------------------------------------------------/
	/**	Vector of known reporting clients - may be active, disabled, etc. */
	private Vector				reporterList		= new Vector();
	//-------------------------------------------------------------------------/
	/**	Reference to the MessageServer for callbacks. */
	private MessageServer		messageServer		= null;
	/** Factor applied to the heartbeat interval; a heartbeat must be late by at least
	 *  this multiple of the interval before an alarm is triggered. */
	private static final float	LATE_TOLERANCE_FUDGE = 2.2f;
	//-------------------------------------------------------------------------/
	/**	The heartbeat monitoring thread that runs simultaneously. */
	MessageHeartBeatMonitor 	messageHeartBeatMonitor = null;

	//-------------------------------------------------------------------------/
	//	MESSAGESERVER - METHODS													/
	//-------------------------------------------------------------------------/

	//-------------------------------------------------------------------------/
	/**	Pass the MessageServer that should receive callbacks from the heartbeat thread.
	 *	@param	ms	the MessageServer
	 */
	MessageReporterHandler(MessageServer ms)
	{
		messageServer = ms;
		if (messageServer.outputLevel > 3)
			messageServer.saveInfoLine("created MessageReporterHandler.");
		// The monitor thread starts before this constructor returns and reads messageServer and
		// reporterList, so both must be set before this line.
		messageHeartBeatMonitor = new MessageHeartBeatMonitor(this);
		messageHeartBeatMonitor.start();
	}

	//-------------------------------------------------------------------------/
	//	getReportingClientInfo()												/
	//-------------------------------------------------------------------------/
	/**	Return information about all the reporting clients that have reported so far.
	 *	@return	an array of Strings representing the heartbeat data
	 */
	String[] getReportingClientInfo( )
	{
		String[]			retStr		= null;
		String				blockTitle	= "List of CWMS Component Reporting to this Message Server:";
		int					i;

		synchronized(reporterList)
		{
			i = 1;
			if (reporterList != null)
				i += reporterList.size();
			retStr = new String[i];
			if (i == 1)
				retStr[0] = blockTitle + " <none>";
			else
			{
				// Fills slots size..1 from list elements size-1..0, so the output keeps list
				// order.
				while (--i > 0)
				{
					retStr[i] = "   " + ((ReportingClient)reporterList.elementAt(i-1)).toString();
				}
				retStr[0] = blockTitle;
			}
			reporterList.notify();
		}
		return retStr;
	}

	//-------------------------------------------------------------------------/
	//	getReportingClient( )													/
	//-------------------------------------------------------------------------/
	/**	Find this client in the list to see if it has already reported in.
	 * @param SourceID the from of the reporting client to look for
	 * @return the ReportingClient or null
	 */
	ReportingClient getReportingClient(String SourceID)
	{
		int			i;

		synchronized(reporterList)
		{
			i = reporterList.size();
			if (messageServer.outputLevel > 7)
				messageServer.saveInfoLine("number of reporters in list: " + i);
			// Searches from the newest entry, and the match ignores case. If an id were listed
			// twice, the newest entry is the one returned.
			while (--i >= 0)
			{
				if (((ReportingClient)reporterList.elementAt(i)).equals(SourceID))
				{
					// Returning from inside the block releases the lock without the notify below.
					return (ReportingClient)reporterList.elementAt(i);
				}
			}
			reporterList.notify();
			return null;
		}
	}

	//-------------------------------------------------------------------------/
	//	registerNewReporter( )													/
	//-------------------------------------------------------------------------/
	/**	Put this new reporting client on the list and start monitoring for a heartbeat.
	 * @param sourceID			the name of the client/component
	 * @param updateMinutes		the client's time between updates in minutes
	 * @return the ReportingClient created to represent this new client/component
	 */
	ReportingClient registerNewReporter(String sourceID, int updateMinutes)
	{
		ReportingClient		reporter;

		// The cast to long comes before the multiplication, so large minute counts don't overflow
		// int. For example, 15 minutes gives 900000 ms.
		reporter = new ReportingClient(sourceID, (long)updateMinutes*60*1000);
		synchronized(reporterList)
		{
			// Nothing here rejects an id that is already listed; callers look the id up first.
			reporterList.addElement(reporter);
			reporterList.notify();
		}
		return reporter;
	}

	//-------------------------------------------------------------------------/
	//	checkInStatusMessage( )													/
	//-------------------------------------------------------------------------/
	/**	Try to find this client in the list to note the status; if it isn't there, add it.
	 * @param sourceID	the name of the reporting client
	 */
	void checkInStatusMessage(String sourceID)
	{
		ReportingClient		reportingClient = null;
		String				stmp = null;
		int					itmp = 0;
		String				pn = null;

		reportingClient = getReportingClient(sourceID);
		if (reportingClient == null)
		{
			if (messageServer.outputLevel >= 5)
				messageServer.saveInfoLine("Reporting client is not already in list: " + sourceID);
			itmp = 0;
			stmp = null;	// just to quiet the compiler
			// Looks up the interval stored under "/<source>/StatusIntervalMinutes/////", the
			// pathname writeToDssFile uses for StatusIntervalMinutes messages.
			pn = "/" + sourceID + "/StatusIntervalMinutes/////";
			try
			{
				synchronized(messageServer.messageReader)
				{
					itmp  = messageServer.messageReader.readMessage(pn);
					stmp  = messageServer.messageReader.getMessageBody();
					messageServer.messageReader.notify();
				}
				// For a body such as "StatusIntervalMinutes=15;", the trailing ';' is dropped, the
				// text after '=' is taken, and 15 results.
				if (stmp.endsWith(";"))
					stmp = stmp.substring(0, stmp.length()-1);
				if (messageServer.outputLevel >= 4)
					messageServer.saveInfoLine("trying to get frequency from dss for " + sourceID + " (" + itmp + " bytes): " + stmp);
				// With no '=', itmp becomes 0; with '=' last, the substring is empty and parses to
				// 0. Both lead to the early return below.
				if (itmp > 0)
					itmp = stmp.indexOf('=') + 1;
				if (itmp > 0 && itmp <= stmp.length())
				{
					stmp = stmp.substring(itmp);
					itmp = Util.parseInt(stmp, 0);
				}
			}
			catch (Exception e)
			{
				messageServer.saveInfoLine("Exception reading path ==>" + pn + "<==  :" + e);
			}

			// A Status message from an unknown source with no stored interval is logged and
			// dropped, and the source is not monitored.
			if (itmp <= 0)
			{
				messageServer.saveInfoLine("Unable to determine most recent heartbeat interval from DSS for " + sourceID, true);
				return;
			}
			if (messageServer.outputLevel >= 6)
				messageServer.saveInfoLine("Adding new reporting client to list: " + sourceID + ", " + itmp);
			reportingClient = registerNewReporter(sourceID, itmp);
		}
		// the heartbeat monitor changes the same times under this lock
		synchronized(reporterList)
		{
			reportingClient.updateLastHeartbeatTime();
		}
	}

	//-------------------------------------------------------------------------/
	//	checkInIntervalMessage( )												/
	//-------------------------------------------------------------------------/
	/**	Try to find this client in the list; if it isn't there, add it.
	 * @param sourceID		the client/component name
	 * @param updateMinutes	the length in minutes between check-ins
	 */
	void checkInIntervalMessage(String sourceID, int updateMinutes)
	{
		// Only registers unknown sources with a positive interval. An already known client keeps
		// its original interval and last heartbeat time.
		if (getReportingClient(sourceID) == null && updateMinutes > 0)
			registerNewReporter(sourceID, updateMinutes);

	}

	//-------------------------------------------------------------------------/
	//	checkInShuttingDownMessage( )											/
	//-------------------------------------------------------------------------/
	/** If a client is known to be shutting down from a planned maintenance, then a message should be sent with
	 * a ShuttingDown sourceType, which this method will receive and even ignore the contents, just turning
	 * off the clients heartbeat monitor and clearing the alarm.
	 *
	 * @param sourceID	the name of the client
	 * @param msgInfo	unused
	 * @param msgBody	unused
	 */
	void checkInShuttingDownMessage(String sourceID, WCDSProperties msgInfo, WCDSProperties msgBody)
	{
		ReportingClient		reportingClient = null;

		reportingClient = getReportingClient(sourceID);
		if (reportingClient == null)
			messageServer.saveInfoLine(sourceID + " not recognized as an active component - no heartbeat monitoring to turn off.");
		else
		{
			messageServer.saveInfoLine(" Disabling heartbeat monitoring for planned shutdown of " + sourceID);
			// The monitor skips inactive clients. The next Status message calls
			// updateLastHeartbeatTime, which turns monitoring back on.
			reportingClient.activelyMonitored = false;
			reportingClient.timeShutDown      = System.currentTimeMillis();
			messageServer.alarmHandler.clearAlarm(sourceID, "MissedHeartBeat");
		}

	}

	//-------------------------------------------------------------------------/
	//	checkInOtherMessage( )													/
	//-------------------------------------------------------------------------/
	/**	Ignore all other incoming message types.
	 * @param sourceID	the name of the client
	 * @param msgInfo	unused
	 * @param msgBody	unused
	 */
	void checkInOtherMessage(String sourceID, WCDSProperties msgInfo, WCDSProperties msgBody)
	{
	}

	//-------------------------------------------------------------------------/
	//	ReportingClient	class													/
	//-------------------------------------------------------------------------/
	//  inner class		ReportingClient											/
	//-------------------------------------------------------------------------/
	/**	Object to hold information about the reporting client,
	 * monitor its heartbeat,
	 * and report upon the current status of the reporting
	 */
	private class ReportingClient
	{
		//-------------------------------------------------------------------------/
		//	DATA MEMBERS															/
		String		sourceIdentifier		= null;
		long		heartbeatIntervalMillis	= 0;
		long		lastHeartbeatTime		= 0;
		long		nextHeartbeatTime		= 0;
		long		lateToleranceMillis		= 0;
		int			heartbeatsMissed		= 0;
		boolean		activelyMonitored		= true;
		long		timeShutDown			= 0;

		//-------------------------------------------------------------------------/
		/** 	Create a ReportingClient object with a name and interval.
		 * @param sourceIdentifier		the client/component name
		 * @param heartbeatIntervalMillis	the number of milliseconds between each expected status update.
		 */
		ReportingClient(String sourceIdentifier, long heartbeatIntervalMillis)
		{
			this.sourceIdentifier = sourceIdentifier;
			this.heartbeatIntervalMillis = heartbeatIntervalMillis;
			// For example, 15 minutes (900000 ms) gives a tolerance of 1980000 ms, so no alarm is
			// raised until 33 minutes after the last heartbeat.
			this.lateToleranceMillis = (int)(LATE_TOLERANCE_FUDGE * heartbeatIntervalMillis);
			updateLastHeartbeatTime();
		}


		//-------------------------------------------------------------------------/
		//	toString()																/
		//-------------------------------------------------------------------------/
		/**	Return a string describing this reporting client and its status.
		 *
		 * @return	a String with info about this client/component.
		 */
		public String toString()
		{
			int			hbFreqMins;
			int			alarmsRunning;
			String		ars;
			String		status;
			String		hbStr;
			String		msg;

			// Rounds to the nearest minute: 90000 ms gives 1.5 + 0.5 = 2.
			hbFreqMins =  (int)(heartbeatIntervalMillis / 60000.0 + 0.5);
			alarmsRunning = messageServer.alarmHandler.getAlarmCountForSource(sourceIdentifier);
			ars = "no";
			if (alarmsRunning > 0)
				ars = Integer.toString(alarmsRunning);
			if (activelyMonitored)
			{
				hbStr = "with heartbeats on schedule at " + hbFreqMins + " minute intervals";
				if (heartbeatsMissed > 0)
					hbStr = "but missed " + heartbeatsMissed + " heartbeats since " + new Date(lastHeartbeatTime);
				status = " is active, " + hbStr;
			}
			else
				status = " was shut down at " + new Date(timeShutDown);
			msg = sourceIdentifier + status + ", and has " + ars + " alarms currently running.";
			return msg;
		}

		//-------------------------------------------------------------------------/
		//	equals( )																/
		//-------------------------------------------------------------------------/
		/**	Compare the source components
		 * @param reporter (ReportingClient) the other reporting client
		 * @return true or false depending upon equality of they sources
		 */
		boolean equals(ReportingClient reporter)
		{
			return equals(reporter.sourceIdentifier);
		}

		//-------------------------------------------------------------------------/
		//	equals( )																/
		//-------------------------------------------------------------------------/
		/**	Compare the client's source names as strings.
		 * @param sourceIdentifier	the source name to compare against, ignoring case
		 * @return true or false
		 */
		boolean equals(String sourceIdentifier)
		{
			// Case-insensitive, matching the lookup in getReportingClient.
			if (this.sourceIdentifier.equalsIgnoreCase(sourceIdentifier))
				return true;
			return false;
		}

		//-------------------------------------------------------------------------/
		//	updateLastHeartbeatTime( )												/
		//-------------------------------------------------------------------------/
		/**	When a new heart beat is received, update the heartbeat times, and
		 * clear all the old data.
		 */
		void updateLastHeartbeatTime()
		{
			// Any heartbeat resets the missed count, clears a MissedHeartBeat alarm and re-enables
			// monitoring, even after a planned shutdown.
			lastHeartbeatTime = System.currentTimeMillis();
			heartbeatsMissed = 0;
			nextHeartbeatTime = lastHeartbeatTime + heartbeatIntervalMillis;
			messageServer.alarmHandler.clearAlarm(sourceIdentifier, "MissedHeartBeat");
			activelyMonitored = true;
			timeShutDown = 0;
		}
	}
	//-------------------------------------------------------------------------/

	static class MessageHeartBeatMonitor extends Thread
	{
		private final MessageReporterHandler			reporterHandler;

		//-------------------------------------------------------------------------/
		/** Create a heartbeat monitor.
		 * @param reporterHandler the thing that created it
		 */
		MessageHeartBeatMonitor(MessageReporterHandler  reporterHandler)
		{
			this.reporterHandler = reporterHandler;
			if (reporterHandler.messageServer.outputLevel > 3)
				reporterHandler.messageServer.saveInfoLine("created MessageHeartBeatMonitor.");
		}

		//----------------------------------------------------------------------/
		//  run()                                      /
		//----------------------------------------------------------------------/
		/**  When the thread starts it jumps directly to the run() method       */
		public void run()
		{
			long				checkTime;
			int					i;
			int					minsLate;
			ReportingClient		rc = null;
			MessageTaker		messageTaker = null;
			String				msg = null;
			String				hbm = null;

			while (!reporterHandler.messageServer.shuttingDown)
			{
				try
				{
					// Checks run about every 10 s. Interrupts are ignored, so a shutdown is
					// noticed only after the current sleep ends.
					Thread.sleep(10000);
				}
				catch (Exception e) { }
				checkTime = System.currentTimeMillis();
				if (reporterHandler.messageServer.outputLevel > 7)
					reporterHandler.messageServer.saveInfoLine("Monitoring heartbeats at " + Util.msgTimeSec());
				synchronized(reporterHandler.reporterList)
				{
					i = reporterHandler.reporterList.size();
					while (--i >= 0)
					{
						rc = (ReportingClient)(reporterHandler.reporterList.elementAt(i));
						if (rc.activelyMonitored)
						{
							// There are three stages: up to 1 s past nextHeartbeatTime is on time;
							// after that, before lastHeartbeatTime + tolerance, it is only logged;
							// beyond that, an alarm is raised.
							if (checkTime <= rc.nextHeartbeatTime + 1000)
							{
								if (reporterHandler.messageServer.outputLevel > 7)
									reporterHandler.messageServer.saveInfoLine("   " + rc.sourceIdentifier + " last reported " + (checkTime - rc.lastHeartbeatTime) + " millis ago.");
							}
							else
							{
								if (checkTime < rc.lastHeartbeatTime + rc.lateToleranceMillis)
								{
									if (reporterHandler.messageServer.outputLevel > 3)
										reporterHandler.messageServer.saveInfoLine("Heartbeat is " + (checkTime - rc.lastHeartbeatTime) + " millis overdue for " + rc.sourceIdentifier + ", but must be " + rc.lateToleranceMillis + " late to trigger alarm.");
								}
								else
								{
									// On the first alarm the missed count is estimated from
									// elapsed time, and the next check time is moved past now.
									// With a 15 min interval, the first alarm at 33 min gives
									// 33/15 = 2 missed and moves the next time from 15 to 45 min.
									if (rc.heartbeatsMissed == 0)
									{
										rc.heartbeatsMissed = (int)((checkTime - rc.lastHeartbeatTime) / rc.heartbeatIntervalMillis);
										while (rc.nextHeartbeatTime < checkTime)
											rc.nextHeartbeatTime += rc.heartbeatIntervalMillis;
									}
									else
									{
										// Later alarms come one interval apart (45 min, then 60
										// min, and so on), and each adds one miss.
										rc.heartbeatsMissed++;
										rc.nextHeartbeatTime += rc.heartbeatIntervalMillis;
									}
									// Minutes past the expected time, rounded. With a 15 min
									// interval at 33 min, this gives 18.
									minsLate =  (int)((checkTime - rc.lastHeartbeatTime - rc.heartbeatIntervalMillis)/60000.0 + 0.5);
									hbm = "Heartbeat is " + minsLate + " minutes overdue for " + rc.sourceIdentifier + " (" + rc.heartbeatsMissed + " heartbeats missed).";
									reporterHandler.messageServer.saveInfoLine(hbm);
									if (reporterHandler.messageServer.outputLevel > 3)
										reporterHandler.messageServer.saveInfoLine("Next heartbeat for " + rc.sourceIdentifier + " expected at " + new Date(rc.nextHeartbeatTime));
									msg = MessageClient.constructMessage(rc.sourceIdentifier, "MissedHeartBeat", hbm);
									messageTaker = new MessageTaker(reporterHandler.messageServer, msg);
									// Runs synchronously on this thread while the list lock is
									// held, so the alarm goes through the same write, distribute
									// and triggerAlarm path as an incoming message. Its type is
									// not Status, so it does not re-enter check-in.
									messageTaker.run();
								}
							}
						}
						else
						{
							if (reporterHandler.messageServer.outputLevel > 7)
								reporterHandler.messageServer.saveInfoLine("Heartbeat NOT overdue for " + rc.sourceIdentifier + " because it is offline");
						}
					}
					reporterHandler.reporterList.notify();
				}
			}
		}
	}
}
