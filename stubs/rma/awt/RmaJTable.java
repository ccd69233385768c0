// Stand-in for the maker's RmaJTable: a JTable that comes with its own scroll pane, grows its rows
// as cells are set, and can give single cells a combo box editor and make columns read-only.
package rma.awt;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class RmaJTable extends JTable {

  private JScrollPane scrollPane = null;
  private HashMap cellEditors = new HashMap();
  private HashSet disabledColumns = new HashSet();

  public RmaJTable(Component parent) {
    scrollPane = new JScrollPane(this);
  }

  /** A table with these columns and no rows yet. */
  public RmaJTable(Component parent, String[] columnNames) {
    super(new DefaultTableModel(columnNames, 0));
    scrollPane = new JScrollPane(this);
  }

  public JScrollPane getScrollPane() {
    return scrollPane;
  }

  /** Edits and shows the column's values as check boxes. */
  public void setCheckBoxCellEditor(int column) {
    getColumnModel().getColumn(column).setCellEditor(new DefaultCellEditor(new JCheckBox()));
    getColumnModel().getColumn(column).setCellRenderer(getDefaultRenderer(Boolean.class));
  }

  /** Sets a cell, adding rows up to it first. */
  public void setCell(Object value, int row, int column) {
    DefaultTableModel model = (DefaultTableModel)getModel();
    while (model.getRowCount() <= row) {
      model.addRow(new Vector());
    }
    model.setValueAt(value, row, column);
  }

  /** The cell is edited with a combo box of the items. */
  public void setComboBoxRowEditor(int row, int column, Vector items) {
    cellEditors.put(row + "," + column, new DefaultCellEditor(new JComboBox(items)));
  }

  public TableCellEditor getCellEditor(int row, int column) {
    Object editor = cellEditors.get(row + "," + column);
    return editor != null ? (TableCellEditor)editor : super.getCellEditor(row, column);
  }

  public void setColumnEnabled(boolean enabled, int column) {
    if (enabled) {
      disabledColumns.remove(Integer.valueOf(column));
    } else {
      disabledColumns.add(Integer.valueOf(column));
    }
  }

  public boolean isCellEditable(int row, int column) {
    return !disabledColumns.contains(Integer.valueOf(convertColumnIndexToModel(column))) && super.isCellEditable(row, column);
  }

  /** The stand-in has no popup menu, so there is nothing to turn on or off. */
  public void setPopupMenuEnabled(boolean enabled) {
  }
}
