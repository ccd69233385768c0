// Stand-in for the maker's RmaJTable: a JTable that comes with its own scroll pane.
package rma.awt;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class RmaJTable extends JTable {

  private JScrollPane scrollPane = null;

  public RmaJTable(Component parent) {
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
}
