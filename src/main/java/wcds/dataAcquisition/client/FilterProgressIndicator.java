/*
 * Non-modal dialog with two progress bars sharing one maximum: one counts data sets checked and
 * the other counts those selected. Work code calls incrementProgress from any thread; each call
 * posts an IncrementProgress task to the Swing event thread, which always advances the total bar
 * and advances the filter bar only when its flag is true. setVisible(true) centers the dialog on
 * the parent and shows a wait cursor; done() pauses, hides the dialog and restores the default
 * cursor.
 */
package wcds.dataAcquisition.client;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import rma.awt.RMAJDialog;

public class FilterProgressIndicator extends RMAJDialog
{
  Insets INSETS5555 = new Insets(5,5,5,5);  
  Insets INSETS5500 = new Insets(5,5,0,0);  
  JFrame _parent;
  long _max;
  JProgressBar totalProgressBar;
  JProgressBar filterProgressBar;

  String _title = "Filtering Validation Data Sets";
  
  /**
   * max is the number of data sets to be checked and sets the maximum of both bars.
   */
  public FilterProgressIndicator(JFrame parent, long max ) 
  {  
    super( parent,false );
    _parent = parent;
    _max = max;
    setResizable(false);
    setTitle(_title );
    GridBagLayout gridBagLayout = new GridBagLayout();
    getContentPane().setLayout(gridBagLayout);
    
    JLabel totalLabel = new JLabel ("Percent of Data Sets Checked");
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = INSETS5555;
    getContentPane().add(totalLabel,gbc);     
      
    totalProgressBar = new JProgressBar();
    totalProgressBar.setStringPainted(true); 
      
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.weightx = 1;
    gbc.weighty = 1.5;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = INSETS5555;
    getContentPane().add(totalProgressBar,gbc);
    
    // The long maximum is narrowed to int, the type the progress bar takes.
    totalProgressBar.setMaximum((int)_max);
        
    JLabel filterLabel = new JLabel ("Percent of Data Sets Selected");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = INSETS5555;
    getContentPane().add(filterLabel,gbc);     
      
    filterProgressBar = new JProgressBar();
    filterProgressBar.setStringPainted(true); 

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.gridwidth = 2;
    gbc.weightx = 1;
    gbc.weighty = 1.5;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = INSETS5555;
    getContentPane().add(filterProgressBar,gbc);    
    
    filterProgressBar.setMaximum((int)_max);  
  }
  
  public void incrementProgress(boolean filter)
  {
     // The update is queued with invokeLater so each read-and-increment runs on the event thread
     // one at a time, even when calls come from several worker threads.
     SwingUtilities.invokeLater( new IncrementProgress(filter) );
  }
  
  /**
   * Holds one increment; a true _filter means the checked data set was also selected.
   */
  public class IncrementProgress implements Runnable
  {
      boolean _filter;
  
      public IncrementProgress(boolean filter)
      {
        _filter = filter;
      }
  
      public void run() 
      { 
         totalProgressBar.setValue(totalProgressBar.getValue() + 1);
         if( _filter == true )
         {
            filterProgressBar.setValue(filterProgressBar.getValue() + 1);
         }
       }
    }
    
    public void setVisible(boolean b)
    {
        if(b)
        {
            // The wait cursor stays on the parent until done() resets it; hiding through
            // setVisible(false) alone does not.
            _parent.setCursor(
                    new Cursor(Cursor.WAIT_CURSOR));
            // Centers on the parent using the dialog's current size; e.g. parent x=100, width 800
            // and dialog width 300 give x = 100 + (800 - 300) / 2 = 350.
            Rectangle bounds = getParent().getBounds();
            Rectangle abounds = getBounds();
            setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
                   bounds.y + (bounds.height - abounds.height)/2);
            super.setVisible(true);
        }
        else
        {
            super.setVisible(false);
        }
    }


    public void done()
    {
        try
        {
            // Blocks the calling thread for five seconds, keeping the final bar values on screen
            // before hiding; any exception from the sleep is ignored.
            Thread.currentThread().sleep(5000);
        }
        catch( Exception e ){}
        setVisible(false);
        _parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
