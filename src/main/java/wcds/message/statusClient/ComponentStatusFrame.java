package wcds.message.statusClient;

import hec.message.MessageClient;
import hec.message.MessageConst;
import hec.util.Util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import wcds.message.MessageServer;
import wcds.util.WCDSProperties;

/**
Base class for the status client frames.
 */
public abstract class ComponentStatusFrame extends JFrame implements MessageConst {


    /**
     * Copied once, when this class is initialized, from a field that is not final and starts out
     * null. It must be assigned before this class loads; later changes to the source field never
     * reach this copy.
     */
    public static final Color backgroundColor = StatusClientVisualAttributes.backgroundColor;

    protected static final boolean DEBUG = false;                    //  Set debugging on/off

    //  Data common to all status client applications:

    protected static String myIP        =  null;                     // my inet@ or host name
    /**
     * Set by WatchForServer to the first port in basePort+1 .. basePort+59 that it could open.
     */
    protected static int    myPort      =     0;                     // port I'm listening on
    /**
     * Written by the WatchForServer thread and polled by set(), hence volatile. It stays null
     * until a listener port is found.
     */
    protected static volatile String myURL
                                        =  null,                     // my client name (myIP:myPort)
                            messageServerURL
                                        =  null;                     // URL of the message server
    /**
     * Assigned in one step by WatchForServer, only after the array is filled, when the "Data
     * Sources:" reply arrives. set() polls it for up to 20 s.
     */
    protected static volatile String []
                            messageServerAParts
                                        =  null;                     // All the components a message
                                                                     //    server owns (for the server
                                                                     //    at the specific messageServerURL)

    //  List of status frames (ComponentStatusFrames) running (not disposed).
    //   We use this list to broadcast information (error messages) to the user.

    protected static Vector componentStatusFramesRunning = null;
    /**
     * Shared by all frames and overwritten by every set() call, so the last caller's choice
     * decides whether the JVM exits.
     */
    protected static boolean
                            killVirtualMachineOnExit
                                        = false;

    protected static MessageClient
                            messageClient    = null;                 // The message client

    //   A popup for communicating occasional info to the user:

    protected static InfoDialog infoDialog = null;

    /**
     * Started by the first set() call and shared by all frames afterwards.
     */
    protected static WatchForServer
                            watchForServer = null;                   // This thread opens a port
                                                                     //   and listens for reponses
                                                                     //   from the message server.

    protected static UpdateStatusFrames
                            updateStatusFrames
                                        = null;                      // A thread that occasionally
                                                                     //  asks every running frame to
                                                                     //  update its status


    //  A properties collection to store status information
    //     for components that we're familiar with:

    protected static Properties
                            statusProp   =  null;                    // Properties to hold status info

    /**
     * Used as the statusProp key when an AlarmStatusForComponent reply lacks that property, so all
     * such replies share one entry.
     */
    protected static final String
                            notFoundStr  = "not found";              // A string to use when a component
                                                                     //   isn't found in the statusProp list

    protected static final String
                            TIMESTAMP_KEY = "TimeStamp";             // Resulting key, added to statusProp

    /**
     * Created at the end of the first set() that gets that far. Until then it is null, and replies
     * that need it fail in the listener loop.
     */
    protected static AlarmStatus
                            alarmStatusDialog
                                         = null;              // A dialog to display contents of
                                                              //    a message log sent from a
                                                              //    particular alarm-monitored component




    //  Swing visual attributes:

    protected JMenuBar menuBar          = new JMenuBar();   // Main frame items
    protected JMenu    viewMenu         = new JMenu(),
                       toolsMenu        = new JMenu();
    public    JMenuItem
                       refreshItem      = new JMenuItem(),
                       closeItem        = new JMenuItem(),
                       traceItem        = new JMenuItem();
    public    JButton  closeButton      = new JButton("Close");

    protected String   compStatusName   = null;                 //  Name of the actual component
                                                                //    being monitored (set by the child class)

    protected JLabel   columnHeadings   = new JLabel("Last HeartBeat                Alarms                                                    ");

    protected JPanel   componentPanel   = new JPanel();         // The panel holding this component's status
                                                                //    and associated buttons

    protected GridBagConstraints
                       gbc              = new GridBagConstraints();  // A multi-use layout tool for Swing



    /**
     * Builds nothing; set() must be called to lay out, register and connect the frame.
     */
    public ComponentStatusFrame( ) {
    }


