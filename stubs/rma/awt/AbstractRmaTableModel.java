// Stand-in for the maker's AbstractRmaTableModel: a table model whose column names and count
// come from m_columnNames.
package rma.awt;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRmaTableModel extends AbstractTableModel {

  protected String[] m_columnNames = new String[0];

  public int getColumnCount() {
    return m_columnNames.length;
  }

  public String getColumnName(int column) {
    return m_columnNames[column];
  }
}
