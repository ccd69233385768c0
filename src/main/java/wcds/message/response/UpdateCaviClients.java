package wcds.message.response;

import hec.csinterface.LoginCallback;
import hec.csinterface.RmiLogin;
import hec.model.UserLoginStatus;

import java.awt.Color;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.Naming;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * this helper class is used by the wcds application with the cavi interface to
 * give the current WCDS status to connected users.
 *
 * The data stream and alarm messages are then posted individually via UpdateCaviClients.setDataStreamStatus()
 * and UpdateCaviClients.setAlarmMessage(), the messages are then sent to the clients by calling
 * UpdateCaviClients.updateCaviClientDisplays()
 *
 */
public class UpdateCaviClients
{
	/*-----------------------------------------------------------------------*/

	/**
	 * the string that the login server uses to validate a user as a CAVI
	 * client.
	 *
	 */
	public static final String CaviAppName = "CWMS";
	/*-----------------------------------------------------------------------*/

	/**
	 * the loginserver that is used to get clients.
	 *
	 */
	private RmiLogin loginServer = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * debugingLeve. 0: none 1: normal 2: finer debugging 3: really finer
	 * debugging
	 *
	 */
	private int debugLevel = -1;
	/*-----------------------------------------------------------------------*/

	/**
	 * URL used to create a RmiLogin interface.
	 *
	 */
	String loginServerURL = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * Alarm message to send to clints.
	 *
	 */
	private String alarmMessage = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * Alarm message source to send to clints.
	 *
	 */
	private String messageSource = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * the forground color for the alarm message.
	 *
	 */
	private Color alarmMessageForeGround = Color.black;
	/*-----------------------------------------------------------------------*/

	/**
	 * the background color for the alarm message.
	 *
	 */
	private Color alarmMessageBackGround = Color.lightGray;
	/*-----------------------------------------------------------------------*/

	/**
	 * Button name for the new status
	 *
	 */
	private String dataStreamName = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * String to display as the status mesage.
	 *
	 */
	private String dataStreamMessage = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * the color to set the data stream button to.
	 *
	 */
	private Color dataStreamButtonColor = Color.black;
	/*-----------------------------------------------------------------------*/

	/**
	 * red color for the data stream button
	 *
	 */
	public static final Color ragRed = new Color(250, 110, 140);
	/*-----------------------------------------------------------------------*/

	/**
	 * amber color for the data stream buttom
	 *
	 */
	public static final Color ragAmber = new Color(250, 210, 110);
	/*-----------------------------------------------------------------------*/

	/**
	 * green color for the data stream button
	 *
	 */
	public static final Color ragGreen = new Color(140, 220, 140);
	/*-----------------------------------------------------------------------*/

	/**
	 * user list, if any. if this is non-null then only the specific users will
	 * get a message.
	 *
	 */
	private String[] userList = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * PrintWriter for printing output to.
	 *
	 */
	private PrintWriter printWriter = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * PrintStream for printing output to.
	 *
	 */
	private PrintStream printStream = null;
	/*-----------------------------------------------------------------------*/

