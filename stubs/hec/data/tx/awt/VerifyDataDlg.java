// Stand-in for the maker's verify dialog: lists the data sources of a DataSourceList, shows the
// chosen one's tabulation and values (time, value, quality), and stores the values as revised
// through the data source, a changed value as screened and okay (quality 3).  What the sources
// tell their observers is shown at the bottom.
package hec.data.tx.awt;

import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxDataSource;
import hec.data.tx.DataSourceList;
import hec.security.ApplicationPermissionCollection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Instant;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class VerifyDataDlg extends JDialog implements Observer {

  private DataSourceList sources;
  private JList sourceList;
  private JTextArea tabulation = new JTextArea(5, 40);
  private DefaultTableModel values = new DefaultTableModel(new String[] {"Time", "Value", "Quality"}, 0) {
    public boolean isCellEditable(int row, int column) {
      return column == 1;
    }
  };
  private JTable table = new JTable(values);
  private JTextArea messages = new JTextArea(4, 40);
  private DataSetTx shown = null;

  public VerifyDataDlg(DataSourceList dataSources) {
    super((Frame)null, "Verify Data", false);
    sources = dataSources;
    Vector names = new Vector();
    for (int i = 0; i < sources.size(); i++) {
      names.addElement(sources.get(i).getName());
      if (sources.get(i) instanceof Observable) {
        ((Observable)sources.get(i)).addObserver(this);
      }
    }
    sourceList = new JList(names);
    sourceList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
          show(sourceList.getSelectedIndex());
        }
      }
    });
    tabulation.setEditable(false);
    messages.setEditable(false);
    JPanel right = new JPanel(new BorderLayout());
    right.add(new JScrollPane(tabulation), BorderLayout.NORTH);
    right.add(new JScrollPane(table), BorderLayout.CENTER);
    JButton store = new JButton("Store");
    store.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        store();
      }
    });
    right.add(store, BorderLayout.SOUTH);
    getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(sourceList), right), BorderLayout.CENTER);
    getContentPane().add(new JScrollPane(messages), BorderLayout.SOUTH);
    pack();
    if (sources.size() > 0) {
      sourceList.setSelectedIndex(0);
    }
  }

  /** The stand-in checks no permissions. */
  public void setPermissions(ApplicationPermissionCollection[] permissions) {
  }

  void show(int index) {
    values.setRowCount(0);
    shown = null;
    if (index < 0) {
      return;
    }
    tabulation.setText(sources.get(index).tabulate());
    if (sources.get(index) instanceof DataSetTxDataSource) {
      shown = ((DataSetTxDataSource)sources.get(index)).retrieveValueTx();
    }
    for (int i = 0; shown != null && i < shown.getTimes().length; i++) {
      values.addRow(new Object[] {Instant.ofEpochMilli(shown.getTimes()[i]).toString(),
          Double.toString(shown.getValues()[i]), Integer.toString(shown.getQuality()[i])});
    }
  }

  void store() {
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }
    if (shown == null) {
      return;
    }
    try {
      for (int i = 0; i < shown.getValues().length; i++) {
        double value = Double.parseDouble(values.getValueAt(i, 1).toString().trim());
        if (value != shown.getValues()[i]) {
          shown.getValues()[i] = value;
          shown.getQuality()[i] = 3;
        }
      }
    } catch (NumberFormatException e) {
      messages.append("Not a number: " + e.getMessage() + "\n");
      return;
    }
    DataSetTxDataSource source = (DataSetTxDataSource)sources.get(sourceList.getSelectedIndex());
    messages.append(source.getName() + (source.storeRevisedDataSetTx(shown) ? " stored" : " not stored") + "\n");
    show(sourceList.getSelectedIndex());
  }

  public void update(Observable o, final Object arg) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        String text = arg == null ? "No reply" : arg.toString();
        messages.append(text.endsWith("\n") ? text : text + "\n");
      }
    });
  }
}
