/*
 * Shows a window with one button per stage of a named data stream and colors each button from the
 * alarm status that the message server reports. The constructor builds the UI and registers the
 * window in a shared list, then calls set(). set() resolves the local IP, starts the listener
 * thread WatchForServer, registers a MessageClient named after that listener's host:port, asks the
 * server for its sources and waits for the reply. setMessageID then matches the writer and Dbi IDs
 * against that list and enables their buttons, and updateStatus requests alarm status for each
 * enabled button and waits for the replies that WatchForServer stores in statusProp. Every window
 * in one JVM shares the listener thread, client, listener address, source list, status map and
 * info dialog through static fields.
 */
package wcds.message.dataStream;

import hec.message.MessageClient;
import hec.message.MessageConst;
import hec.util.Util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import wcds.message.MessageServer;
import wcds.message.response.UpdateCaviClients;
import wcds.message.statusClient.DbiStatus;
import wcds.message.statusClient.StatusClient;
import wcds.util.WCDSProperties;

/**
 * Instance fields hold one window's buttons and per-component arrays; the static fields are
 * created once, so a second window in the same JVM skips the IP lookup, listener start, client
 * registration and source query in set().
 */
public class DataStreamSchematic extends JFrame implements MessageConst
{
	/**
	 * Local host address, looked up once in set(); WatchForServer joins it with myPort to form
	 * myURL.
	 */
	private static String myIP = null;
	private static int myPort = 0;
	/**
	 * Volatile because WatchForServer writes it on its own thread while set() polls it; stays null
	 * if no free port was found.
	 */
	private static volatile String myURL = null;
	/**
	 * Overwritten by every constructor, so set() and the detail displays use the URL given to the
	 * most recent window.
	 */
	private static String messageServerURL = null;

	/**
	 * Tokens of the latest "Data Sources:" reply split on '/', published by WatchForServer and
	 * polled by set(); null until the first such reply arrives.
	 */
	private static volatile String [] messageServerAParts = null;

	// "singleton" DataStreamSchematics running on this JVM
	private static Vector dataStreamSchematicsRunning = null;

	private static Properties cwmsprop = null;

	/**
	 * Replaced by the frame's background in each constructor when one is set, and read by
	 * InfoDialog for its own background.
	 */
	private static Color backgroundColor = Color.yellow;
	private static Insets inset10top = new Insets(10,0,0,0);
	private static Insets inset5Around = new Insets(5,5,5,5);
	private static Insets noInsets = new Insets(0,0,0,0);

	/**
	 * Static, so the flag passed to the most recently constructed window decides whether closing
	 * the last window calls System.exit.
	 */
	private static boolean killVirtualMachineOnExit = false;
	private static MessageClient messageClient = null;
	private static InfoDialog infoDialog = null;
	private static WatchForServer watchForServer = null;
	/**
	 * Maps a component ID to the Properties of its latest AlarmStatusForComponent reply; also the
	 * monitor on which updateStatus waits and WatchForServer notifies.
	 */
	private static Properties statusProp = null;

	private static final boolean DEBUG = true;

	/**
	 * Key under which a status reply is stored when it carries no AlarmStatusForComponent value,
	 * so such replies match no button.
	 */
	private static final String notFoundStr = "not found";
	/**
	 * Extra key added to each stored reply, holding its arrival time as a Long in milliseconds;
	 * updateStatus compares it with the time its requests were sent.
	 */
	private static final String TIMESTAMP_KEY = "TimeStamp";

	protected JMenuBar menuBar = new JMenuBar();
	protected JMenu viewMenu = new JMenu();
	protected JMenu toolsMenu = new JMenu();

	protected JMenuItem refreshItem = new JMenuItem();
	protected JMenuItem closeItem = new JMenuItem();
	protected JMenuItem traceItem = new JMenuItem();

	private String dataStreamName = null;
	private String dataStreamSchematicName = null;

	private static final int senderIndex       = 0;
	private static final int WRITER_INDEX      = 1;
	private static final int readerIndex       = 2;
	private static final int processShefitIndex= 3;
	private static final int DBI_INDEX         = 4;

	private JButton senderButton = new JButton("sender component unknown");
	private JButton writerButton = new JButton("writer component unknown");
	private DCWriterStatus writerDisplay = null;
	private JButton readerButton = new JButton("reader component unknown");
	private JButton processShefitButton = new JButton("processShefit component unknown");
	private JButton dbiButton = new JButton("Dbi component unknown");
	private DbiStatus dbiDisplay = null;
	private GridBagConstraints gbc = new GridBagConstraints();

	/**
	 * Indexed like componentIDButtons; setMessageID replaces the writer and Dbi entries with full
	 * IDs from the server, and those strings are then both the ComponentName sent in requests and
	 * the keys compared with reply IDs.
	 */
	private String [] componentIDNames = {"StreamSender", "DCWriter", "DCReader", 
		"ProcessShefit", "Dbi"};

