/*
 * Drives one monitoring window from subscription to display. set builds the shared toolbar,
 * heartbeat readouts and server dialog, and connectToServer opens a listening socket once and
 * sends an AddListener request naming it. ListenForServer accepts each server connection on its
 * own thread. processServerText splits the text into messages and runs them on the Swing event
 * thread through processMessage, which parses each header and body into properties and sends
 * Status, State and interval messages to the child class's abstract hooks. messagesPending is
 * shared between those two so that a batch redraws once, and exitApplication ends the subscription
 * and stops both threads.
 */
package wcds.message.statusClient;

import hec.message.MessageClient;
import hec.message.MessageConst;
import hec.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import wcds.util.WCDSProperties;

/**
Base class of the windows that follow the messages of one message source (for example
DCWriterStatus):  it subscribes to the source at the message server (AddListener), reads the
server's answers on a port of its own and hands each message to the hooks of the child class.
 */
public abstract class StatusClient extends JFrame implements MessageConst {

    /**
     * Static, so it is shared by every window in the process; changing it before the first
     * connectToServer moves the range of ports that is tried.
     */
    public  static int basePort = 12000;                        // Listeners take the first free port
                                                                //    of basePort+1 .. basePort+59

    public  boolean  killVirtualMachineOnExit = false;

    //  Layout and visual attributes shared with the child classes:

    protected GridBagConstraints gbc    = new GridBagConstraints();
    protected Insets   noInsets         = new Insets( 0, 0, 0, 0 ),
                       inset5Around     = new Insets( 5, 5, 5, 5 ),
                       inset10top       = new Insets( 10, 0, 0, 0 );
    protected Color    backgroundColor  = StatusClientVisualAttributes.backgroundColor,
                       labelColor       = StatusClientVisualAttributes.labelColor,
                       readoutColor     = StatusClientVisualAttributes.readoutColor;
    protected Font     labelFont        = StatusClientVisualAttributes.labelFont,
                       readoutFont      = StatusClientVisualAttributes.readoutFont;
    protected CompoundBorder bevelBorderLowered = StatusClientVisualAttributes.bevelBorderLowered;
    protected EtchedBorder   etchedBorder       = StatusClientVisualAttributes.etchedBorder;

    protected JPanel   toolBarPanel       = new JPanel(),
                       heartbeatInfoPanel = new JPanel();
    protected JButton  serverButton       = new JButton( "Server . . ." ),
                       plotTimeZoneButton = new JButton( "UTC / Local" );
    protected JLabel   lastUpdateTime     = new JLabel(),
                       durationOfReportingCycle    = new JLabel(),
                       secondsUntilNextReportCycle = new JLabel();
    protected JTextArea otherMessages     = new JTextArea();
    protected JDialog  serverParameterDialog = null;
    private   JTextField serverField = new JTextField( 20 ),
                       sourceField   = new JTextField( 30 ),
                       hoursField    = new JTextField( 4 );

    //  What this window follows:

    protected String   messageServerURL = null,
                       messageSource    = null,
                       componentName    = null;                 // Set by the child class; names the log file
    protected int      replayHours      = 0;
    /**
     * Each message is echoed in full to the log only when this is above 5, so the default of 3
     * leaves that off.
     */
    protected int      outputLevel      = 3;

    //  The message at hand and what the child classes keep of earlier ones:

    protected Vector     statusData         = new Vector();
    protected long       lastStatusTime     = 0;
    /**
     * Minutes between status reports, taken from StatusIntervalMinutes messages; a body that does
     * not parse keeps the previous value.
     */
    protected int        updateCycleMinutes = 0;
    /**
     * Time of the message at hand; it falls back to the moment of processing when the message's
     * UTCTime does not parse.
     */
    protected Date       messageDateUTC     = new Date();
    protected Properties messageInfoProp    = new Properties(),   // header of the message
                         messageBodyProp    = new Properties();   // key=value pairs of its body
    protected CountDownUpdater countDownUpdater = new CountDownUpdater();

