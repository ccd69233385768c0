/*
 * Builds a read-only table of value counts for the data acquisition mode's series. The window and
 * the series list are copied from the mode when the summary is built. All DBI retrievals run in
 * the constructor, one per active series name, before the window is shown. The selected rows can
 * later be read back as name-only containers, together with the window times.
 */
package wcds.cavi.client;

import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.dssmapgui.client.TsDataSetName;
import hec.dssmapgui.model.TsNode;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import wcds.data.DbiDataApp;
import wcds.dataAcquisition.client.ValidationFactory;

/**
 * The data status summary: for each time series of the data acquisition mode's locations, how
 * many values it has in the mode's time window and how many of them are questioned, rejected or
 * missing.  Verify Data opens the validation editor on the selected series.
 */
public class DataStatusSummary extends JFrame
{
    HecTime _startTime = new HecTime();
    HecTime _endTime = new HecTime();
    /**
     * Overriding isCellEditable keeps users from changing the counts or the names that
     * getSelectedDataSets reads back.
     */
    DefaultTableModel _model = new DefaultTableModel(
        new String[] {"Data Set", "Values", "Questioned", "Rejected", "Missing"}, 0) {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
    JTable _table = new JTable(_model);

    public DataStatusSummary(CaviDataAcqMode mode)
    {
        super("Data Status Summary");
        // The window is fixed here; changing the workspace properties later does not change an
        // open summary.
        mode.getTimeWindow(_startTime, _endTime);
        Vector nodes = mode.getAcqTSLocationSet().getNodeVector();
        for (int i = 0; i < nodes.size(); i++)
        {
            Vector names = ((TsNode)nodes.get(i)).getActiveDataNameList();
            for (int j = 0; j < names.size(); j++)
            {
                // This name is both the retrieval key and the first column, which
                // getSelectedDataSets later reads back.
                String name = ((TsDataSetName)names.get(j)).oracleName();
                DataSetTx data = (DataSetTx)DbiDataApp.app().retrieve(this, new DataSetTxTemplate(
                    new DescriptionTx(name), _startTime.getTimeInMillis(), _endTime.getTimeInMillis(), null));
                if (data == null)
                {
                    // A series with no data still gets a row, with blank counts, so every active
                    // name is listed.
                    _model.addRow(new Object[] {name, "", "", "", ""});
                }
                else
                {
                    // The Values count is the number of time stamps returned for the window.
                    _model.addRow(new Object[] {name, Integer.valueOf(data.getTimes().length),
                        Integer.valueOf(data.getNumberValuesQuestion()), Integer.valueOf(data.getNumberValuesReject()),
                        Integer.valueOf(data.getNumberValuesMissing())});
                }
            }
        }
        _table.getColumnModel().getColumn(0).setPreferredWidth(250);
        getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
        JButton verify = new JButton("Verify Data");
        verify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ValidationFactory.showDataVerify(DataStatusSummary.this);
            }
        });
        getContentPane().add(verify, BorderLayout.SOUTH);
        pack();
    }

    /** The selected series, as TimeSeriesContainers named by them. */
    public Vector getSelectedDataSets()
    {
        Vector selected = new Vector();
        // No row sorter is set, so the selected view rows are also the model's row indices.
        int[] rows = _table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
        {
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            // Only the name is set; the container carries no times or values.
            tsc.fullName = (String)_model.getValueAt(rows[i], 0);
            selected.addElement(tsc);
        }
        return selected;
    }

    public HecTime getStartTime()
    {
        return _startTime;
    }

    public HecTime getEndTime()
    {
        return _endTime;
    }
}