	/**
	 * Latest fresh reply per slot, stored in updateStatus and read when that slot's doUpdate flag
	 * is set.
	 */
	private Properties [] componentStatus = new Properties[5];

	/**
	 * A button's enabled state decides whether updateStatus queries its component; setMessageID is
	 * the only code that enables one.
	 */
	private JButton [] componentIDButtons = {senderButton, writerButton,
		readerButton, processShefitButton, dbiButton};

	/**
	 * Set in updateStatus when a fresh reply arrives and cleared once that button is repainted, so
	 * each reply repaints its button once.
	 */
	private boolean [] doUpdate = {false,false,false,false,false};


/////////////////////////////////////////////////////////////////////////
/**
 *
 *	Construct a new data stream schematic for the specified DSS.
 *
 *	@param dataStreamName	Name of the data stream (uppercase string) to
 *								monitor.  Must match the string beginning
 *								of the stream component IDs published in 
 *								the list of data sources to the message server.
 *
 *	@param msurl			URL of the message server to use.
 *
 */

	public DataStreamSchematic(String dataStreamName, String msurl)
	{
		this(dataStreamName, msurl, false);
	}


/////////////////////////////////////////////////////////////////////////
/**
 *	Construct a new data stream schematic for the specified Data Stream.
 *
 *	@param dataStreamName	Name of the data stream (uppercase string) to
 *								monitor.  Must match the string beginning
 *								of the stream component IDs published in 
 *								the list of data sources to the message server.
 *
 *	@param msurl			URL of the message server to use.
 *
 *	@param systemExit		If true, invoke System.exit(0) when the last schematic window is closed.
 *
 */

	public DataStreamSchematic(String dataStreamName, String msurl, boolean systemExit)
	{
		// Static, so a second window with another URL changes it for earlier windows too.
		messageServerURL = msurl;

		try 
		{
			// The buttons were created as field initializers before this call, so they need an
			// explicit UI refresh to take the new look; any failure here is only printed and the
			// window opens with the default look.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			for( int b=0; b<componentIDButtons.length; b++ )
			{
				SwingUtilities.updateComponentTreeUI( componentIDButtons[b] );
			}
			SwingUtilities.updateComponentTreeUI( this );
		}
		catch( Exception e )
		{
			displayUserText("Exception setting look and feel: " + e);
		}

		setVisible(false);

		this.dataStreamName = dataStreamName;
		// Used as the title of every InfoDialog message raised by this window.
		dataStreamSchematicName = dataStreamName + "DataStreamSchematic";

		killVirtualMachineOnExit = systemExit;

		setSize(1000,480);
		setTitle( dataStreamName + " Data Stream Status");
		// Closing is routed through SymWindow to exitApplication, which decides between disposing
		// the frame and ending the JVM.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );

		if (getBackground() != null)
			backgroundColor = getBackground();

		getContentPane().setBackground(backgroundColor);
		getContentPane().setLayout(new GridBagLayout());
	
		// The shared dialog is parented to the first window built, and it centers on that window
		// even for messages from later ones.
		if (infoDialog == null)
			infoDialog = new InfoDialog(this);

		if (dataStreamSchematicsRunning == null)
			dataStreamSchematicsRunning = new Vector();

		// adding this DataStreamSchematic to our list . . .
		synchronized (dataStreamSchematicsRunning)
		{
			// Registered before set() runs, so broadcastTextToAllSchematics has a window to print
			// through while WatchForServer starts.
			dataStreamSchematicsRunning.addElement(this);
		}

		//////////////////////////////////////////////////////////////
		// Panel holding one button per stream component


		JPanel componentPanel = new JPanel();
		// Five rows, one per button in index order, with 10-pixel gaps.
		componentPanel.setLayout(new GridLayout(5,1,10,10));
		gbc.anchor = GridBagConstraints.NORTHEAST;

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = inset5Around;
		gbc.fill = GridBagConstraints.BOTH;
		((GridBagLayout)getContentPane().getLayout()).setConstraints(componentPanel,
		                                                              gbc);
	
		getContentPane().add(componentPanel);

		///////////////////////////////////////////////////////////////////////////////////
		// Adding 5 buttons to the panel through a traditional layout

		senderButton.setEnabled(false);
		senderButton.setToolTipText("Launch the detailed status display for StreamSender");

		writerButton.setEnabled(false);
		writerButton.setToolTipText("Launch the detailed status display for DCWriter");

		readerButton.setEnabled(false);
		readerButton.setToolTipText("Launch the detailed status display for DCReader");

		processShefitButton.setEnabled(false);
		processShefitButton.setToolTipText("Launch the detailed status display for ProcessShefit");

		dbiButton.setEnabled(false);
		dbiButton.setToolTipText("Launch the detailed status display for the Dbi");

		componentPanel.add(senderButton);
		componentPanel.add(writerButton);
		componentPanel.add(readerButton);
		componentPanel.add(processShefitButton);
		componentPanel.add(dbiButton);

		//////////////////////////////////////////////////////////////////////////
		// establishing listeners for window and action events

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);