    /**
     * Changed only by child code, since the default togglePlotTimeZone does nothing.
     */
    protected boolean  plotInLocalTime  = false;
    protected TimeZone localTimeZone    = null;                     // Learned from the messages' LocalTime
    /**
     * Starts in UTC, and nothing in this class changes its zone.
     */
    protected Calendar localCalendar    = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );

    /**
     * Replaced on each connectToServer; removeListener runs first and still uses the old client,
     * so RemoveListener goes to the server that holds the previous subscription.
     */
    private MessageClient   messageClient   = null;
    /**
     * Created at most once per window, so later reconnects reuse the same port and the same myURL.
     */
    private ListenForServer listenForServer = null;
    private String          myURL           = null,
                            listeningTo     = null;                 // The source the server sends us
    private PrintWriter     logFile         = null;
    /**
     * Set and used only on the event thread inside one batch of processServerText, and read by
     * child code through noMessagesPending.
     */
    private int             messagesPending = 0;            // Status messages after this one in the batch


    /**
    Build the parts shared by every status client window.  This does not connect:  the child
    class lays itself out after this and then calls connectToServer().
     */
    public void set( String serverURL, String source, int hours, boolean useLogFile ) {
        messageServerURL = serverURL;
        messageSource    = source;
        replayHours      = hours;
        // componentName must already be set here, because it names the file; the file is opened
        // for appending, so lines from earlier runs are kept.
        if( useLogFile ) {
            try {
                logFile = new PrintWriter( new FileWriter( componentName + "Status.log", true ) );
            } catch (Exception e) {
                // logFile is still null at this point, so this line goes only to stdout.
                writeLogLine( "Unable to open log file " + componentName + "Status.log: " + e );
            }
        }
        // Closing the window does nothing by itself; exitApplication does the teardown.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        getContentPane().setBackground( backgroundColor );
        getContentPane().setLayout( new GridBagLayout() );

        toolBarPanel.setBackground( backgroundColor );
        toolBarPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 2 ) );
        serverButton.setToolTipText( "Choose the message server and the message source" );
        plotTimeZoneButton.setToolTipText( "Plot data in local time of messages" );
        toolBarPanel.add( serverButton );
        toolBarPanel.add( plotTimeZoneButton );

        heartbeatInfoPanel.setBackground( backgroundColor );
        heartbeatInfoPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 10, 2 ) );
        heartbeatInfoPanel.add( StatusClientVisualAttributes.createLabelValuePair(
                new JLabel( "Last status:" ), lastUpdateTime, null ) );
        heartbeatInfoPanel.add( StatusClientVisualAttributes.createLabelValuePair(
                new JLabel( "Reporting cycle:" ), durationOfReportingCycle, null ) );
        heartbeatInfoPanel.add( StatusClientVisualAttributes.createLabelValuePair(
                new JLabel( "Seconds to next:" ), secondsUntilNextReportCycle, new Dimension( 60, 20 ) ) );

        //  The dialog that asks for the server and the source:
        serverParameterDialog = new JDialog( this, "Message server parameters" );
        // Four rows of label and field pairs, with the last row holding the two buttons.
        JPanel p = new JPanel( new GridLayout( 4, 2, 5, 5 ) );
        p.add( new JLabel( "Message server (//ip:port):" ) );
        p.add( serverField );
        p.add( new JLabel( "Message source:" ) );
        p.add( sourceField );
        p.add( new JLabel( "Hours to replay:" ) );
        p.add( hoursField );
        final JButton connectButton = new JButton( "Connect" ),
                      cancelButton  = new JButton( "Cancel" );
        p.add( connectButton );
        p.add( cancelButton );
        serverParameterDialog.getContentPane().add( p );
        serverParameterDialog.pack();
        // Shows the values given to set until the user edits them.
        fillParameterFields();

        // One listener serves all four buttons and tells them apart by the event's source;
        // anything not matched earlier is the Cancel button, which only hides the dialog.
        ActionListener lSymAction = new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                Object object = event.getSource();
                if( object == plotTimeZoneButton )
                    togglePlotTimeZone();
                else if( object == serverButton ) {
                    fillParameterFields();
                    serverParameterDialog.setVisible( true );
                }
                else if( object == connectButton ) {
                    messageServerURL = serverField.getText().trim();
                    messageSource    = sourceField.getText().trim();
                    // Text that is not a number gives 0 hours of replay.
                    replayHours      = Util.parseInt( hoursField.getText(), 0 );
                    serverParameterDialog.setVisible( false );
                    connectToServer();
                }
                else
                    serverParameterDialog.setVisible( false );
            }
        };
        plotTimeZoneButton.addActionListener( lSymAction );
        serverButton.addActionListener( lSymAction );
        connectButton.addActionListener( lSymAction );
        cancelButton.addActionListener( lSymAction );

        // A daemon thread, so the countdown alone does not keep the program alive.
        countDownUpdater.setDaemon( true );
        countDownUpdater.start();
    }


    private void fillParameterFields() {
        // Null values show as empty fields rather than as the text null.
        serverField.setText( messageServerURL == null ? "" : messageServerURL );
        sourceField.setText( messageSource    == null ? "" : messageSource );
        hoursField.setText( Integer.toString( replayHours ) );
    }


    /**
    Open the listener port (once), and ask the message server to send this window the messages
    of messageSource, starting with a replay of replayHours hours.
     */
    public void connectToServer() {
        // The child class clears its readouts before the new subscription, so replayed messages
        // start on an empty display.
        clearDisplay();
        removeListener();                                        // A new choice replaces the old subscription

        if( listenForServer == null ) {
            // Ports are tried one after another; a port that is taken throws, and the loop goes on
            // to the next one.
            ServerSocket serverSock = null;
            for( int port = basePort + 1; serverSock == null && port < basePort + 60; port++ )
                try {
                    serverSock = new ServerSocket( port );
                } catch (Exception e) { }
            // If every port from basePort+1 to basePort+59 was taken, serverSock is null, the call
            // throws inside this try, and the method logs the failure and returns without
            // subscribing.
            try {
                myURL = InetAddress.getLocalHost().getHostAddress() + ":" + serverSock.getLocalPort();
            } catch (Exception e) {
                writeLogLine( "Unable to open a port to listen to the message server: " + e, true );
                return;
            }
            listenForServer = new ListenForServer( serverSock );
            listenForServer.start();
        }

        messageClient = new MessageClient();
        // The sender name joins componentName, Status@ and myURL; for example, componentName
        // DCWriter and port 12001 give DCWriterStatus@ followed by the host address and :12001.
        String errStr = messageClient.set( componentName + "Status@" + myURL, messageServerURL );
        if( errStr == null )
            errStr = messageClient.sendMessage( "AddListener", "ListenerURL=//" + myURL + ";" +
                    "ListenTo=" + messageSource + ";" + "ReplayHours=" + replayHours + ";" );
        if( errStr != null ) {
            writeLogLine( "Unable to connect to message server " + messageServerURL + ": " + errStr, true );
            return;
        }
        // Recorded only after success, so removeListener sends RemoveListener only for a
        // subscription that was requested without error.
        listeningTo = messageSource;
        setSourceAndServerNames();
    }


    private void removeListener() {
        // Nothing is sent while no subscription is recorded, which lets this run before the first
        // connect, when messageClient is still null.
        if( listeningTo != null )
            messageClient.sendMessage( "RemoveListener", "ListenerURL=//" + myURL + ";" +
                    "ListenTo=" + listeningTo + ";" );
        listeningTo = null;
    }


    /**
    Close this window:  the server stops sending to it, and the program ends if this window is
    the program.
     */
    public void exitApplication() {
        // The subscription is removed first, then the socket is closed so that a blocked accept
        // ends, then the countdown loop is told to stop; it ends after its current one-second
        // wait.
        removeListener();
        if( listenForServer != null )
            listenForServer.stopListening();
        countDownUpdater.keepCounting = false;
        setVisible( false );
        dispose();
        // The log stays open until here, so writeLogLine can write to it for the whole life of the
        // window.
        if( logFile != null )
            logFile.close();
        // The process ends only when this flag is set; otherwise the rest of the program keeps
        // running.
        if( killVirtualMachineOnExit )
            System.exit( 0 );
    }


    /**
    Split what the server sent on one connection into its messages (a replay sends several in
    one batch) and hand them, in order, to processMessage on the event thread.
     */
    private void processServerText( String text ) {
        final Vector messages = new Vector();
        int start = 0;
        while( start < text.length() ) {
            // Each message is a header of key=value pairs, then the text ;Message=, then a body
            // whose length the header's MessageLength gives; the 9 added below is the length of
            // ;Message=.
            int m   = text.indexOf( ";Message=", start );
            int len = m < 0 ? -1 : Util.parseInt( Util.getKeyWordValue( text.substring( start, m ), "MessageLength" ), -1 );
            // For UTCTime=X;MessageLength=3;Message=abc the separator starts at 25, so end = 25 +
            // 9 + 3 = 37, which is the text's length, and the next message would start there.
            int end = m + 9 + len;
            // A piece that does not start with UTCTime=, has no usable length, or whose length
            // runs past the text takes the whole rest of the text as one element.
            if( !text.startsWith( "UTCTime=", start ) || len < 0 || end > text.length() )
                end = text.length();                             // Not a message, e.g. "Replay Finished"
            messages.addElement( text.substring( start, end ) );
            start = end;
        }
        try {
            // invokeAndWait blocks the listener thread until the batch is done, so batches are
            // handled one after another and two batches never share messagesPending.
            SwingUtilities.invokeAndWait( new Runnable() {
                public void run() {
                    int i;
                    // Counting first and decrementing before each Status message leaves
                    // messagesPending equal to the Status messages still to come: a batch of three
                    // gives 2, 1, then 0, so only the last one repaints.
                    messagesPending = 0;
                    for( i = 0; i < messages.size(); i++ )
                        if( isStatus( (String)messages.elementAt( i ) ) )
                            messagesPending++;
                    for( i = 0; i < messages.size(); i++ ) {
                        if( isStatus( (String)messages.elementAt( i ) ) )
                            messagesPending--;
                        processMessage( (String)messages.elementAt( i ) );
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown by a hook stops the rest of the batch; it is logged, and
            // listening goes on.
            writeLogLine( "Unable to process message(s) from server: " + e );
        }
    }


    private static boolean isStatus( String message ) {
        int m = message.indexOf( ";Message=" );
        // m must be above 0, so a message with no header is never counted as Status; the type is
        // matched ignoring case.
        return( m > 0 && "Status".equalsIgnoreCase( Util.getKeyWordValue( message.substring( 0, m ), "MessageType" ) ) );
    }


    private void processMessage( String message ) {
        int m = message.indexOf( ";Message=" );
        // Pieces that are not messages are logged and shown unless they are only whitespace.
        if( !message.startsWith( "UTCTime=" ) || m < 0 ) {
            if( message.trim().length() > 0 )
                writeLogLine( message, true );                   // Replay Finished, or the server's error
            return;
        }
        // The body starts right after the 9 characters of ;Message=.
        String body = message.substring( m + 9 );
        // Both property sets are replaced rather than merged, so the hooks see only the current
        // message's keys.
        messageInfoProp = new WCDSProperties().setPropertiesFromString( message.substring( 0, m ) );
        messageBodyProp = new WCDSProperties().setPropertiesFromString( body );
        if( outputLevel > 5 )
            writeLogLine( "Message: " + message );
        try {
            // A missing or unparsable UTCTime falls back to the current time, so messageDateUTC is
            // set for every message.
            messageDateUTC = Util.getSdfMsgTimeSecUTCObj().parse( messageInfoProp.getProperty( "UTCTime", "" ) );
        } catch (Exception e) {
            messageDateUTC = new Date();
        }
        // A missing or unreadable LocalTime leaves localTimeZone as it was learned from an earlier
        // message.
        try {
            SimpleDateFormat sdf = Util.getSdfMsgTimeSecObj();
            sdf.parse( messageInfoProp.getProperty( "LocalTime", "" ) );
            localTimeZone = sdf.getTimeZone();                   // Parsing takes on the zone of the text
        } catch (Exception e) { }

        // Types are matched ignoring case; any other type is added to the Other Messages area with
        // its local time.
        String type = messageInfoProp.getProperty( "MessageType", "" );
        if( type.equalsIgnoreCase( "Status" ) ) {
            processStatusMessage( body );
            if( noMessagesPending() )                            // Draw once for a batch
                repaintStatusInfo();
        }
        else if( type.equalsIgnoreCase( "State" ) )
            processStateMessage( body );
        else if( type.equalsIgnoreCase( "StatusIntervalMinutes" ) ) {
            updateCycleMinutes = Util.parseInt( messageBodyProp.getProperty( "StatusIntervalMinutes" ), updateCycleMinutes );
            durationOfReportingCycle.setText( updateCycleMinutes + " minutes" );
        }
        else {
            otherMessages.append( "\n" + messageInfoProp.getProperty( "LocalTime", "" ) + " " + type + " ==> " + body );
            // Moving the caret to the end keeps the newest line in view.
            otherMessages.setCaretPosition( otherMessages.getDocument().getLength() );
        }
    }


    /**
    True when no later Status message has come with the one at hand.
     */
    protected boolean noMessagesPending() {
        // Reads the count that processServerText keeps; outside a batch it has returned to 0, so
        // this is true.
        return( messagesPending <= 0 );
    }


    public void writeLogLine( String output ) {
        writeLogLine( output, false );
    }


    /**
    Write a line to stdout and the log file; with addToUserDisplay also to "Other Messages".
     */
    public void writeLogLine( String output, boolean addToUserDisplay ) {
        // Each line is stamped with Util.msgTimeSec() for stdout and the file, while the user
        // display gets the text without the stamp.
        String line = Util.msgTimeSec() + "  " + output;
        System.out.println( line );
        if( logFile != null ) {
            logFile.println( line );
            // Flushed after every line, so the file is current even if the process stops without
            // exitApplication.
            logFile.flush();
        }
        if( addToUserDisplay ) {
            otherMessages.append( "\n" + output );
            displayUserText( output );
        }
    }


    protected void runInfoDialog( String text ) {
        JOptionPane.showMessageDialog( this, text, getTitle(), JOptionPane.INFORMATION_MESSAGE );
    }


    /**
    A small button that shows a text area in a window of its own.
     */
    protected JButton textAreaBlowUpWindow( int height, final String title, final JTextArea textArea ) {
        // height sets both sides of the square button, and with no margins the + fills it.
        JButton b = new JButton( "+" );
        b.setMargin( noInsets );
        b.setPreferredSize( new Dimension( height, height ) );
        b.setToolTipText( "Show " + title + " in a larger window" );
        b.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                // The big area shares the small one's Document, so text appended later shows in
                // both; it is read-only, so the shared text cannot be edited from it.
                JTextArea big = new JTextArea( textArea.getDocument() );
                big.setEditable( false );
                big.setFont( textArea.getFont() );
                JFrame f = new JFrame( getTitle() + " " + title );
                f.getContentPane().add( new JScrollPane( big ) );
                f.setSize( 700, 500 );
                f.setVisible( true );
            }
        });
        return( b );
    }


    //  Hooks of the child classes:

    protected abstract void clearDisplay();

    protected abstract void setSourceAndServerNames();

    protected abstract void repaintStatusInfo();

    protected abstract void processStatusMessage( String messageBody );

    protected abstract void processStateMessage( String messageBody );

    /**
     * Empty by default; child classes may override it to show the text somewhere else as well.
     */
    protected void displayUserText( String text ) {
    }

    protected void togglePlotTimeZone() {
    }


    /**
    Counts down the seconds until the next status report is due.
     */
    protected class CountDownUpdater extends Thread {
        private int seconds = 0;
        private boolean keepCounting = true;

        /**
         * Zero or less blanks the readout instead of showing 0.
         */
        public synchronized void setSeconds( int seconds ) {
            this.seconds = seconds;
            secondsUntilNextReportCycle.setText( seconds > 0 ? Integer.toString( seconds ) : "" );
        }

        public void run() {
            // exitApplication sets keepCounting to false; the loop sees this only after its
            // current wait, so one more tick may still be posted.
            while( keepCounting ) {
                Util.waitMillis( 1000 );
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        // The decrement runs on the event thread and stops at 0 until a new
                        // setSeconds call.
                        if( seconds > 0 )
                            setSeconds( seconds - 1 );
                    }
                });
            }
        }
    }


    /**
    Reads what the message server sends to this window's port:  one connection a send, read to
    its end.
     */
    private class ListenForServer extends Thread {
        private ServerSocket serverSock;
        private boolean keepListening = true;

        private ListenForServer( ServerSocket serverSock ) {
            this.serverSock = serverSock;
            // A daemon thread, so one blocked in accept does not keep the program alive.
            setDaemon( true );
        }

        private void stopListening() {
            keepListening = false;
            try {
                // Closing the socket makes a blocked accept throw, and the loop then ends because
                // keepListening is already false.
                serverSock.close();
            } catch (Exception e) { }
        }

        public void run() {
            while( keepListening ) {
                try {
                    Socket sock = serverSock.accept();
                    // Reads until the server closes its side, so one connection carries one
                    // complete send; the bytes are decoded with the platform's default charset.
                    String ans = new String( sock.getInputStream().readAllBytes() );
                    sock.close();
                    // An empty connection is ignored.
                    if( ans.length() > 0 )
                        processServerText( ans );
                } catch (Exception e) {
                    // Errors after stopListening come from the closed socket and are not logged;
                    // any other error is logged, and the loop goes back to accepting.
                    if( keepListening )
                        writeLogLine( "Exception while listening to server: " + e );
                }
            }
        }
    }
}
