package wcds.dbi;

import hec.client.ClientApp;
import hec.data.AbstractDataApp;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.io.TimeSeriesContainer;

import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import rma.util.RMAIO;

/**
 * Retrieves time series from the DBI, through the program's data app, on a thread of its own,
 * then shows them.  Each name is "Loc.Param.Type.Interval.Duration.Version;start;end", the
 * dates as ddMMMyyyy HHmm (or HH:mm) in the client workspace's time zone (UTC without one).
 * Each name gets a TimeSeriesContainer in the containers given; those the DBI has values for
 * are the ones found.  The DBI keeps one set of units, so the unit system changes nothing.
 */
public class DisplayOracleTS extends Thread
{
    protected Vector _names;
    protected Vector _containers;

    public DisplayOracleTS(Vector names, Vector containers, int unitSystem)
    {
        _names = names;
        _containers = containers;
    }

    public void run()
    {
        TimeZone tz = ClientApp.Workspace() != null ? ClientApp.Workspace().getTimeZone() : TimeZone.getTimeZone("UTC");
        Vector found = new Vector();
        for (int i = 0; i < _names.size(); i++)
        {
            // A name without both dates throws on parts[1] or parts[2]; the catch prints it and
            // its container stays empty.
            String[] parts = ((String)_names.get(i)).split(";");
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            tsc.fullName = parts[0];
            // Added before the retrieval so every name gets a container, in order, found or not.
            _containers.addElement(tsc);
            try
            {
                DataSetTx data = (DataSetTx)AbstractDataApp.app().retrieve(null, new DataSetTxTemplate(new DescriptionTx(parts[0]),
                    RMAIO.parseDate(parts[1].replace(":", ""), tz), RMAIO.parseDate(parts[2].replace(":", ""), tz), null));
                // A series with no times counts as not found.
                if (data != null && data.getTimes().length > 0)
                {
                    tsc.times = data.getTimes();
                    tsc.values = data.getValues();
                    found.addElement(tsc);
                }
            }
            catch (Exception e)
            {
                System.out.println("DisplayOracleTS: cannot retrieve " + _names.get(i) + ": " + e);
            }
        }
        // Called on this thread; only the window is built on the event thread.
        displayData(_containers, found);
    }

    /** Waits until every name is answered and the data handed on. */
    public void waitForReturns()
    {
        try
        {
            // join waits for run to end; an interrupt ends the wait early and is not passed on.
            join();
        }
        catch (InterruptedException e)
        {
        }
    }

    /** Shows the values found, a row each. */
    public void displayData(Vector allTsContainers, Vector tsContainersFound)
    {
        final TimeZone tz = ClientApp.Workspace() != null ? ClientApp.Workspace().getTimeZone() : TimeZone.getTimeZone("UTC");
        final DefaultTableModel model = new DefaultTableModel(new String[] {"Time Series", "Time", "Value"}, 0);
        for (int i = 0; i < tsContainersFound.size(); i++)
        {
            TimeSeriesContainer tsc = (TimeSeriesContainer)tsContainersFound.get(i);
            for (int j = 0; j < tsc.times.length; j++)
            {
                model.addRow(new Object[] {tsc.fullName, RMAIO.formatDate(tsc.times[j], "ddMMMyyyy HHmm", tz), Double.valueOf(tsc.values[j])});
            }
        }
        // The Swing window is built and shown on the event thread; the model is filled before, on
        // this one.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                JFrame frame = new JFrame("Time Series");
                frame.getContentPane().add(new JScrollPane(new JTable(model)));
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