		SymAction lSymAction = new SymAction();
		SymKey lSymKey = new SymKey();

		///////////////////////////////////////////////////////////////////////////
		// Adding the menu of options to the DataStreamSchematic frame.

	    	setJMenuBar(menuBar);

		viewMenu.setText("View");
		viewMenu.setActionCommand("View");
		viewMenu.setMnemonic((int)'V');
		menuBar.add(viewMenu);
	
		toolsMenu.setText("Tools");
		toolsMenu.setActionCommand("Tools");
		toolsMenu.setMnemonic((int)'T');
		menuBar.add(toolsMenu);

		refreshItem.setText("Refresh information immediately");
		refreshItem.setActionCommand("Refresh...");
		// Ctrl+R fires the same refresh as choosing the item.
		refreshItem.setAccelerator(KeyStroke.getKeyStroke((int)'R', InputEvent.CTRL_MASK));
		refreshItem.setMnemonic((int)'R');
		viewMenu.add(refreshItem);

		closeItem.setText("Close");
		closeItem.setActionCommand("Close");
		closeItem.setMnemonic((int)'C');
		viewMenu.add(closeItem);

		traceItem.setText("Trace data through pipeline . . .");
		traceItem.setActionCommand("Trace");
		traceItem.setMnemonic((int)'T');
		traceItem.setEnabled(false);
		toolsMenu.add(traceItem);

		closeItem.addActionListener(lSymAction);
		traceItem.addActionListener(lSymAction);
		refreshItem.addActionListener(lSymAction);

		senderButton.addActionListener(lSymAction);
		senderButton.addKeyListener(lSymKey);

		writerButton.addActionListener(lSymAction);
		writerButton.addKeyListener(lSymKey);

		readerButton.addActionListener(lSymAction);
		readerButton.addKeyListener(lSymKey);

		processShefitButton.addActionListener(lSymAction);
		processShefitButton.addKeyListener(lSymKey);

		dbiButton.addActionListener(lSymAction);
		dbiButton.addKeyListener(lSymKey);

		// The frame is shown before set() begins its blocking waits, so the disabled buttons are
		// visible while the server is contacted.
		setVisible(true);

		set();
	}

/////////////////////////////////////////////////////////////////////////

	private void launchSenderDisplay()
	{
		infoDialog.displayInfo(dataStreamSchematicName, "Feature not implemented.");
	}

/////////////////////////////////////////////////////////////////////////

	private void launchWriterDisplay()
	{
		if (writerDisplay == null)
		{
			writerDisplay = new DCWriterStatus(messageServerURL,
			                                   componentIDNames[WRITER_INDEX],
			                                   24, false);
		}
		else
		{
			if (DEBUG) displayUserText("setting writer visible");
			writerDisplay.setVisible(true);
		}
	}

/////////////////////////////////////////////////////////////////////////

	private void launchReaderDisplay()
	{
		infoDialog.displayInfo(dataStreamSchematicName, "Feature not implemented.");
	}

/////////////////////////////////////////////////////////////////////////

	private void launchProcessShefitDisplay()
	{
		infoDialog.displayInfo(dataStreamSchematicName, "Feature not implemented.");
	}

/////////////////////////////////////////////////////////////////////////

	private void launchDbiDisplay()
	{
		if( dbiDisplay == null )
		{
			dbiDisplay = new DbiStatus( messageServerURL,
					componentIDNames[DBI_INDEX], 24, false );
		}
		else
		{
			if( DEBUG )
			 displayUserText("setting dbi status visible");
			dbiDisplay.setVisible( true );
		}
	}

