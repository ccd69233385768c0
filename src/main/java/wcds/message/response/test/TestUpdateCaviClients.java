/*
 * A Swing test window that looks up the logins on a login server and sends an alarm message to
 * chosen ones through UpdateCaviClients. "Retrieve CAVI Clients" builds a new UpdateCaviClients
 * from the URL field, fetches the logged-in users and shows them in a table with a check column.
 * "Send Alarm" reads the source, text, priority and colors, collects the checked login names and
 * pushes the alarm to those clients. The two actions share _ucc and _clientModel, so a retrieval
 * must succeed before a send can work.
 */
package wcds.message.response.test;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import rma.awt.RMAColorButton;
import rma.awt.RMAInsets;
import rma.awt.RmaIntegerJSpinBox;
import rma.awt.RmaJTable;
import rma.util.RMAIO;

import wcds.message.response.UpdateCaviClients;

public class TestUpdateCaviClients
	extends JFrame
	implements ActionListener
{
	/**
	 * UpdateCaviClients appends "LoginServer" straight to this text for its RMI lookup, so the URL
	 * has to end with a slash, as the label shows.
	 */
	JTextField _loginServerUrlTextField;

	JButton _getCaviClientsButton;

	RmaJTable _clientTable;

	/**
	 * Null until the first retrieval and replaced on each one; sendAlarm refuses to run while it
	 * is null.
	 */
	UpdateCaviClients _ucc;

	JTextField _messageTextField;

	JTextField _sourceTextField;

	RmaIntegerJSpinBox _prioritySpinBox;

	RMAColorButton _backgroundColorButton;

	RMAColorButton _foregroundColorButton;

	JButton _sendAlarmButton;

	/**
	 * Rows follow the order of the Vector returned by the login server, and each row carries its
	 * own check flag.
	 */
	UserLoginStatusModel _clientModel;

	/*************************************************************************/

	public TestUpdateCaviClients()
	{
		getContentPane().setLayout(new GridBagLayout());
		setTitle("Tweak the CAVI clients");

		// --------------------------------------------------------------------
		// Section to ask for the login server and retrieve clients
		// --------------------------------------------------------------------
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		getContentPane().add(panel, gbc);

		JLabel label = new JLabel("Login Server (rmi://host:port/) :");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(label, gbc);

		// ---------------------------------------------
		// Field to hold host
		// ---------------------------------------------
		_loginServerUrlTextField = new JTextField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(_loginServerUrlTextField, gbc);

		_getCaviClientsButton = new JButton("Retrieve CAVI Clients");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(_getCaviClientsButton, gbc);
		_getCaviClientsButton.addActionListener(this);

		_clientTable = new RmaJTable(panel);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(_clientTable.getScrollPane(), gbc);

		addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							// Closing the window ends the whole JVM, since this frame is the
							// entire test program.
							System.exit(0);
						}
					});

		// --------------------------------------------------------------------
		// Section to send a message to the client
		// --------------------------------------------------------------------
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new TitledBorder("Send Alarm Message"));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		getContentPane().add(panel, gbc);

		label = new JLabel("Message Source:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(label, gbc);

		_sourceTextField = new JTextField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = RMAInsets.INSETS5500;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_sourceTextField, gbc);

		label = new JLabel("Message Text:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(label, gbc);

		_messageTextField = new JTextField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.insets = RMAInsets.INSETS5500;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_messageTextField, gbc);

		label = new JLabel("Message Priority:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(label, gbc);

		_prioritySpinBox = new RmaIntegerJSpinBox();
		// The minimum is one below PRIORITY_GREEN, so 0 can be chosen; formatCaviClientMessage
		// prints a warning to System.out for it and sends it as 'G'.
		_prioritySpinBox.setMinimum(UpdateCaviClients.PRIORITY_GREEN - 1);
		_prioritySpinBox.setMaximum(UpdateCaviClients.PRIORITY_RED);
		_prioritySpinBox.setValue(UpdateCaviClients.PRIORITY_RED);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = RMAInsets.INSETS5500;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(_prioritySpinBox, gbc);

		label = new JLabel("Foreground Color:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(label, gbc);

		// Black foreground and light gray background match the alarm colors UpdateCaviClients uses
		// by default.
		_foregroundColorButton = new RMAColorButton(Color.black);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.insets = RMAInsets.INSETS5500;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(_foregroundColorButton, gbc);

		label = new JLabel("Background Color:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.insets = RMAInsets.INSETS5500;
		panel.add(label, gbc);

		_backgroundColorButton = new RMAColorButton(Color.lightGray);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.insets = RMAInsets.INSETS5500;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(_backgroundColorButton, gbc);

		_sendAlarmButton = new JButton("Send Alarm");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.insets = RMAInsets.INSETS5500;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(_sendAlarmButton, gbc);
		_sendAlarmButton.addActionListener(this);

	} /* TestUpdateCaviClients() */

	//-------------------------------------------------------
	// updateClients()
	//-------------------------------------------------------
	private void updateClients()
	{
		String loginServerUrl = _loginServerUrlTextField.getText();
		// Level 9 passes every debug threshold in UpdateCaviClients, but this constructor gives no
		// writer or stream, so printOutput writes nowhere and a failure shows here only as a null
		// list.
		_ucc = new UpdateCaviClients(loginServerUrl,9);
		Vector nameList = _ucc.getUserLoginStatusVector();
		// A null list means the server could not be reached or could not be queried; both cases
		// get the same warning as an empty list.
		if (nameList == null || nameList.size() < 1)
		{
			RMAIO.postWarning(this, "No users logged on to current login server");
		}
		else
		{
			// A fresh model starts with every row unchecked, so each retrieval clears earlier
			// checks.
			_clientModel = new UserLoginStatusModel(nameList);
			_clientTable.setModel(_clientModel);
			// Column 0 is the model's Boolean "Message User" column.
			_clientTable.setCheckBoxCellEditor(0);
		}

	} /* updateClients() */

	//-------------------------------------------------------
	// sendAlarm()
	//-------------------------------------------------------
	private void sendAlarm()
	{
		// A failed retrieval after a good one replaces _ucc but keeps the old _clientModel, so the
		// old checks are then sent through the new server URL.
		if (_ucc == null || _clientModel == null)
		{
			RMAIO.postError(this, "Please enter a login server and press the "
							+ "Update Clients button");
			return;
		}
		String message = _messageTextField.getText();
		String source = _sourceTextField.getText();
		int priority = _prioritySpinBox.getValue();
		// With no row checked this is an empty array, not null; UpdateCaviClients treats only null
		// as all CAVI clients, so an empty array matches no login and nothing is sent.
		String[] users = _clientModel.getSelectedUsers();
		Color fgColor = _foregroundColorButton.getColor();
		Color bgColor = _backgroundColorButton.getColor();

		// Only the alarm is set here; the data stream name on this instance stays null, so
		// updateCaviClientDisplays posts the alarm alone.
		_ucc.setAlarmMessage(message, source, priority, users, fgColor, bgColor);
		// The return value is always null, and per-client failures go only to printOutput, so
		// nothing here reports whether any client got the alarm.
		_ucc.updateCaviClientDisplays();
	} /* sendAlarm() */

	//-------------------------------------------------------
	// actionPerformed()
	//-------------------------------------------------------
	public void actionPerformed(ActionEvent event)
	{
		// Both buttons register this frame as their listener, so the event source decides which
		// action runs.
		if (event.getSource() == _getCaviClientsButton)
		{
			updateClients();
		}
		else if (event.getSource() == _sendAlarmButton)
		{
			sendAlarm();
		}
	} /* actionPerformed() */

	/*************************************************************************/

	//-------------------------------------------------------
	// main()
	//-------------------------------------------------------
	/**
	 * main routine for testing
	 */
	static public void main(String[] args)
	{
		// pack sizes the frame to its components' preferred sizes before it is shown.
		TestUpdateCaviClients frame = new TestUpdateCaviClients();
		frame.pack();
		frame.setLocation(100, 100);
		frame.setVisible(true);
	} /* main() */

} /* class TestUpdateCaviClients */