    /**
    Initialize this frame:  Open a port to listen to server updates, set the 
    message server URL, set up a message source, and do other oddjobs.
     */
    public void set( String messageServerURL, boolean killVirtualMachineOnExit) {

        long sTime;
        String errStr = null;

        // For the first ComponentStatusFrame initialized, set the messageServerURL:

        if( ComponentStatusFrame.messageServerURL == null ||
            ComponentStatusFrame.messageServerURL.length() <= 0 ) {
            // Only the first non-empty URL is kept in the static field. Each call still validates
            // its own argument below.
            ComponentStatusFrame.messageServerURL = messageServerURL;
        }


        // Kept hidden while being built; it is only shown at the end, after every connection step
        // succeeds.
        setVisible( false );
        ComponentStatusFrame.killVirtualMachineOnExit =
                                              killVirtualMachineOnExit;
        setSize( 840, 450 );                                      // Wide enough for a row and its buttons
        // The title-bar close neither hides nor disposes the frame. Only exitApplication removes
        // the frame from the running list.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setBackground(backgroundColor);
        getContentPane().setLayout(new GridBagLayout());



        // The first frame owns the shared dialog, and the dialog centres itself over that frame.
        if( infoDialog == null )
            infoDialog = new InfoDialog( this );

        // Registration has to come before any exitApplication call below, which locks and edits
        // this list. It also lets startup broadcasts reach this frame.
        if( componentStatusFramesRunning == null )
            componentStatusFramesRunning =  new Vector();
        synchronized( componentStatusFramesRunning ) {
            componentStatusFramesRunning.addElement( this );
        }

        //----------------------------------------------------------------------------------
        //  Display some introductory stuff:

        columnHeadings.setHorizontalAlignment( SwingConstants.RIGHT );
        columnHeadings.setSize( 150, 30 );
        // gbc is reused for every cell, so a field not reset here keeps its last value. Rows: 0
        // holds the headings, 1 the panel, 2 the close button.
        gbc.anchor     = GridBagConstraints.EAST;
        gbc.gridx      = 0;
        gbc.gridy      = 0;
        gbc.gridwidth  = 3;
        gbc.gridheight = 1;
        gbc.weightx    = 0.0;
        gbc.weighty    = 0.0;
        gbc.fill       = GridBagConstraints.NONE;
        ((GridBagLayout)getContentPane().getLayout()).setConstraints( columnHeadings, gbc );
        getContentPane().add( columnHeadings );

        componentPanel.setBackground( backgroundColor );
        gbc.anchor     = GridBagConstraints.CENTER;
        gbc.gridx      = 0;
        gbc.gridy      = 1;
        gbc.gridwidth  = 3;
        gbc.gridheight = 1;
        gbc.weightx    = 0.0;
        gbc.weighty    = 0.0;
        gbc.fill       = GridBagConstraints.BOTH;
        ((GridBagLayout)getContentPane().getLayout()).setConstraints( componentPanel, gbc );
        getContentPane().add( componentPanel );


        gbc.anchor     = GridBagConstraints.EAST;
        // Column 2 is the rightmost of the three columns spanned above.
        gbc.gridx      = 2;
        gbc.gridy      = 2;
        gbc.gridwidth  = 1;
        gbc.gridheight = 1;
        gbc.weightx     = 0.0;
        gbc.weighty     = 0.0;
        // These insets stay set on the reused gbc.
        gbc.insets      = new Insets(20, 0, 0, 0);
        gbc.fill        = GridBagConstraints.NONE;
        ((GridBagLayout)getContentPane().getLayout()).setConstraints( closeButton, gbc );
        getContentPane().add( closeButton );
        closeButton.setBackground(backgroundColor);

        // ----------------------------------------------------------------------------------------------
        //  Create a menu bar which contains menu selections:

        menuBar.setBackground(backgroundColor);
        setJMenuBar(menuBar);
        viewMenu.setBackground(backgroundColor);
        viewMenu.setText("View");
        viewMenu.setActionCommand("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);
        menuBar.add(viewMenu);

        refreshItem.setBackground(backgroundColor);
        refreshItem.setText("Refresh information immediately");
        refreshItem.setActionCommand("Refresh...");
        // Only the key binding is set here; any action for Refresh has to be attached elsewhere.
        refreshItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
        refreshItem.setMnemonic(KeyEvent.VK_R);
        viewMenu.add(refreshItem);

        closeItem.setBackground(backgroundColor);
        closeItem.setText("Close");
        closeItem.setActionCommand("Close");
        closeItem.setMnemonic(KeyEvent.VK_C);
        viewMenu.add(closeItem);


        //-------------------------------------------------------------------------------------------
        //  Go ahead and make all connection attempts:

        if( statusProp == null )
            statusProp = new Properties();

        // Resolved once for all frames. Without it myURL cannot be built, so the failure is fatal.
        if( myIP == null ) {
            try {
                InetAddress inetAddress = InetAddress.getLocalHost();
                myIP = inetAddress.getHostAddress();
            } catch (Exception e) {
                errStr = "Unable to determine host machine IP address: " + e;
                displayUserText( errStr );
                infoDialog.displayInfo( compStatusName,  "Fatal error: " + errStr );
                exitApplication();
                return;
            }
        }


        if( watchForServer == null) {                                // Start a thread listening for server
            watchForServer = new WatchForServer();                   //    responses on a port:
            // This must stay at or below Thread.MAX_PRIORITY: if the caller already runs at the
            // maximum, the +1 makes setPriority throw IllegalArgumentException.
            watchForServer.setPriority( Thread.currentThread().getPriority() + 1 );
            watchForServer.start();
        }


        if( updateStatusFrames == null) {                            // Start the thread that updates the 
            // One shared refresh thread for all frames, on a 2-minute cycle.
            updateStatusFrames = new UpdateStatusFrames();           //   display every few minutes:
            updateStatusFrames.setPriority( Thread.currentThread().getPriority() + 1 );
            updateStatusFrames.start();
        }

        //==============================================================================================
        //  Create a message client and connect it to the message server:

        errStr = MessageServer.checkURL( messageServerURL );
        // This checks this call's argument, which may differ from the stored static URL.
        if( errStr != null ) {
            displayUserText( "Problem with message server URL " + messageServerURL + ": " + errStr );
            infoDialog.displayInfo( compStatusName,
                "Fatal error, invalid message server URL: " + messageServerURL );
            exitApplication();
            return;
        }


        // Polls every 100 ms for up to 20 000 ms (200 waits) while WatchForServer searches for a
        // free port.
        if( myURL == null ) {                                         // Give the watchForServer time to
            for( sTime = 0; sTime < 20000; sTime += 100) {            //  find a port
                Util.waitMillis( 100 );
                if (myURL != null) break;
            }
            if( myURL == null ) {                                     // If there's still no listening port, it's a problem
                displayUserText( " Error with watchForServer." );
                infoDialog.displayInfo( compStatusName,
                       "Unable to start listening to server messages!  Exiting program . . ." );
                exitApplication();
                return;
            }
        }

        if( messageClient == null ) {
            messageClient = new MessageClient();
            messageClient.setAggregationThreshold( 20 );
            // The client name has the form "DataStreamStatus@host:port", so the server can tell
            // listeners apart.
            errStr = messageClient.set("DataStreamStatus@" + myURL, messageServerURL );
            if( errStr != null ) {
                String s = "Unable to contact message server at URL " + messageServerURL + ": ";
                displayUserText( s );
                displayUserText( errStr );
                infoDialog.displayInfo( compStatusName, "Fatal error " + s );
                exitApplication();
                return;
            }
        }


        // The reply does not come back here. It arrives as a separate connection on the listener
        // port, where WatchForServer parses it and sets messageServerAParts.
        if( messageServerAParts == null ) {                       // Query the server for information on
                                                                  //    all components it handles:
            errStr = messageClient.sendMessage("ListSources", "ListenerURL=" + myURL + ";This=end;" );
            String s = "Unable query message server for the components it handles.";
            if( errStr != null ) {
                displayUserText( s );                 // Will be unable to continue without message server info
                displayUserText( errStr );
                infoDialog.displayInfo( compStatusName, "Fatal error " + s );
                exitApplication();
                return;
            }
            else {
                // Same 20 s limit as the port wait above.
                for( sTime = 0; sTime < 20000; sTime += 100) {
                    Util.waitMillis( 100 );
                    if( messageServerAParts != null )
                        break;
                }
                if( messageServerAParts == null ) {                    // If there's still no list of components
                    displayUserText( s );                              //   handled by the server, it's back
                    infoDialog.displayInfo( compStatusName, "Fatal error " + s );
                    exitApplication();
                    return;
                }
            }
        }


        // This needs the connected messageClient, so it must stay after the client setup.
        if( alarmStatusDialog == null )
            alarmStatusDialog = new AlarmStatus( messageClient );

        //==============================================================================================

        setVisible( true );
    }


    /**
    Cause the AlarmStatus dialog to display status of a particular alarm.
    @param messageSource The message source (formerly known as component).
     */
    public void runAlarmStatus( String messageSource ) {
        alarmStatusDialog.setMessageSource( messageSource );
    }



    /**
    Close and get out of this monitoring frame.
     */
    public void exitApplication() {
        try {
            // Every exception is swallowed, so calling this before the running list exists only
            // hides the frame.
            setVisible(false);                                      // hide the ComponentStatusFrame
            synchronized( componentStatusFramesRunning ) {
                componentStatusFramesRunning.removeElement( this );    //  ...not much flexibility here.
                // The JVM exits only when the last registered frame leaves and the flag is set.
                // System.exit runs while holding the list lock, so dispose is never reached in
                // that case.
                if( componentStatusFramesRunning.size() <= 0  &&     // If you're the matriarch of componentStatusFrames,
                     killVirtualMachineOnExit )
                                                                     //     take down the virtual machine
                    System.exit( 0 );
                dispose();
            }
        } catch (Exception e) {}
    }



    /**
    Display text to the user from any ComponentStatusFrame that's currently running:
    @param text Text to display
     */
    private static void broadcastTextToAllCompStatusFrames( String text ) {
        ComponentStatusFrame csf = null;
        try {
            // The list lock is held while each frame's displayUserText runs. A failure in one
            // frame is swallowed so the rest still get the text. The outer catch covers a list
            // that does not exist yet.
            synchronized( componentStatusFramesRunning ) {
                for( int i = 0; i < componentStatusFramesRunning.size(); i++ ) {
                    try {
                        csf = (ComponentStatusFrame) componentStatusFramesRunning.elementAt( i );
                        csf.displayUserText( text );
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e1) {}
    }


    /**
    Display text to the user.  (This method should be overriden by each
    component status frame.)
    @param text Text to display
     */
     protected void displayUserText( String text ) {
     }


    /**
    Update status of the component(s) handled by this component status frame.  This method
    should be overriden by each component status frame.
     */
     protected abstract void updateStatus();




    /**
    A class that automatically updates all running componentStatusFrames window's
    status every 2 minutes.
     */
    private static class UpdateStatusFrames extends Thread {
        ComponentStatusFrame csf = null;
        public void run() {
            for( ;; ) {
                try {
                    // It sleeps first, so the first refresh comes about 120 000 ms after start,
                    // not immediately.
                    Thread.sleep( 2 * 60 * 1000 );
                } catch (Exception e) {}
                try {
                    // Each updateStatus runs under the list lock, so set() and exitApplication
                    // wait until the whole pass ends.
                    synchronized( componentStatusFramesRunning ) {
                        for( int i = 0; i < componentStatusFramesRunning.size(); i++ ) {
                            try {
                                csf = (ComponentStatusFrame) componentStatusFramesRunning.elementAt( i );
                                csf.updateStatus();
                            } catch (Exception e) {}
                        }
                    }
                } catch (Exception e1) {}
            }
        }
    }




    /**
    WatchForServer watches for messages coming back from the message server.
     */
    private static class WatchForServer extends Thread {

        private boolean     keepListening = true;

        /**
         * The loop sees the flag only after accept returns or times out, which happens at least
         * every 4 s.
         */
        protected void stopWatching() { keepListening = false; }

        public void run() {
            ServerSocket serverSock         = null;
            Socket       listeningClientSock  = null;
            byte[]      byteArray;
            boolean     success;
            int         numberRead;

            // The pre-increment means basePort itself is never tried. Ports basePort+1 through
            // basePort+59 are probed in order.
            myPort = StatusClient.basePort;
            success = false;

            while( !success && ++myPort < StatusClient.basePort + 60 )
                try {
                    serverSock  = new ServerSocket( myPort );
                    success     = true;                                       // It worked...else we go around
                    // Each probe is closed at once and the found port is reopened below. If
                    // another process takes the port in between, the reopen fails and is retried
                    // every 15 s.
                    serverSock.close();                                       //    again.  Close this listener
                } catch (Exception e) { }                                     //    so we can reopen it, as the
                                                                              //    loop might go around again.
            if( success )
                myURL = myIP + ":" + myPort;
            else {
                // set() then gives up after its 20 s wait for myURL.
                broadcastTextToAllCompStatusFrames( "WatchForServer: Unable to find" +
                    " open port for listener!" );
                keepListening = false;
            }

            // The outer loop reopens the server socket after any failure outside the per-message
            // handling.
            while( keepListening ) {
               try {

                   serverSock = new ServerSocket( myPort );
                   // The SocketTimeoutException thrown on each 4 s timeout is an
                   // InterruptedIOException, caught silently below, so the loop just checks
                   // keepListening again.
                   serverSock.setSoTimeout( 4000 );                 //  The accept() should return every 4 seconds

                   for( ; keepListening; ) {                        // keep listening unless specified otherwise

                       try {
                           try {
                                // On the first pass the socket is null, and the exception is
                                // swallowed.
                                listeningClientSock.close();        // Not sure if this is needed after the
                           } catch (Exception e2) {}                //   accept() below.
                           listeningClientSock = serverSock.accept();

                           InputStream sockIn = listeningClientSock.getInputStream();
                           // This blocks until the server closes the connection, so exactly one
                           // message is read per connection.
                           byteArray  = sockIn.readAllBytes();               // The server sends one message a
                           numberRead = byteArray.length;                    //   connection, then closes it
                           if( numberRead > 0 ) {
                               // Decoded with the platform default charset.
                               String ans = new String( byteArray, 0, numberRead );

                               if( ans.startsWith( "Data Sources:" ) ) {
                                   // The "Data Sources:" prefix stays inside the first element,
                                   // and empty tokens between repeated slashes are dropped.
                                   StringTokenizer st = new StringTokenizer( ans, "/" );
                                   String[] parts = new String[st.countTokens()];  // Filled before it is
                                   int ap = -1;                                    //   shown to the frames
                                   while( st.hasMoreTokens() )
                                       parts[++ap] = st.nextToken();
                                   // The array is complete before this volatile write, so a
                                   // polling set() never sees a partly filled list.
                                   messageServerAParts = parts;
                                   continue;
                               }

                               if( ans.startsWith( "AlarmStatusForComponent" ) ) {
                                   WCDSProperties prp = new WCDSProperties();
                                   prp.setPropertiesFromString( ans );
                                   // The local receive time overwrites any TimeStamp value parsed
                                   // from the message itself.
                                   prp.put( TIMESTAMP_KEY, new Long( System.currentTimeMillis() ) );

                                   String componentID = prp.getProperty( "AlarmStatusForComponent", notFoundStr );

                                   // notifyAll comes before put, but waiters cannot resume until
                                   // this block releases the lock, so they always see the new
                                   // entry. Waiters must hold the statusProp lock.
                                   synchronized ( statusProp ) {
                                       statusProp.notifyAll();
                                       statusProp.put( componentID, prp );    // Store this component info in our properties
                                   }
                                   continue;
                               }

                               if( ans.startsWith( "AlarmListForComponent" ) ) {
                                   // If this reply arrives before alarmStatusDialog exists, the
                                   // NullPointerException is reported through the broadcast catch
                                   // below.
                                   alarmStatusDialog.setAlarmList( ans );
                                   continue;
                               }


                               if( ans.startsWith( "DetailedStatusOfAlarm" ) ) {
                                   alarmStatusDialog.setAlarmDetails( ans );
                                   continue;
                               }

                               broadcastTextToAllCompStatusFrames( "Unrecognized respone from server: " + ans );
                           }


                        } catch (InterruptedIOException iioe) {
                        }
                        catch (Exception e) { broadcastTextToAllCompStatusFrames( "Exception: " + e );}
                   }

                } catch (Exception e3) {
                    // The socket is closed so the next pass can bind the same port again.
                    try {
                        serverSock.close();
                    } catch (Exception e4) { }
                }
                // A 15 s pause, so a port that keeps failing is not retried in a tight loop.
                if( keepListening )
                    Util.waitMillis( 15 * 1000 );               // Only here if the socket was closed, give
                                                                //    things a chance to recover and loop!
           }
            // Runs only after keepListening turns false. Either socket may be null or already
            // closed.
            try {
                listeningClientSock.close();
            } catch (Exception e5) { }
            try {
                serverSock.close();
            } catch (Exception e5) { }

        }

    }   // end of class WatchForServer



    /**
    Display information about a particular component.
     */
    protected static class InfoDialog extends JDialog {

        private Button
                okButton         = new Button();
        private JLabel  infoLabel = new JLabel() ;
        private GridBagConstraints gbc = new GridBagConstraints();                     // A layout tool for Swing

        /**
         * Private, so only the enclosing class creates it. The parent frame sets where the dialog
         * is centred.
         */
        private InfoDialog( Frame parentFrame ) {
            super( parentFrame );
            setVisible(false);
            getContentPane().setLayout(new GridBagLayout());
            setBackground(backgroundColor);
            setSize( 600, 100 );

            okButton.setLabel("OK");
            okButton.setActionCommand("OK");
            gbc.anchor     = GridBagConstraints.CENTER;
            gbc.gridx      = 0;
            gbc.gridy      = 0;
            // The label takes row 0 and the OK button row 2. Both span three columns, so they
            // centre together.
            gbc.gridwidth  = 3;
            gbc.gridheight = 1;
            gbc.weightx    = 0.5;
            gbc.weighty    = 0.2;
            gbc.insets      = new Insets(5, 5, 5, 5);
            gbc.fill       = GridBagConstraints.BOTH;
            ((GridBagLayout)getContentPane().getLayout()).setConstraints( infoLabel, gbc );
            getContentPane().add( infoLabel );
            gbc.anchor     = GridBagConstraints.CENTER;
            gbc.gridx      = 0;
            gbc.gridy      = 2;
            gbc.gridwidth  = 3;
            gbc.gridheight = 1;
            gbc.weightx     = 0.0;
            gbc.weighty     = 0.0;
            gbc.fill       = GridBagConstraints.NONE;
            ((GridBagLayout)getContentPane().getLayout()).setConstraints( okButton, gbc );
            getContentPane().add( okButton );

            SymWindow aSymWindow = new SymWindow(this);
            addWindowListener(aSymWindow);
            SymAction lSymAction = new SymAction();
            SymKey    lSymKey    = new SymKey();
            okButton.addActionListener(lSymAction);
            okButton.addKeyListener(lSymKey);
        }

        /**
         * Modal and shown at once, so the calling thread blocks until the user dismisses it. In
         * set(), each fatal message waits for OK before exitApplication runs.
         */
        public void displayInfo( String appName, String text ) {
            setTitle( "Information regarding " + appName + " . . ." );
            setModal( true );
            infoLabel.setText( text );
            setVisible( true );
        }

        public void setVisible( boolean b ) {
            if( b ) {
                Rectangle r = getParent().getBounds();
                Dimension d = getSize();
                // Centred over the parent. For example, a parent at (100, 100) sized 840x450 with
                // a 600x100 dialog gives (100+120, 100+175) = (220, 275).
                setLocation( r.x + ( r.width  - d.width )  / 2,
                             r.y + ( r.height - d.height ) / 2);
            }
            super.setVisible( b );
        }

        /**
         * This hides the dialog instead of disposing it, so the one shared instance can be shown
         * again.
         */
        private static class SymWindow extends WindowAdapter {

            private final InfoDialog dialog;

            private SymWindow( InfoDialog dialog ) {
                this.dialog = dialog;
            }

            @Override
            public void windowClosing(WindowEvent event ) {
                Object  object = event.getSource();
                if (object == dialog) {
                    try {
                        dialog.setVisible(false);
                    }
                    catch( Exception e ) {}
                }
            }
        }

        private class SymAction
                implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent event )
            {
                Object object = event.getSource();
                if (object == okButton) {
                    setVisible( false );
                }
            }
        }

        private class SymKey
                implements KeyListener {
            @Override
            public void keyTyped(KeyEvent event ) {
                Object object = event.getSource();
                // Enter typed while the OK button has focus closes the dialog like a click.
                if ((object == okButton) && (event.getKeyChar() == '\n')) {
                    setVisible( false );
                }
            }
            @Override
            public void keyPressed(KeyEvent event ) {}

            @Override
            public void keyReleased(KeyEvent event ) {}
        }

    }  //  end of class InfoDialog



}  //  end of class ComponentStatusFrame