/////////////////////////////////////////////////////////////////////////

	private void set()
	{
		String errStr = null;

		// Created before WatchForServer starts, so the listener thread has a map to store replies
		// in and to notify on.
		if(statusProp == null)
			statusProp = new Properties();

		if (myIP == null)
		{
			try
			{
				InetAddress inetAddress = InetAddress.getLocalHost();
				myIP = inetAddress.getHostAddress();
			}
				catch (Exception e)
			{
				// Without an address no listener URL can be formed; displayInfo is modal and
				// blocks until dismissed, then the window closes itself.
				errStr = "Unable to determine host machine IP address: " + e;
				displayUserText(errStr);
				infoDialog.displayInfo(dataStreamSchematicName, "Fatal error: " + errStr);
				exitApplication();
				return;
			}
		}

		// One listener thread per JVM; later windows reuse it and its port.
		if (watchForServer == null)
		{
			watchForServer = new WatchForServer();
			// Runs one priority step above the thread calling set().
			watchForServer.setPriority( Thread.currentThread().getPriority()+1 );
			watchForServer.start();
		}

		// A non-null result is an error description from MessageServer.checkURL and is treated as
		// fatal.
		errStr = MessageServer.checkURL(messageServerURL);
		if (errStr != null)
		{
			displayUserText("Problem with message server URL " + messageServerURL +
			                ": " + errStr);
			infoDialog.displayInfo(dataStreamSchematicName, 
				"Fatal error, invalid message server URL: " + messageServerURL);
			exitApplication();
			return;
		}

		if (myURL == null)
		{
			// see if body of run() got it right away.  If not, wait a bit for WatchForServer to start up . . .
			for (int i=0; i<20000; i+=100)
			{
				// Polls every 100 ms for at most 20000 ms, i.e. 200 checks, for WatchForServer to
				// publish host:port.
				Util.waitMillis(100);
				if (myURL != null)
					break;
			}
			// Still null after 20 seconds, or the listener found no free port, so no reply could
			// ever arrive.
			if (myURL == null)
			{
				displayUserText(" Error with watchForServer.");
				infoDialog.displayInfo(dataStreamSchematicName,
					"Unable to start listening to server messages!  Exiting program . . .");
				exitApplication();
				return;
			}
		}

		// The client registers as DataStreamStatus@host:port, which needs myURL, so the wait above
		// has to come first.
		if (messageClient == null)
		{
			messageClient = new MessageClient();
			errStr = messageClient.set("DataStreamStatus@" + myURL,
			                                    messageServerURL);
			if (errStr != null)
			{
				String s = "Unable to contact message server at URL " + messageServerURL + ": ";
				displayUserText(s);
				displayUserText(errStr);
				infoDialog.displayInfo(dataStreamSchematicName, 
					"Fatal error " + s);
				exitApplication();
				return;
			}
		}

		// The ListSources request names myURL as listener and the answer arrives later through
		// WatchForServer as a "Data Sources:" message, which is why the loop below polls.
		if (messageServerAParts == null)
		{
			errStr = messageClient.sendMessage("ListSources","ListenerURL=" +
				myURL + ";This=end;");

			String s = "Unable query message server for the components it handles.";

			if (errStr != null)
			{
				displayUserText(s);
				displayUserText(errStr);
				infoDialog.displayInfo(dataStreamSchematicName, "Fatal error " + s);
				exitApplication();
				return;
			}

			// have no messageServerAParts.  Wait a bit for WatchForServer
			// to get the servers' message . . .
			for (int i=0; i<20000; i+=100)
			{
				// Same budget as the listener wait: 100 ms steps for up to 20 seconds.
				Util.waitMillis(100);
				if (messageServerAParts != null)
					break;
			}

			if (messageServerAParts == null)
			{
				displayUserText(s);
				infoDialog.displayInfo(dataStreamSchematicName, "Fatal error " + s);
				exitApplication();
				return;
			}
		}

		//////////////////////////////////////////////////////
		// now lets match up components . . .

		setMessageID( dataStreamName.toUpperCase() + "DCWRITER@*", WRITER_INDEX);
		// The writer mask above comes from the upper-cased stream name, so "shef" gives
		// SHEFDCWRITER@*, while this Dbi mask is the same for every stream; set() enables only
		// these two slots.
		setMessageID( "DBIHANDLER@*",DBI_INDEX);

		// Sends the first round of status requests and blocks up to 10 seconds for replies.
		updateStatus();
	}

