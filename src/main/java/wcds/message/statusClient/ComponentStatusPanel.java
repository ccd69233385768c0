package wcds.message.statusClient;

import hec.message.MessageConst;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

/**
This ComponentStatusPanel holds information about the status of a particular
WCDS component.  For example, a ComponentStatusPanel may contain the current
status of the HydroMet collector (name of component, last heartbeat and alarm count
 indication) and have a "log" button so the user can view the current log file
 of that particular component.


 */
public class ComponentStatusPanel extends JPanel implements MessageConst {


    // ============================================
    //  Default visual attributes of objects that go into this panel:

    // The font, color, and border attributes are all held in
    //    a separate data collection called StatusClientVisualAttributes

    // --------------------------------------------

    private JLabel   componentName     = new JLabel(),
                     lastHeartBeat     = new JLabel();

    /**
     * Public and final so frames can attach listeners. All three start disabled and must be
     * enabled by their owner.
     */
    public  final JButton alarmCount   = new JButton(),
                     logButton         = new JButton("Log"),
                     detailsButton     = new JButton("Details");

    /**
     * These copy StatusClientVisualAttributes values when the class loads. backgroundColor is null
     * unless it was set before that.
     */
    public  static final Color
                     backgroundColor   = StatusClientVisualAttributes.backgroundColor,
                     labelColor        = StatusClientVisualAttributes.labelColor,
                     textColor         = StatusClientVisualAttributes.readoutColor;

    public  static final Font
                     textFont          = StatusClientVisualAttributes.labelFont;

    public  static final EtchedBorder
                     etchedBorder      = StatusClientVisualAttributes.etchedBorder;

    public  static final CompoundBorder
                     bevelBorderLowered = StatusClientVisualAttributes.bevelBorderLowered;


    /**
     * 410 + 165 + 50 = 625 px go to the name, heartbeat and alarm cells. The Details and Log
     * buttons plus six 5 px gaps must fit in the rest of the frame's 840 px width.
     */
    private static final Dimension
                     prefComponentNameSize
                                       = new Dimension( 410, 30 );






    public ComponentStatusPanel( String labelText ) {

        componentName.setBorder( bevelBorderLowered );
        componentName.setForeground( textColor );
        componentName.setBackground( backgroundColor );
        componentName.setFont( textFont );
        componentName.setHorizontalAlignment( SwingConstants.CENTER );
        componentName.setPreferredSize( prefComponentNameSize );


        lastHeartBeat.setForeground( textColor );
        lastHeartBeat.setBackground( backgroundColor );
        lastHeartBeat.setFont( textFont );
        lastHeartBeat.setHorizontalAlignment( SwingConstants.CENTER );
        lastHeartBeat.setPreferredSize( new Dimension( 165, 30 ) );
        lastHeartBeat.setBorder( bevelBorderLowered );

        alarmCount.setBackground( backgroundColor );
        alarmCount.setPreferredSize( new Dimension( 50, 30 ) );
        alarmCount.setEnabled( false );
        alarmCount.setToolTipText( "View alarms for this component" );

        logButton.setBackground( backgroundColor );
        logButton.setEnabled(false);
        logButton.setToolTipText("View the current log file");

        detailsButton.setBackground(backgroundColor);
        detailsButton.setToolTipText("Display recent detailed status information");
        detailsButton.setEnabled(false);



        this.setBackground( backgroundColor );
        // The 2 px vertical gap keeps each row close to its 30 px cell height.
        this.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 2 ) );        // Gap between buttons is 5
        this.add( componentName );
        this.add( lastHeartBeat );
        this.add( alarmCount    );
        this.add( detailsButton );
        this.add( logButton     );
        // Disabling a JPanel does not disable its child components; each button is enabled on its
        // own.
        this.setEnabled( false );
        this.setVisible( true );
    }


    /**
    Set how this ComponentStatusPanel is to be named in the GUI.
    @param name The label to appear in the panel for the component.
    */
    public void setComponentName( String name) {
        componentName.setText( name );
        // This enables only the panel itself, not the buttons.
        this.setEnabled( true );
    }


    /**
     Set the background color of the label holding the name of the component.
    */
    public void setComponentBackgroundColor( Color backgroundColor ) {
        // A JLabel is not opaque by default, and without this the background colour would not be
        // painted.
        componentName.setOpaque(true);
        componentName.setBackground( backgroundColor );
    }


    /**
    Display the number of alarms currently set for this component.
    @param alarms The number of alarms currently set for this component
    */
    public void setAlarmCount( int alarms ) {
        // Only the text changes; the button's enabled state stays as the owner set it.
        alarmCount.setText( Integer.toString( alarms ) );
    }



    /**
    Set the amount of time since this component sent its last heartbeat
    @param hbTime The time since the last heart beat, displayed as a string
    */
    public void setLastHeartbeatTime( String hbTime ) {
        lastHeartBeat.setText( hbTime );
    }



}
