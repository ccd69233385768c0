/*
 * A Swing window showing the alarms the message server runs for one component. setMessageSource
 * resets the window and asks for the alarm list, choosing an entry asks for its details, and the
 * three buttons send a change and then ask again for both. Answers come in through setAlarmList
 * and setAlarmDetails, which parse the text on the caller's thread and post the widget updates
 * with invokeLater. alarmID holds the chosen alarm and is shared by the selection listener, the
 * change buttons and the reselection after each list refresh.
 */
package wcds.message.statusClient;

import hec.message.MessageClient;
import hec.message.MessageConst;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import wcds.util.WCDSProperties;

/**
The alarms of one component as the message server holds them:  their list, the details of the
chosen one, and buttons to acknowledge, deactivate or reset it.  The server's answers come to
the ComponentStatusFrame's listener, which hands them to setAlarmList and setAlarmDetails.
 */
public class AlarmStatus extends JFrame implements MessageConst {

    private MessageClient messageClient    = null;
    private String        componentName    = null,
                          alarmID          = null;               // The chosen alarm

    private JList      alarmList           = new JList();
    private JTextArea  alarmDetails        = new JTextArea( 10, 50 );
    /**
     * Defaults to the login name of the JVM user and is sent as UserName with each change.
     */
    private JTextField userName            = new JTextField( System.getProperty( "user.name" ), 12 );
    /**
     * Shows the error text from a failed send, or the result of the last list or change.
     */
    private JLabel     statusLine          = new JLabel( " " );
    private JButton    acknowledgeButton   = new JButton( "Acknowledge" ),
                       deactivateButton    = new JButton( "Deactivate" ),
                       resetButton         = new JButton( "Reset" );