/////////////////////////////////////////////////////////////////////////

	private void updateStatus()
	{
		int componentsToUpdate = 0;
		// Only replies stamped strictly after this moment count, so entries left in statusProp by
		// an earlier round are stale.
		long checkTime = System.currentTimeMillis();
		// Stops one component from being counted twice when several replies for it arrive in the
		// same round.
		boolean [] counted = new boolean[componentIDNames.length];
		for( int c=0; c<componentIDNames.length; c++ )
		{
			// Disabled buttons had no ID matched on the server, so no request is sent for them.
			if (componentIDButtons[c].isEnabled())
			{
				messageClient.sendMessage("ReportAlarmStatus",
				                          "ListenerURL=" + myURL +
				                          ";ComponentName=" + componentIDNames[c] +
				                          ";");
				++componentsToUpdate;
			}
		}

		// The whole round, repainting included, ends at most 10 seconds from here.
		long quitTime  = System.currentTimeMillis() + 10000L;
		int c=-1;

		String componentID = null;
		Enumeration e;
		Properties prop = null;

		displayUserText("Updating data for " + componentsToUpdate + " components . . .");
		// Each pass waits up to one second, scans every stored reply, then repaints the buttons
		// whose flags were set.
		while (componentsToUpdate > 0 && quitTime > System.currentTimeMillis())
		{
			displayUserText("waiting 1 second . . .");
			synchronized (statusProp)
			{
				try
				{
					// Returns on notifyAll from WatchForServer or after one second; the scan runs
					// either way, so a reply stored while no one was waiting is still found on the
					// next pass.
					statusProp.wait(1000);
					displayUserText("change in statusProp!");

					// go get the data . . .
					componentID = null;
					e = statusProp.propertyNames();
					while(e.hasMoreElements())
					{
						componentID = (String)e.nextElement();
						if (DEBUG) displayUserText("checking for change in property ==>"+
						                              componentID+"<==");

						// Linear search for the slot whose name equals the reply ID; c ends at
						// doUpdate.length when none matches, as for a reply about an ID this
						// window never asked for.
						c = -1;
						do
						{
							c++;
						} while ((c<doUpdate.length) &&
						         (!componentID.equals(componentIDNames[c])));
						// OK here if this component is one we care about

						if (c < doUpdate.length)
						{
							prop = (Properties)statusProp.get(componentID);
							// Example: requests sent at checkTime 5000 ms; a reply stamped 5300
							// counts, while one stamped 4800 from the previous round is skipped.
							if (!counted[c] && (Long)prop.get(TIMESTAMP_KEY) > checkTime)
							{
								counted[c] = true;
								if (DEBUG) displayUserText("Property has been changed since "+
								                                new Date(checkTime) +
								                                ": " +
								                                new Date((Long)prop.get(TIMESTAMP_KEY)));
								doUpdate[c] = true;
								// Reaching zero ends the outer loop after this pass's repaint.
								--componentsToUpdate;
								// Keeps this reply for the repaint step even if a newer reply
								// later replaces the map entry.
								componentStatus[c] = prop;
	if (DEBUG) displayUserText("updating status for ID["+c+"]: "+componentID);
							}
							else
							{
								if (DEBUG) displayUserText("Property has not been changed since "+
								                                new Date(checkTime) +
								                                ": " +
								                                new Date((Long)prop.get(TIMESTAMP_KEY)));
							}
						} // this is one of the components we care about
					} // while there are more data to check

				}
				catch (Exception e_)
				{
					// Any exception in the wait or the scan is printed and ends only this pass;
					// the loop carries on until the deadline.
					displayUserText("updateStatus().wait timed out: "+e_);
				}
			}

			// see what needs to be updated or enabled . . .

			for( c=0; c<doUpdate.length; c++ )
			{
				if (doUpdate[c])
				{
					String str = null;
					Color bc = Color.lightGray;
					// A missing componentRecognized value counts as false, giving a light gray
					// button with a note instead of status.
					if (componentStatus[c].getProperty("componentRecognized","false").equals("false"))
					{
						str = componentIDNames[c] + " (not on this server)";
					}
					else
					{
						// Missing or unparsable counts become -1, which triggers neither red nor
						// amber.
						int alarmsRunning  = Util.parseInt(componentStatus[c].getProperty("alarmsRunning","-1"),-1);
						int alarmsDisabled = Util.parseInt(componentStatus[c].getProperty("alarmsDisabled","-1"),-1);
						int heartBeatLateMins = Util.parseInt(componentStatus[c].getProperty("heartBeatLateMins","-1"),-1);
						// Red takes precedence: 3 late minutes with 2 alarms running gives red, 0
						// late minutes with 2 alarms running gives amber, and counts all at 0 or
						// -1 give green.
						if( heartBeatLateMins > 0 )
							bc = UpdateCaviClients.ragRed;
						else
						if( alarmsDisabled > 0 || alarmsRunning > 0)
							bc = UpdateCaviClients.ragAmber;
						else
							bc = UpdateCaviClients.ragGreen;

						// HTML text lets the button show the ID in bold above the heartbeat line.
						str = "<html><b>" + componentIDNames[c] + "</b><p>" +
							"Last heartbeat at " + componentStatus[c].getProperty("timeOfLastStatus","unknown") +
							", " + alarmsRunning + " alarms running" + "</html>";

					}
					componentIDButtons[c].setBackground(bc);
					componentIDButtons[c].setText(str);
					// Cleared so the next pass does not repaint from the same reply again.
					doUpdate[c] = false;
					if (DEBUG) displayUserText("updated button for componentIDNames[c]: "+str);
				}
			}
		}

		// Nonzero here means the 10-second limit ran out; the count is of components with no fresh
		// reply.
		if (componentsToUpdate != 0)
		{
			String s = "Unable to get update data for " + componentsToUpdate + " components.";
			displayUserText(s);
			infoDialog.displayInfo(dataStreamSchematicName, s);
		}
	}

/////////////////////////////////////////////////////////////////////////

	private void setMessageID(String idMask, int componentIndex)
	{
		String es = "Unable to check status of " + componentIDNames[componentIndex] +
				" component (idMask=" + idMask + ")";
		// The first entry that fits the mask wins and later matches are ignored.
		for (int i=0; i<messageServerAParts.length; i++)
		{
			if (Util.matchesMask(messageServerAParts[i], idMask,false))
			{
				// From here the slot holds the full server ID, which updateStatus sends as
				// ComponentName and matches against reply IDs, and which the detail displays
				// receive.
				componentIDNames[componentIndex] = messageServerAParts[i];
				componentIDButtons[componentIndex].setText(componentIDNames[componentIndex]);
				componentIDButtons[componentIndex].setEnabled(true);
				return;
			}
		}

		// the whole list checked out and nothing fit the template . . .

		displayUserText("Message Server has no client IDs of the form ==>" +
		                idMask + "<==");
		// With no match the button stays disabled, so updateStatus never queries this component.
		displayUserText(es);
		infoDialog.displayInfo(dataStreamSchematicName, es);
	}

