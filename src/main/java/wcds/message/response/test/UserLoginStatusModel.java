package wcds.message.response.test;

import hec.model.UserLoginStatus;

import java.util.Vector;

import rma.awt.AbstractRmaTableModel;

/**
 * Two-column table model over a login list. Column 0 holds an editable Boolean per row; column 1
 * shows the login name.
 */
public class UserLoginStatusModel
	extends AbstractRmaTableModel
{
	Vector _nameList;

	Vector _messageUser;


	// ---------------------------------------------------------------------------------------
	// constructor
	// ---------------------------------------------------------------------------------------
	/**
	 * Creates the model for the given list of logins, with no user checked.
	 */
	public UserLoginStatusModel(Vector nameList)
	{
		String[] columnNames = {"Message User", "User Name"};
		m_columnNames = columnNames;
		_nameList = nameList;
		// One flag per login, in the same order as _nameList. Both lists must stay the same
		// length.
		_messageUser = new Vector(_nameList.size());
		for (int ii = 0; ii < _nameList.size(); ii++)
		{
			_messageUser.add(new Boolean(false));
		}
	} /* constructor */

	//----------------------------------------------------------------------
	// getColumnClass()
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * Gets the type of the column
	 * </p>
	 */
	public Class getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:
			// Columns past 1 report Object.
			return Boolean.class;
		case 1:
			return String.class;
		default:
			return Object.class;
		}
	} /* getColumnClass() */


	//----------------------------------------------------------------------
	// getRowCount()
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * Gets the the number of rows in the model.
	 * </p>
	 */
	public int getRowCount()
	{
		return _nameList.size();
	} /* getRowCount() */

	//----------------------------------------------------------------------
	// getValueAt()
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 * </p>
	 *
	 * @param   rowIndex	   the row whose value is to be queried
	 * @param   columnIndex    the column whose value is to be queried
	 * @return	the value Object at the specified cell
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Rows outside the list return null instead of throwing.
		if (rowIndex >= 0 && rowIndex < _nameList.size())
		{

			switch(columnIndex)
			{
			case 0:
				return _messageUser.get(rowIndex);

			case 1:
			{
				UserLoginStatus uls = (UserLoginStatus) _nameList.get(rowIndex);
				if (uls == null)
				{
					return null;
				}

				return uls.getLoginName();
			}
			default:
				return null;
			}
		}
		else
		{
			return null;
		}
	} /* getValueAt() */

	//----------------------------------------------------------------------
	// isCellEditable()
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * Determines if a cell is editable.
	 * Returns true if the specified cell is editable, false
	 * otherwise.
	 * </p>
	 *
	 * @param  rowIndex	      the row whose value is to be queried
	 * @param  columnIndex	   the column whose value is to be queried
	 * @return	 a boolean flag indicating if the cell is editable
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:
			return true;
		default:
			return false;
		}
	} /* isCellEditable() */

	//----------------------------------------------------------------------
	// setValueAt()
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * Sets the cell value.
	 * </p>
	 *
	 * @param   aValue		 the object value to set
	 * @param   rowIndex	   the row whose value is to be set
	 * @param   columnIndex	the column whose value is to be set
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		if(columnIndex == 0)
		{
			// Edits only change column 0, and only for rows in range. Values that are not Boolean
			// are ignored.
			if (rowIndex < 0 || rowIndex >= _nameList.size())
			{
				return;
			}
			if(aValue instanceof Boolean)
			{
				_messageUser.set(rowIndex, aValue);
			}
		}
	} /* setValueAt() */


	/**
	 * <p>
	 * This routine extracts the String array of checked users
	 * </p>
	 */
	public String[] getSelectedUsers()
	{
		Vector v = new Vector(_nameList.size());
		for(int ii = 0; ii < _nameList.size(); ii++)
		{
			Boolean b = (Boolean) _messageUser.get(ii);
			// Each flag is a Boolean, because the constructor and setValueAt store only Booleans.
			if(b.booleanValue())
			{
				UserLoginStatus uls = (UserLoginStatus) _nameList.get(ii);
				// Null logins are skipped, so the array can be shorter than the number of checked
				// rows.
				if (uls != null)
				{
					v.add(uls.getLoginName());
				}
			}
		}
		String[] array = new String[v.size()];
		v.toArray(array);
		return array;


	} /* getSelectedUsers() */


} /* class UserLoginStatusModel */