    /**
     * Builds and wires the window but does not show it; setMessageSource makes it visible.
     */
    public AlarmStatus( MessageClient messageClient ) {
        this.messageClient = messageClient;
        setSize( 650, 450 );
        alarmDetails.setEditable( false );

        JPanel listPanel = new JPanel( new BorderLayout() );
        listPanel.add( new JLabel( "Alarms running:" ), BorderLayout.NORTH );
        JScrollPane listScrollPane = new JScrollPane( alarmList );
        listScrollPane.setPreferredSize( new Dimension( 600, 90 ) );
        listPanel.add( listScrollPane, BorderLayout.CENTER );

        JPanel detailsPanel = new JPanel( new BorderLayout() );
        detailsPanel.add( new JLabel( "Details of the chosen alarm:" ), BorderLayout.NORTH );
        detailsPanel.add( new JScrollPane( alarmDetails ), BorderLayout.CENTER );

        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
        buttonPanel.add( new JLabel( "User:" ) );
        buttonPanel.add( userName );
        buttonPanel.add( acknowledgeButton );
        buttonPanel.add( deactivateButton );
        buttonPanel.add( resetButton );
        JPanel bottomPanel = new JPanel( new GridLayout( 2, 1 ) );
        bottomPanel.add( buttonPanel );
        bottomPanel.add( statusLine );

        getContentPane().setLayout( new BorderLayout( 5, 5 ) );
        getContentPane().add( listPanel, BorderLayout.NORTH );
        getContentPane().add( detailsPanel, BorderLayout.CENTER );
        getContentPane().add( bottomPanel, BorderLayout.SOUTH );

        alarmList.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent event ) {
                String s = (String)alarmList.getSelectedValue();
                // Skips events while a selection is still changing, and skips a cleared selection,
                // which gives null.
                if( event.getValueIsAdjusting() || s == null )
                    return;
                // Takes the text before the first space, so "42 HighStage" gives "42".
                String id = new StringTokenizer( s, " " ).nextToken();   // An entry is "alarmID messageType"
                // Details are asked for only when the id changes. When setAlarmList reselects the
                // same alarm after a refresh, this fires again but sends nothing, so no request
                // loop builds up.
                if( !id.equals( alarmID ) ) {
                    alarmID = id;
                    requestDetails();
                }
            }
        });
        ActionListener lSymAction = new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                Object object = event.getSource();
                if( object == acknowledgeButton )
                    changeAlarm( "AcknowledgeAlarm" );
                else if( object == deactivateButton )
                    changeAlarm( "DeactivateAlarm" );
                else if( object == resetButton )
                    changeAlarm( "ResetAlarm" );
            }
        };
        acknowledgeButton.addActionListener( lSymAction );
        deactivateButton.addActionListener( lSymAction );
        resetButton.addActionListener( lSymAction );
    }


    /**
    Show the alarms of a component:  ask the server for their list.
    @param id The message source (component) ID.
     */
    public void setMessageSource( String id ) {
        componentName = id;
        // Cleared so a change button cannot act on an alarm of the previous component.
        alarmID = null;
        setTitle( "Alarms of " + id );
        alarmList.setListData( new Vector() );
        alarmDetails.setText( "" );
        setVisible( true );
        // ListenerURL tells the server where to send its answer.
        send( "ListAlarmsForComponent", "ListenerURL=" + ComponentStatusFrame.myURL + ";" +
                "ComponentName=" + id + ";" );
    }


    /**
    The server's answer to ListAlarmsForComponent:
    AlarmListForComponent=id;componentRecognized=true;AlarmIDsCurrentlyRunning=/id type/.../;
     */
    public void setAlarmList( String answer ) {
        final WCDSProperties prop = new WCDSProperties();
        prop.setPropertiesFromString( answer );
        final Vector alarms = new Vector();
        // Entries lie between '/' characters, so "/12 A/15 B/" gives "12 A" and "15 B". A missing
        // key gives an empty list.
        StringTokenizer st = new StringTokenizer( prop.getProperty( "AlarmIDsCurrentlyRunning", "" ), "/" );
        while( st.hasMoreTokens() )
            alarms.addElement( st.nextToken() );
        // The widgets are changed on the Swing event thread, since the answer may come in on
        // another thread.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                alarmList.setListData( alarms );
                for( int i = 0; i < alarms.size(); i++ )
                    if( ((String)alarms.elementAt( i )).startsWith( alarmID + " " ) )
                        alarmList.setSelectedIndex( i );
                // A missing componentRecognized counts as false.
                if( prop.getProperty( "componentRecognized", "false" ).equals( "false" ) )
                    statusLine.setText( componentName + " is not on this server" );
                else
                    statusLine.setText( alarms.size() + " alarm(s) running for " + componentName );
            }
        });
    }


    /**
    The server's answer to GetDetailsForAlarm:
    DetailedStatusOfAlarm=id;alarmID=id; source=..; ... ;BodyOfLastMessage=body
     */
    public void setAlarmDetails( String answer ) {
        // The message body may hold ';' characters, so it is cut off before the summary is split
        // into lines.
        int b = answer.indexOf( ";BodyOfLastMessage=" );
        String summary = b < 0 ? answer : answer.substring( 0, b );
        final StringBuffer text = new StringBuffer();
        StringTokenizer st = new StringTokenizer( summary, ";" );
        while( st.hasMoreTokens() )
            text.append( st.nextToken().trim() ).append( "\n" );
        if( b >= 0 )
            text.append( answer.substring( b + 1 ) );
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                alarmDetails.setText( text.toString() );
            }
        });
    }


    private void requestDetails() {
        send( "GetDetailsForAlarm", "ListenerURL=" + ComponentStatusFrame.myURL + ";" + "AlarmID=" + alarmID + ";" );
    }


    /**
    Ask the server to acknowledge, deactivate or reset the chosen alarm, then show what it holds now.
     */
    private void changeAlarm( String changeOp ) {
        if( alarmID == null ) {
            statusLine.setText( "Choose an alarm first" );
            return;
        }
        // Details and the list are asked for again only when the change was sent, so the window
        // shows what the server holds after the change.
        if( send( changeOp, "AlarmID=" + alarmID + ";" + "UserName=" + userName.getText().trim() + ";" ) ) {
            statusLine.setText( changeOp + " sent for alarm " + alarmID );
            requestDetails();
            send( "ListAlarmsForComponent", "ListenerURL=" + ComponentStatusFrame.myURL + ";" +
                    "ComponentName=" + componentName + ";" );
        }
    }


    private boolean send( String type, String body ) {
        // A null result means the message was sent; any other value is the error text shown on the
        // status line.
        String errStr = messageClient.sendMessage( type, body );
        if( errStr != null )
            statusLine.setText( errStr );
        return( errStr == null );
    }
}