///////////////////////////////////////////////////////////////////////////////
// Window Listener -- how to handle events of the main DataStreamSchematic window

	private static class SymWindow extends WindowAdapter
	{
		private final DataStreamSchematic schematic;

		private SymWindow(DataStreamSchematic schematic)
		{
			this.schematic = schematic;
		}

		/**
		 * Acts only on closing of the frame this listener was built for.
		 */
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == schematic)
				schematic.exitApplication();
		}
	}

///////////////////////////////////////////////////////////////////////////////
// Action Listener -- how to handle pushes of the buttons . . .

	private class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();

			// Dispatches by comparing the event source with each button and menu item; a source
			// matching none does nothing.
			if (object == senderButton)
				launchSenderDisplay();
			else if (object == writerButton)
				launchWriterDisplay();
			else if (object == readerButton)
				launchReaderDisplay();
			else if (object == processShefitButton)
				launchProcessShefitDisplay();
			else if (object == dbiButton)
				launchDbiDisplay();
			else if (object == refreshItem)
				new Thread()   // the wait for the replies stays off the event thread
				{
					public void run()
					{
						updateStatus();
					}
				}.start();
			else if (object == closeItem)
				exitApplication();
		}
	}

///////////////////////////////////////////////////////////////////////////////
// Key Listener -- how to handle typing on the keyboard while the button has "focus"

	private class SymKey implements KeyListener
	{
		public void keyTyped(KeyEvent event)
		{
			Object object = event.getSource();

			// Enter while a button has focus acts like clicking it.
			if( event.getKeyChar() == '\n' )
			{
				if (object == senderButton)
					launchSenderDisplay();
				else if (object == writerButton)
					launchWriterDisplay();
				else if (object == readerButton)
					launchReaderDisplay();
				else if (object == processShefitButton)
					launchProcessShefitDisplay();
				else if (object == dbiButton)
					launchDbiDisplay();
			}
		}

		public void keyPressed( KeyEvent e ){}

		public void keyReleased( KeyEvent e ){}

	}


///////////////////////////////////////////////////////////////////////////////

	protected void exitApplication()
	{
		try
		{
			// Hidden first, and every exception in this method is ignored.
			setVisible(false); // hide the Frame

			synchronized(dataStreamSchematicsRunning)
			{
				dataStreamSchematicsRunning.removeElement(this);

				// The removal and size check share the list's lock; when this was the last window
				// and the JVM flag is set, the process ends here without disposing the frame.
				if (dataStreamSchematicsRunning.size() <= 0)
				{
					if (killVirtualMachineOnExit)
						System.exit(0);
				}

				// Disposes only this frame; the shared listener thread, client and dialog stay
				// alive for other windows.
				dispose();
			}
		}
		catch (Exception e)
		{
		}
	}