	/**
	 * A full paramter set.
	 *
	 */
	public UpdateCaviClients(String loginServerURL, String[] userList,
													int debugLevel, PrintWriter printWriter,
													PrintStream printStream)
	{
		// The user list passed here stays in effect only until the next setDataStreamStatus or
		// setAlarmMessage call, since both overwrite it, null included.
		this.loginServerURL = loginServerURL;
		this.userList = userList;
		this.debugLevel = debugLevel;
		this.printWriter = printWriter;
		this.printStream = printStream;
		// Debug levels above 1 log construction. A level of -1 or 0 still prints errors through
		// printOutput, because error paths do not check the level.
		if(debugLevel > 1)
		{
			printOutput(new Date() + " Created UCC for " + loginServerURL +
									" (dbglvl=" + debugLevel + ")");
		}
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * no print writer or user list. debugging out to null.
	 *
	 */
	public UpdateCaviClients(String loginServerURL, int debugLevel)
	{
		// With no writer and no stream, printOutput discards everything, errors included.
		this(loginServerURL, null, debugLevel, null, null);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * no print user list. debugging out to a print writer
	 *
	 */
	public UpdateCaviClients(String loginServerURL, int debugLevel,
													PrintWriter printWriter)
	{
		this(loginServerURL, null, debugLevel, printWriter, null);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * normal debugging out to a print writer
	 *
	 */
	public UpdateCaviClients(String loginServerURL, PrintWriter printWriter)
	{
		// Level 9 is above every threshold checked in this class (2 and 3), so all debug output is
		// printed.
		this(loginServerURL, null, 9, printWriter, null);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * normal debugging out to a print stream
	 *
	 */
	public UpdateCaviClients(String loginServerURL, PrintStream printStream)
	{
		this(loginServerURL, null, 9, null, printStream);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * set the internal data stream str.
	 *
	 */
	public void setDataStreamStatus(String dataStreamMessage,
																	String dataStreamName, int priority,
																	Color buttonColor)
	{
		// A null user list means every CAVI login receives the status.
		setDataStreamStatus(dataStreamMessage, dataStreamName, priority, null,
												buttonColor);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * set the internal data stream str.
	 *
	 */
	public void setDataStreamStatus(String dataStreamMessage,
																	String dataStreamName, int priority,
																	String[] users,
																	Color buttonColor)
	{
		// A non-null dataStreamName is what makes updateCaviClientDisplays post the data stream
		// status. Pass null here to send only the alarm.
		this.dataStreamName = dataStreamName;
		// The stored message is already formatted with a timestamp and priority letter. The
		// timestamp records when it was set, not when it is sent.
		this.dataStreamMessage = formatCaviClientMessage(dataStreamMessage,
				dataStreamName, priority);
		// This replaces any user list set by an earlier alarm call, because both kinds of message
		// share one list.
		userList = users;
		dataStreamButtonColor = buttonColor;
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * set the internal alarm str. posts to all clients, with a foreground and
	 * background color of black and light gray.
	 *
	 */
	public void setAlarmMessage(String message, String messageSource,
															int priority)
	{
		setAlarmMessage(message, messageSource, priority, null, Color.black,
										Color.lightGray);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * set the internal alarm str. posts only to users on the supplied list. This
	 * is with a background of pale gray, and black foreground
	 *
	 */
	public void setAlarmMessage(String message, String messageSource,
															int priority, String[] users)
	{
		setAlarmMessage(message, messageSource, priority, users, Color.black,
										Color.lightGray);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * set the internal alarm str. posts only to users on the supplied list. This
	 * is with a background specified by <code>bgColor</code>, and black
	 * foreground
	 *
	 */
	public void setAlarmMessage(String message, String messageSource,
															int priority, String[] users,
															Color bgColor)
	{
		setAlarmMessage(message, messageSource, priority, users, Color.black,
										bgColor);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * set the internal alarm str. posts to all clients, specified colors.
	 *
	 */
	public void setAlarmMessage(String message, String messageSource,
															int priority,
															Color fgColor, Color bgColor)
	{
		setAlarmMessage(message, messageSource, priority, null, fgColor,
										bgColor);
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * set the internal alarm str. posts only to users in userList, specified
	 * colors.
	 *
	 */
	public void setAlarmMessage(String message, String messageSource,
															int priority, String[] users,
															Color fgColor, Color bgColor)
	{
		// A non-null alarmMessage is what makes updateCaviClientDisplays post the alarm. It stays
		// set, so later update calls resend it.
		alarmMessage =
			formatCaviClientMessage(message, messageSource, priority);
		userList = users;
		alarmMessageForeGround = fgColor;
		alarmMessageBackGround = bgColor;
	}
	/*-----------------------------------------------------------------------*/

	/**
	 * get a list of all the users currently logged in.
	 *
	 */
	public Vector getUserLoginStatusVector()
	{
		// Returns null when the server cannot be reached or queried. Callers must check for null
		// before using the result.
		Vector nameList = null;
		try
		{
			// On the first call loginServer is still null, so the call throws. The catch block
			// below then does the lookup, so the connection is made lazily.
			nameList = loginServer.getLoggedInUsersInfo();
		}
		catch(Exception e)
		{
			try
			{
				loginServer = (RmiLogin) Naming.lookup(loginServerURL +
					"LoginServer");
			}
			catch(Exception e2)
			{
				String errMess = new Date() + " Unable to reach login server at " +
					loginServerURL + ": " + e2;
				printOutput(errMess);
				return null;
			}
			try
			{
				// One retry after reconnecting. A second failure gives up for this call instead of
				// looping.
				nameList = loginServer.getLoggedInUsersInfo();
			}
			catch(Exception e2)
			{
				String errMess = new java.util.Date() +
					"Unable to update displays because failed to get list of " +
					"URLs from loginserver " + loginServerURL + ": " + e2;
				printOutput(errMess);
				return null;
			}
		}
		return nameList;

	}
	/*-----------------------------------------------------------------------*/

	/**
	 * Updates the current cavi client displays with the previously defined
	 * variables. always returns null.
	 */
	public String updateCaviClientDisplays()
	{
		// Nothing is sent unless at least one login is returned. Only the first element's type is
		// checked before every element is cast.
		Vector nameList = getUserLoginStatusVector();
		UserLoginStatus uls = null;
		boolean targetUser = false;
		if((nameList != null) && (nameList.size() > 0) &&
			 (nameList.elementAt(0) instanceof UserLoginStatus))
		{
			if(debugLevel >= 2)
			{
				printOutput("Found " + nameList.size() + " users at loginServer " +
										loginServerURL);
			}
		}
		else
		{
			printOutput(new Date() + " Unable to find any users logged in at " +
									"loginServer " + loginServerURL);
			return null;
		}

		int count = 0;
		// The list is walked from the end. Debug output still counts attempts upward from 1.
		for(int n = nameList.size() - 1; n >= 0; n--)
		{
			String errMess = null;
			// Reset for each login, so a match on an earlier login never carries over to this one.
			targetUser = false;
			uls = (UserLoginStatus) nameList.elementAt(n);
			if(debugLevel > 2)
			{
				printOutput("Now trying login " + (++count) + " of " +
										nameList.size());
				printOutput("  getLoginName(): " + uls.getLoginName());
				printOutput("  getUrl(): " + uls.getUrl());
				printOutput("  appName: " + uls.appName);
			}

			/*-- only process if the login is a cav, see the appName variable                             */
			if(CaviAppName.equals(uls.appName))
			{
				/*-- if no user set, use all caviclients --*/
				if(userList == null)
				{
					targetUser = true;
				}
				else
				{
					/*-- if in list of allowed users, then good --*/
					for(int u = 0; (u < userList.length) && (targetUser == false); u++)
					{
						// Login names are compared case-insensitively. A null entry in userList
						// would throw here.
						if(userList[u].equalsIgnoreCase(uls.getLoginName()))
						{
							targetUser = true;
						}
					}
				}
			}
			if(targetUser)
			{
				/*-- first get the loginCallBack; if null then try the next user --*/
				LoginCallback callback = getCallbackForLoginUrl(uls);
				if(callback == null)
				{
					errMess = new Date() +
						" getCallbackForLoginUrl returned null for " + uls.getUrl();
					printOutput(errMess);
				}
				else
				{
					if(dataStreamName != null)
					{
						if(debugLevel >= 2)
						{
							printOutput(new Date() + " Now updating " + dataStreamName +
													" colors at client: " + uls.getUrl());
						}
						try
						{
							// Whenever a data stream status is posted, the alarm colors are set
							// back to black on light gray before the alarm below is sent. Any
							// colors given to setAlarmMessage are then replaced.
							alarmMessageForeGround = Color.black;
							alarmMessageBackGround = Color.lightGray;
							callback.postDataStreamStatus(dataStreamName,
								dataStreamMessage,
								dataStreamButtonColor);
						}
						catch(Exception e)
						{
							// A failed post to one client is logged, and the loop continues with
							// the remaining clients.
							errMess = new Date() +
								" callback.postDataStreamStatus() threw Exception: " +
								e.getMessage();
							printOutput(errMess);
						}
					}
					if(alarmMessage != null)
					{
						if(debugLevel >= 2)
						{
							printOutput(new Date() +
													" Now updating alarm message at client: " +
													uls.getUrl());
						}
						try
						{
							callback.postAlarmMessage(alarmMessage,
								alarmMessageForeGround,
								alarmMessageBackGround);
						}
						catch(Exception e)
						{
							errMess = new Date() +
								" callback.postAlarmMessage() threw Exception: " +
								e.getMessage();
							printOutput(errMess);
						}
					}
				} /*-- else block for non zero callback --*/
			}	  /*-- if block for allowed target Users --*/
			else
			{
				if(debugLevel >= 2)
				{
					printOutput(
						"Skipping user who is not in list or not a Cavi login: " +
						uls.getLoginName());
				}
			}
			// errMess is set only by callback failures, so this extra line flags those clients.
			if((errMess != null) && (debugLevel >= 2))
			{
				printOutput("Unable to update cavi client user ==>" +
										uls.getUrl() + "<==");
			}
		}
		// Always returns null. Failures show only in printOutput.
		return null;
	}
	/*-------------------------------------------------------------------------*/

	/**
	 * get the url used to query for loginServer list and login users
	 *
	 */
	public String getLoginServerURL()
	{
		return loginServerURL;
	}
	/*-------------------------------------------------------------------------*/

	/**
	 * SimpleDateFormat used for the cavi message buffer date.
	 *
	 */
	public static final SimpleDateFormat alertMessageSDF =
		new SimpleDateFormat(" ddMMM HH:mm z");
	/*-------------------------------------------------------------------------*/

	/**
	 * message priority of green.
	 *
	 */
	public static final int PRIORITY_GREEN = 1;
	/*-------------------------------------------------------------------------*/

	/**
	 * message priority of amber.
	 *
	 */
	public static final int PRIORITY_AMBER = 2;
	/*-------------------------------------------------------------------------*/

	/**
	 * message priority of red.
	 *
	 */
	public static final int PRIORITY_RED = 3;
	/*-------------------------------------------------------------------------*/

	/**
	 * formats a message that will be put into the cavi message queue.
	 *
	 * @param messageBody the text of the message.
	 *
	 * @param messageSource the apparent source of the message.
	 *
	 * @param priority the priority of the message; values outside of
	 * green..red fall back to green.
	 *
	 * @return the formatted message.
	 */
	public static String formatCaviClientMessage(String messageBody,
		String messageSource, int priority)
	{
		// Indexed by priority - 1: PRIORITY_GREEN=1 gives 'G', 2 gives 'A', 3 gives 'R'.
		char priorityChar[] =
		{
			'G', 'A', 'R'
		};
		// An out-of-range priority is reported on System.out whatever the instance's output
		// settings are, then treated as green.
		if((priority < PRIORITY_GREEN) || (priority > PRIORITY_RED))
		{
			System.out.println("formatCaviClientMessage: Invalid priority (" +
												 priority +
												 "), must be between 1 and 3");
			priority = PRIORITY_GREEN;
		}

		// For example, source "src", body "body" and priority 3 produce "<date> >R> src -- body".
		// The date pattern begins with a space.
		return alertMessageSDF.format(new Date()) + " >" +
			priorityChar[priority - 1] + "> " + messageSource + " -- " +
			messageBody;
	}
	/*-------------------------------------------------------------------------*/

	/**
	 * method to send strings to the assigned print stream or print writer
	 *
	 */
	private void printOutput(String outline)
	{
		// Output goes to both targets when both are set, and nowhere when neither is set.
		if(printWriter != null)
		{
			printWriter.println(outline);
		}
		if(printStream != null)
		{
			printStream.println(outline);
		}
	}
	/*-------------------------------------------------------------------------*/

	/**
	 * method to extract the rmi call back from the provided url in the
	 * UserLoginStatus object.
	 *
	 */
	private LoginCallback getCallbackForLoginUrl(UserLoginStatus userLoginStatus)
	{
		LoginCallback callback = null;
		// getUrl() must not be null.
		String temp = userLoginStatus.getUrl();

		int p = temp.lastIndexOf("//");
		if(p > 0)
		{
			temp = temp.substring(0, p) + temp.substring(p + 1);
		}
		temp = "rmi:" + temp;

		try
		{
			callback = (LoginCallback) java.rmi.Naming.lookup(temp);
		}
		catch(Exception e)
		{
			printOutput("Exception getting LoginCallback for " + temp + ": " + e);
			// A null return tells the caller to skip this login.
			return null;
		}

		return callback;
	}
	/*-------------------------------------------------------------------------*/

}
