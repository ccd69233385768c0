/*
 * Holds shared borders, colors and fonts for the status client, plus a helper that packs a
 * right-aligned label and a bevelled readout into one panel. Other classes copy these values into
 * their own static final fields when they load.
 */
package wcds.message.statusClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
Contains visual attributes which should be similar between the different
classes of the StatusClient application.
 */
public class StatusClientVisualAttributes {


    public static final EtchedBorder
                     etchedBorder      = new EtchedBorder();


    /**
     * The empty border adds 3 pixels of padding left and right inside the lowered bevel, so text
     * does not touch its edge.
     */
    public static final CompoundBorder
                     bevelBorderLowered = new CompoundBorder( new BevelBorder( BevelBorder.LOWERED ),
                                                              new EmptyBorder( 0, 3, 0, 3));

    public static final Color
                     labelColor        = Color.black,
                     readoutColor      = Color.black;

    public static final Font
                     readoutFont       = new Font("SansSerif", Font.PLAIN, 14 ),
                     labelFont         = new Font("Dialog",    Font.PLAIN, 12 );

    /**
     * Not final and null until assigned; a class that copies it at load time keeps the value it
     * had then, and a null background inherits the parent's color.
     */
    public static Color
                     backgroundColor   = null;






    /** Creates a label-value pair that's packed into a JPanel */
    public static JPanel createLabelValuePair( JLabel fieldName,
                                               JLabel fieldValue,
                                               Dimension  prefValueSize ) {

        fieldName.setForeground( labelColor );
        fieldName.setFont( labelFont );
        fieldName.setHorizontalAlignment( SwingConstants.RIGHT );

        fieldValue.setFont( readoutFont );
        fieldValue.setForeground( readoutColor );
        fieldValue.setHorizontalAlignment( SwingConstants.RIGHT );
        // A null size leaves the label at its natural preferred size.
        if ( prefValueSize != null) fieldValue.setPreferredSize( prefValueSize );
        fieldValue.setBorder( bevelBorderLowered );

        JPanel p = new JPanel();
        p.setBackground( backgroundColor );

        // Right alignment with 2-pixel gaps lines up stacked pairs on their value edges.
        p.setLayout( new FlowLayout( FlowLayout.RIGHT, 2, 2) );

        p.add( fieldName );
        p.add( fieldValue );

        return p;
    }



}