/////////////////////////////////////////////////////////////////////////
/**
 * broadcastTextToAllSchematics	Display text
 */

	private static void broadcastTextToAllSchematics(String text)
	{
		DataStreamSchematic dssr = null;

		try
		{
			// Text is printed once per registered window, since each one's displayUserText prints
			// it; with no window registered nothing is printed, and a failure on one window does
			// not stop the rest.
			synchronized (dataStreamSchematicsRunning)
			{
				for (int i=0; i<dataStreamSchematicsRunning.size(); i++)
				{
					try
					{
						dssr = (DataStreamSchematic)dataStreamSchematicsRunning.elementAt(i);
						dssr.displayUserText(text);
					}
					catch (Exception e)
					{
						; // keep on truckin' though the list !
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

/////////////////////////////////////////////////////////////////////////
/**
 * displayUserText	Display text
 */

	private void displayUserText(String text)
	{
		// The condition is always true, so every call writes to standard output whatever DEBUG
		// holds.
		if (true || DEBUG)
			System.out.println(text);
	}

/////////////////////////////////////////////////////////////////////////

	private static class WatchForServer extends Thread
	{
		/**
		 * Checked by both listening loops and before the reset wait; stopWatching clears it.
		 */
		private boolean keepListening = true;

		protected void stopWatching()
		{
			keepListening = false;
		}

		public void run()
		{
		if (DEBUG) broadcastTextToAllSchematics("Started WatchForServer");
			ServerSocket serverSock        = null;
			Socket listeningClientSock     = null;
			InputStream sockIn             = null;

			// Pre-increment in the loop below makes basePort+1 the first port tried and
			// basePort+59 the last.
			myPort = StatusClient.basePort;

			boolean success = false;

			while (!success && (++myPort < (StatusClient.basePort+60)))
			{
				try
				{
					broadcastTextToAllSchematics("Testing if port "+myPort+" is available . . .");
					// This probe socket only tests the port and is closed at once; the listening
					// socket is reopened on the same port below.
					serverSock = new ServerSocket(myPort);
					success = true;
					broadcastTextToAllSchematics("Port "+myPort+" is available.");
					serverSock.close();
				}
				catch (Exception e)
				{
					broadcastTextToAllSchematics(e.getMessage());
				}
			}

			// myURL is published only after a port is found; set() treats it staying null as
			// fatal.
			if (success)
			{
				myURL = myIP + ":" + myPort;
				broadcastTextToAllSchematics("WatchForServer running on URL //" + myURL);
			}
			else
			{
				broadcastTextToAllSchematics("WatchForServer: Unable to find open port for listener!");
				// Skips the listening loops so the thread ends straight away.
				keepListening = false;
			}

			while (keepListening)
			{
				try
				{
broadcastTextToAllSchematics("Instantiating ServerSocket");
					// Reopened after every unexpected exception, always on the same port.
					serverSock = new ServerSocket(myPort);
					// accept() now gives up after 4 seconds with a timeout exception, which the
					// empty InterruptedIOException handler swallows so keepListening is rechecked.
					serverSock.setSoTimeout(4000);

if (DEBUG) broadcastTextToAllSchematics("new serverSocket >> "+serverSock);

					while (keepListening)
					{
						try
						{
							// Closes the previous connection before the next accept; on the first
							// pass the socket is null and the exception is ignored.
							try { listeningClientSock.close(); } catch(Exception e) {}
							listeningClientSock = serverSock.accept();
							sockIn = listeningClientSock.getInputStream();

							// readAllBytes returns only when the sender closes its end of the
							// connection.
							byte [] byteArray = sockIn.readAllBytes();   // one message a connection
							int numberRead = byteArray.length;

							// An empty connection produces nothing.
							if (numberRead > 0)
							{
								String message = new String(byteArray, 0, numberRead);
								broadcastTextToAllSchematics("Message received from server (" +
									numberRead + " bytes): " + message);

								// The first token keeps the "Data Sources:" text, so setMessageID
								// tests it against its mask like any other entry.
								if (message.startsWith("Data Sources:"))
								{
									// extract the client IDs
									StringTokenizer st = new StringTokenizer(message,"/");
									String [] parts = new String[st.countTokens()];   // filled before it is seen
									int ap = -1;
									while (st.hasMoreTokens())
										parts[++ap] = st.nextToken();
									messageServerAParts = parts;
								}
								else if (message.startsWith("AlarmStatusForComponent"))
								{
									// Parses the reply text into properties; the component it
									// describes is its AlarmStatusForComponent value.
									WCDSProperties prp = new WCDSProperties();
									prp.setPropertiesFromString(message);

									// record the time we received this message and
									// tag it onto the properties we are storing . . .
									prp.put(TIMESTAMP_KEY,new Long(System.currentTimeMillis()));

									String componentID = prp.getProperty("AlarmStatusForComponent", notFoundStr);

									synchronized (statusProp)
									{
										// notifyAll before put is harmless: the waiter in
										// updateStatus cannot resume until this block releases the
										// lock, by which time the entry is stored; a newer reply
										// for the same ID replaces the older one.
										statusProp.notifyAll();
										statusProp.put(componentID,prp);
									}
								}
								else
								{
									broadcastTextToAllSchematics("Unrecognized respone from server: " + message);
								}
							}
						}
						catch (InterruptedIOException iioe)
						{
						}
						catch (Exception e)
						{
							broadcastTextToAllSchematics("Exception: " + e);
						}
					} // while loop to receive messages from server on our socket
				} // try loop to open, set, and close socket
				catch (Exception e)
				{
					// Failures of the listening socket itself land here; the socket is closed and
					// reopened by the outer loop after 15 seconds.
					broadcastTextToAllSchematics("Unexpected Exception:"+e);
					broadcastTextToAllSchematics("Reset of serverSocket: "+serverSock);
					try { serverSock.close(); } catch(Exception e2) {}
				}

				if (keepListening)
				{
					if (DEBUG) broadcastTextToAllSchematics("waiting 15 seconds before reset . . ");
					Util.waitMillis(15000);
				}
			} // main while loop (socket to be opened inside)

		// Make sure we close up shop!
			try{ listeningClientSock.close(); }catch(Exception e2){}
			// Reached only once keepListening is false.
			try{ serverSock.close(); }catch(Exception e2){}
			broadcastTextToAllSchematics("WatchForServer stopped.");
		}
	}

///////////////////////////////////////////////////////////////////////////////

	private static class InfoDialog extends JDialog
	{
		private Button okButton = new Button();
		private JLabel infoLabel = new JLabel();
		private GridBagConstraints gbc = new GridBagConstraints();

		/**
		 * Lays out a label spanning three columns above an OK button; text and title are filled in
		 * later by displayInfo.
		 */
		private InfoDialog(Frame parentFrame)
		{
			super(parentFrame);
		
			setVisible(false);

			getContentPane().setLayout(new GridBagLayout());

			// Uses the shared background color as set by the first window's constructor.
			setBackground(backgroundColor);
			setSize(600,100);

			okButton.setLabel("OK");
			okButton.setActionCommand("OK");
		
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 3;
			gbc.gridheight = 1;
			gbc.weightx = 0.5;
			gbc.weighty = 0.2;
			gbc.insets = inset5Around;
			gbc.fill = GridBagConstraints.BOTH;
			((GridBagLayout)getContentPane().getLayout()).setConstraints(infoLabel, gbc);
			getContentPane().add(infoLabel);

			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridwidth = 3;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.insets = inset5Around;
			gbc.fill = GridBagConstraints.NONE;
			((GridBagLayout)getContentPane().getLayout()).setConstraints(okButton, gbc);
			getContentPane().add(okButton);

			SymWindow aSymWindow = new SymWindow(this);
			addWindowListener(aSymWindow);

			SymAction lSymAction = new SymAction();
			SymKey lSymKey = new SymKey();

			okButton.addActionListener(lSymAction);
			okButton.addKeyListener(lSymKey);
		}

		/////////////////////////////////////////////////////////////////////////////

		protected void displayInfo(String schematicName, String text)
		{
			setTitle( "Information regarding " + schematicName + " . . .");
			// Modal, so setVisible below blocks the caller until OK, Enter on OK or the close box
			// hides the dialog; the fatal paths in set() exit only after that.
			setModal(true);
			infoLabel.setText(text);
			setVisible(true);
		}

		/////////////////////////////////////////////////////////////////////////////

		public void setVisible(boolean b)
		{
			if (b)
			{
				// Centers on the parent frame: a parent at (100,100) sized 1000x480 and this
				// 600x100 dialog give location (300,290).
				Rectangle bounds = getParent().getBounds();
				Dimension size = getSize();
				setLocation(bounds.x + (bounds.width - size.width)/2, bounds.y + (bounds.height - size.height)/2);
			}

			super.setVisible(b);
		}

		/////////////////////////////////////////////////////////////////////////////

		private static class SymWindow extends WindowAdapter
		{
			private final InfoDialog dialog;

			private SymWindow(InfoDialog dialog)
			{
				this.dialog = dialog;
			}

			public void windowClosing(WindowEvent event)
			{
				Object object = event.getSource();
				if (object == dialog)
				{
					try
					{
						// Only hidden, never disposed, so displayInfo can show the same dialog
						// again.
						dialog.setVisible(false);
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		private class SymAction implements ActionListener
		{
			public void actionPerformed(ActionEvent event)
			{
				Object object = event.getSource();
				if (object == okButton)
					setVisible(false);
			}
		}

		private class SymKey implements KeyListener
		{
			public void keyTyped(KeyEvent event)
			{
				Object object = event.getSource();
				if (object == okButton)
				{
					if( event.getKeyChar() == '\n' )
					{
						setVisible(false);
					}
				}
			}

			public void keyPressed( KeyEvent e ){}
			public void keyReleased( KeyEvent e ){}
		}
}

/////////////////////////////////////////////////////////////////////////////
	
	private static void usage()
	{
		System.out.println("");
		System.out.println("Usage:");
		System.out.println("   java DataStreamSchematic dataStream");
		System.out.println("where");
		System.out.println("   dataStream  ==> string identifying message source");
		System.out.println("");
		System.out.println("Example:");
		System.out.println("    java DataStreamSchematic SHEF");
		System.out.println("");

		// Ends the JVM with status 1, so callers never continue past a usage request.
		System.exit(1);
	}

/////////////////////////////////////////////////////////////////////////////
// main() constructs a schematic for the data stream named on the command line

	public static void main(String args[])
	{
		// usage() exits, so args[0] below is read only when present.
		if (args.length == 0)
		{
			System.out.println("No data stream specified - must be first argument on command line.");
			usage();
		}

		for( int i=0; i<args.length; i++ )
		{
			// Any argument, not only the first, that starts with one of these help flags prints
			// usage and exits.
			if (args[i].startsWith("-?") || args[i].startsWith("/?") ||
				args[i].startsWith("-h") || args[i].startsWith("/h") ||
				args[i].startsWith("-H") || args[i].startsWith("/H"))
			{
				usage();
			}
		}

		try
		{
			// A second argument, if given, is the server URL, otherwise MessageClient looks one
			// up; passing true lets closing the last window end the JVM.
			new DataStreamSchematic(args[0], args.length > 1 ? args[1] : MessageClient.lookUpMessageServerUrl(), true);

		}
		catch (Throwable t)
		{
			// Catches Throwable rather than Exception, so errors raised while building the window
			// are also reported.
			t.printStackTrace();
			//Ensure the application exits with an error condition.
			System.exit(1);
		}
	}

}
