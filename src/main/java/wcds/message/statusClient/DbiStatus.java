/*
 * A StatusClient window for a database interface handler. The constructor stacks the toolbar,
 * heartbeat panel, readout panel and message panel in the base class's GridBag content pane, shows
 * the window and then connects. A Status message replaces latestStatus and restarts the countdown,
 * a State message is added to the text area, and repaintStatusInfo rebuilds one readout for each
 * key of latestStatus.
 */
package wcds.message.statusClient;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
A window showing the status of a database interface handler (a DBIHANDLER@... message source):
the values of its latest Status message, and its State and other messages.
 */
public class DbiStatus extends StatusClient {

    private JPanel     readoutPanel = new JPanel();
    /**
     * Replaced by each Status message, not merged, so keys missing from the newest message drop
     * out of the readouts.
     */
    private Properties latestStatus = new Properties();


    public DbiStatus( String serverURL, String messageSource, int hours, boolean useLogFile ) {
        setSize( 700, 500 );
        setTitle( "Dbi Status" );
        componentName = "Dbi";

        set( serverURL, messageSource, hours, useLogFile );
        plotTimeZoneButton.setVisible( false );                  // Nothing is plotted here

        readoutPanel.setBackground( backgroundColor );
        // Zero rows with two columns lets any number of readouts flow two to a row.
        readoutPanel.setLayout( new GridLayout( 0, 2 ) );
        readoutPanel.setBorder( new TitledBorder( etchedBorder, "Latest Status" ) );
        otherMessages.setEditable( false );
        otherMessages.setForeground( readoutColor );
        JPanel messagePanel = new JPanel();
        messagePanel.setBackground( backgroundColor );
        messagePanel.setLayout( new GridBagLayout() );
        messagePanel.setBorder( new TitledBorder( etchedBorder, "State and Other Messages" ) );
        JScrollPane otherMessageScrollPane = new JScrollPane( otherMessages );

        // The scroll pane takes column 0 and stretches both ways, so the messages fill the panel.
        gbc.anchor  = GridBagConstraints.NORTHWEST;
        gbc.gridx   = 0;
        gbc.gridy   = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets  = noInsets;
        gbc.fill    = GridBagConstraints.BOTH;
        ((GridBagLayout)messagePanel.getLayout()).setConstraints( otherMessageScrollPane, gbc );
        messagePanel.add( otherMessageScrollPane );
        gbc.gridx   = 1;
        gbc.weightx = 0.0;
        // Column 1 keeps its natural size. It holds the component textAreaBlowUpWindow builds for
        // otherMessages, sized by the label's preferred height.
        gbc.fill    = GridBagConstraints.NONE;
        JLabel l = new JLabel( "Other Messages:" );
        messagePanel.add( textAreaBlowUpWindow( l.getPreferredSize().height, l.getText(), otherMessages ), gbc );

        JPanel[] rows = { toolBarPanel, heartbeatInfoPanel, readoutPanel, messagePanel };
        for( int r = 0; r < rows.length; r++ ) {
            gbc.gridx   = 0;
            gbc.gridy   = r;
            gbc.weightx = 1.0;
            // The toolbar and heartbeat rows do not grow. The readout and message rows split any
            // extra height equally.
            gbc.weighty = r < 2 ? 0.0 : 0.5;
            gbc.insets  = inset5Around;
            gbc.fill    = r == 0 ? GridBagConstraints.NONE : GridBagConstraints.BOTH;
            ((GridBagLayout)getContentPane().getLayout()).setConstraints( rows[r], gbc );
            getContentPane().add( rows[r] );
        }

        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent event ) {
                exitApplication();
            }
        });
        setVisible( true );
        // Connects only after the window is laid out and visible.
        connectToServer();
    }


    protected void clearDisplay() {
        lastUpdateTime.setText( "" );
        durationOfReportingCycle.setText( "" );
        countDownUpdater.setSeconds( 0 );
        otherMessages.setText( "" );
        // An empty Properties makes the following repaint remove every readout.
        latestStatus = new Properties();
        repaintStatusInfo();
    }


    protected void setSourceAndServerNames() {
        setTitle( messageSource );
    }


    protected void processStatusMessage( String messageBody ) {
        // The countdown restarts at the full cycle only when no messages are pending and a cycle
        // is known; a 15-minute cycle gives 900 seconds.
        if( noMessagesPending() && updateCycleMinutes > 0 )
            countDownUpdater.setSeconds( updateCycleMinutes * 60 );
        lastUpdateTime.setText( messageInfoProp.getProperty( "LocalTime", "Unknown" ) );
        latestStatus = messageBodyProp;
    }


    protected void processStateMessage( String messageBody ) {
        // Each entry starts on a new line, so the first one after a clear is preceded by a blank
        // line.
        otherMessages.append( "\n" + messageInfoProp.getProperty( "LocalTime", "" ) + " State ==> " + messageBody );
    }


    /**
    One readout for each key of the latest Status message, in the order of the keys.
     */
    protected void repaintStatusInfo() {
        // The readouts are rebuilt from scratch, and the revalidate and repaint below are needed
        // because components change after the panel is displayed.
        readoutPanel.removeAll();
        Vector keys = new Vector( latestStatus.keySet() );
        // Keys are sorted so the readouts keep a stable alphabetical order, whatever order the
        // Properties table holds them in.
        Collections.sort( keys );
        for( int i = 0; i < keys.size(); i++ ) {
            String key = (String)keys.elementAt( i );
            readoutPanel.add( StatusClientVisualAttributes.createLabelValuePair(
                    new JLabel( key + ":" ), new JLabel( latestStatus.getProperty( key ) ), null ) );
        }
        readoutPanel.revalidate();
        readoutPanel.repaint();
    }
}
