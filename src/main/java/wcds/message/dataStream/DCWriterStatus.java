/*
 * Shows a Swing status window for the DCWriter data stream. Status messages are parsed into
 * readout values and appended as samples to a history of up to about a week; every repaint
 * rebuilds three plots from that history: bytes per heartbeat over the last 24 hours, daily file
 * size, and socket reconnects. State messages are appended as time-stamped lines to their own text
 * area. The plot time zone can be toggled between UTC and the messages' local zone, which relabels
 * and redraws the plots. A command-line entry point parses the server, stream, replay hours and
 * log flag in any order and opens the window.
 */
package wcds.message.dataStream;

import hec.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import wcds.message.statusClient.StatusClient;
import wcds.message.statusClient.StatusClientVisualAttributes;
import wcds.message.statusClient.XYPlot;

/**
 * A graphical interface for displaying status messages from the DCWriter
 * program.
 * 
 * @see StatusClient
 */
public class DCWriterStatus extends StatusClient {
	/**
	 * One 600 by 100 size shared by all three plots and by the titled panels that hold them, so
	 * the plots stay the same width.
	 */
	private Dimension plotSize = new Dimension(600, 100);

	//
	// BEGIN GUI Components
	//

	private JLabel plotTimeZoneLabel = new JLabel();
	/**
	 * Shows the zone the plots use: a zone ID, "UTC", or "unknown" when local plotting is on but
	 * no local zone is known.
	 */
	private JLabel plotTimeZone = new JLabel();
	private JLabel minutesInactive = new JLabel();
	/**
	 * Plots each sample's incremental byte count, limited to samples newer than 24 hours before
	 * the redraw.
	 */
	private XYPlot bytesLast24HoursPlot = new XYPlot(this, plotSize.width, plotSize.height);
	private JLabel lastBytesInCycle = new JLabel();
	/**
	 * Plots reconnect counts over the whole history; its width is forced to match the daily file
	 * plot after each redraw.
	 */
	private XYPlot reconnectPlot = new XYPlot(this, plotSize.width, plotSize.height);
	private JLabel lastReconnectsThisFile = new JLabel();
	/**
	 * Plots the daily file size over the whole history, which is pruned to about seven days.
	 */
	private XYPlot bytesLastWeekPlot = new XYPlot(this, plotSize.width, plotSize.height);
	private JLabel lastDailyFileSize = new JLabel();
	private JTextArea stateMessages = new JTextArea();

	//
	// END GUI Components
	//

	private StatusValueSet statusValueSet = null;
	private int maxDCWriterBytes24H = 1;
	private int minDCWriterBytes24H = 0;
	private int maxDCWriterBytes7D = 1;
	private int minDCWriterBytes7D = 0;
	private int maxReconnects = 1;
	private int minReconnects = 0;
	private long milliSecondsElapsed = 0;
	private float weekPixelsElapsed = 0;
	private float dayPixelsElapsed = 0;
	/**
	 * Latest values parsed from a status message; each is -1 when its property is missing or
	 * unreadable, and is shown as is by repaintStatusInfo.
	 */
	private int reconnectsThisDay = 0;
	private int bytesThisFile = 0;
	private int incrementalBytes = 0;

	/**
	 * Builds the window top to bottom into content-pane rows 0 (tool bar), 1 (heartbeat panel) and
	 * 2 (time zone, inactivity, plots and messages), then registers the close handler, shows the
	 * window and either connects or asks for server settings.
	 */
	public DCWriterStatus(String ServerURL, String messageSource, int hours, boolean useLogFile) {
		// initialize generic GUI components
		setVisible(false);
		setSize(700, 768);
		setTitle("DCWriter Status");

		componentName = "DCWriter";

		set(ServerURL, messageSource, hours, useLogFile);

		// gbc is one shared constraints object reused for every component;
		// GridBagLayout.setConstraints stores a copy, so later edits do not move components
		// already placed, but any field not reset in a block keeps its previous value.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.insets = noInsets;
		gbc.fill = GridBagConstraints.NONE;
		((GridBagLayout) getContentPane().getLayout()).setConstraints(toolBarPanel, gbc);
		getContentPane().add(toolBarPanel);

		JPanel centerPanel = new JPanel();
		centerPanel.setBackground(backgroundColor);
		centerPanel.setLayout(new GridBagLayout());
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 0.5d;
		gbc.weighty = 0.0d;
		gbc.insets = noInsets;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout) centerPanel.getLayout()).setConstraints(heartbeatInfoPanel, gbc);
		centerPanel.add(heartbeatInfoPanel);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 0.5d;
		gbc.weighty = 0.0d;
		gbc.insets = inset5Around;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout) getContentPane().getLayout()).setConstraints(centerPanel, gbc);
		getContentPane().add(centerPanel);
		// plotTimeZone column
		plotTimeZoneLabel.setText("Time zone for plots:");
		JPanel plotTimeZonePanel = StatusClientVisualAttributes.createLabelValuePair(plotTimeZoneLabel, plotTimeZone,
				null);
		JPanel minutesInactivePanel = StatusClientVisualAttributes.createLabelValuePair(
				new JLabel("Minutes Inactive:"), minutesInactive, null);
		JPanel bytesLastDayPanel = new JPanel();
		bytesLastDayPanel.setBackground(backgroundColor);
		bytesLastDayPanel.setLayout(new GridBagLayout());
		bytesLastDayPanel.setBorder(new TitledBorder(etchedBorder, "Bytes Written per Hearbeat (24 Hours Maximum)"));
		bytesLastDayPanel.setPreferredSize(plotSize);
		JPanel reconnetPanel = new JPanel();
		reconnetPanel.setBackground(backgroundColor);
		reconnetPanel.setLayout(new GridBagLayout());
		reconnetPanel.setBorder(new TitledBorder(etchedBorder, "Number of Socket Re-Connects Per Day"));
		reconnetPanel.setPreferredSize(plotSize);
		JPanel dailyFilePanel = new JPanel();
		dailyFilePanel.setBackground(backgroundColor);
		dailyFilePanel.setLayout(new GridBagLayout());
		dailyFilePanel.setBorder(new TitledBorder(etchedBorder, "Size of Daily Files (Bytes)"));
		dailyFilePanel.setPreferredSize(plotSize);

		// add XYPlot components to the appropriate panels
		bytesLast24HoursPlot.setSize(bytesLast24HoursPlot.getWidth(), bytesLast24HoursPlot.getHeight());
		bytesLast24HoursPlot.setBackground(backgroundColor);
		bytesLast24HoursPlot.setForeground(Color.blue);
		bytesLast24HoursPlot.setGraphColor(Color.blue);
		bytesLast24HoursPlot.setYAxisOnRight(true);
		bytesLast24HoursPlot.setYMinimumToZero(true);
		reconnectPlot.setSize(reconnectPlot.getWidth(), reconnectPlot.getHeight());
		reconnectPlot.setBackground(backgroundColor);
		reconnectPlot.setForeground(Color.blue);
		reconnectPlot.setGraphColor(Color.red);
		reconnectPlot.setGrayColorForGaps(true);
		reconnectPlot.setYAxisOnRight(true);
		reconnectPlot.setYMinimumToZero(true);
		bytesLastWeekPlot.setSize(bytesLastWeekPlot.getWidth(), bytesLastWeekPlot.getHeight());
		bytesLastWeekPlot.setBackground(backgroundColor);
		bytesLastWeekPlot.setForeground(Color.blue);
		bytesLastWeekPlot.setGraphColor(Color.blue);
		bytesLastWeekPlot.setGrayColorForGaps(true);
		bytesLastWeekPlot.setYAxisOnRight(true);
		bytesLastWeekPlot.setYMinimumToZero(true);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Each plot spans columns 0 to 1 over three rows of its panel; the last-report label sits
		// in column 2, rows 0 to 1, anchored south, and its value in row 2, anchored north, so the
		// label rests directly above its value.
		gbc.gridwidth = 2;
		gbc.gridheight = 3;
		gbc.weightx = 0.5d;
		gbc.weighty = 0.5d;
		gbc.insets = noInsets;
		gbc.fill = GridBagConstraints.BOTH;
		((GridBagLayout) bytesLastDayPanel.getLayout()).setConstraints(bytesLast24HoursPlot, gbc);
		bytesLastDayPanel.add(bytesLast24HoursPlot);
		((GridBagLayout) reconnetPanel.getLayout()).setConstraints(reconnectPlot, gbc);
		reconnetPanel.add(reconnectPlot);
		((GridBagLayout) dailyFilePanel.getLayout()).setConstraints(bytesLastWeekPlot, gbc);
		dailyFilePanel.add(bytesLastWeekPlot);
		// put the last report labels and values in the appropriate panels
		Dimension lastReportSize = new Dimension(80, 25);
		// Index 0 belongs to the bytes-per-heartbeat panel, 1 to the reconnect panel and 2 to the
		// daily file panel; the value array pairs each panel with the label that repaintStatusInfo
		// fills.
		JLabel lastReportLabels[] = new JLabel[3];
		JLabel lastReportValue[] = { lastBytesInCycle, lastReconnectsThisFile, lastDailyFileSize };
		for (int lr = 0; lr < lastReportLabels.length; lr++) {
			lastReportLabels[lr] = new JLabel("Last Report:");
			lastReportLabels[lr].setForeground(labelColor);
			lastReportLabels[lr].setFont(labelFont);
			lastReportLabels[lr].setHorizontalAlignment(SwingConstants.RIGHT);

			lastReportValue[lr].setFont(readoutFont);
			lastReportValue[lr].setForeground(readoutColor);
			lastReportValue[lr].setHorizontalAlignment(SwingConstants.RIGHT);
			lastReportValue[lr].setPreferredSize(lastReportSize);
			lastReportValue[lr].setBorder(bevelBorderLowered);
		}
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.weightx = 0.1d;
		gbc.weighty = 0.0d;
		gbc.insets = noInsets;
		gbc.fill = GridBagConstraints.NONE;
		((GridBagLayout) bytesLastDayPanel.getLayout()).setConstraints(lastReportLabels[0], gbc);
		bytesLastDayPanel.add(lastReportLabels[0]);
		((GridBagLayout) reconnetPanel.getLayout()).setConstraints(lastReportLabels[1], gbc);
		reconnetPanel.add(lastReportLabels[1]);
		((GridBagLayout) dailyFilePanel.getLayout()).setConstraints(lastReportLabels[2], gbc);
		dailyFilePanel.add(lastReportLabels[2]);

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.1d;
		gbc.weighty = 0.0d;
		gbc.insets = noInsets;
		gbc.fill = GridBagConstraints.NONE;
		((GridBagLayout) bytesLastDayPanel.getLayout()).setConstraints(lastReportValue[0], gbc);
		bytesLastDayPanel.add(lastReportValue[0]);
		((GridBagLayout) reconnetPanel.getLayout()).setConstraints(lastReportValue[1], gbc);
		reconnetPanel.add(lastReportValue[1]);
		((GridBagLayout) dailyFilePanel.getLayout()).setConstraints(lastReportValue[2], gbc);
		dailyFilePanel.add(lastReportValue[2]);

		JPanel plotPanel = new JPanel();
		plotPanel.setBackground(backgroundColor);
		plotPanel.setLayout(new GridBagLayout());
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 0.5d;
		gbc.weighty = 0.5d;
		gbc.insets = inset10top;
		gbc.fill = GridBagConstraints.BOTH;
		((GridBagLayout) plotPanel.getLayout()).setConstraints(bytesLastDayPanel, gbc);
		plotPanel.add(bytesLastDayPanel);
		gbc.gridy = 1;
		((GridBagLayout) plotPanel.getLayout()).setConstraints(reconnetPanel, gbc);
		plotPanel.add(reconnetPanel);
		gbc.gridy = 2;
		((GridBagLayout) plotPanel.getLayout()).setConstraints(dailyFilePanel, gbc);
		plotPanel.add(dailyFilePanel);

		JPanel messagePanel = new JPanel();
		messagePanel.setBackground(backgroundColor);
		messagePanel.setLayout(new GridBagLayout());
		JLabel stateMessageLabel = new JLabel("State Messages:");
		stateMessageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stateMessageLabel.setFont(labelFont);
		stateMessageLabel.setForeground(labelColor);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = noInsets;
		gbc.fill = GridBagConstraints.NONE;
		((GridBagLayout) messagePanel.getLayout()).setConstraints(stateMessageLabel, gbc);
		messagePanel.add(stateMessageLabel);
		stateMessages.setFont(new Font("Dialog", Font.PLAIN, 12));
		stateMessages.setEditable(false);
		stateMessages.setForeground(readoutColor);
		JScrollPane stateMessageScrollPane = new JScrollPane(stateMessages, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		stateMessageScrollPane.setMinimumSize(new Dimension(100, 52));
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.5d;
		gbc.weighty = 0.5d;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = inset10top;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout) messagePanel.getLayout()).setConstraints(stateMessageScrollPane, gbc);
		messagePanel.add(stateMessageScrollPane);
		// The blow-up button is given the label's height, the label's text as a title and the text
		// area it works on.
		JButton stateMessagesButton = textAreaBlowUpWindow(stateMessageLabel.getPreferredSize().height,
				stateMessageLabel.getText(), stateMessages);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 2, 0, 0);
		((GridBagLayout) messagePanel.getLayout()).setConstraints(stateMessagesButton, gbc);
		messagePanel.add(stateMessagesButton);
		JLabel otherMessageLabel = new JLabel("Other Messages:");
		otherMessageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		otherMessageLabel.setFont(labelFont);
		otherMessageLabel.setForeground(labelColor);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.weightx = 0.0d;
		gbc.gridwidth = 1;
		gbc.insets = noInsets;
		gbc.fill = GridBagConstraints.NONE;
		((GridBagLayout) messagePanel.getLayout()).setConstraints(otherMessageLabel, gbc);
		messagePanel.add(otherMessageLabel);
		// The inherited otherMessages area gets the same font, read-only state and colour as the
		// state message area.
		otherMessages.setFont(new Font("Dialog", Font.PLAIN, 12));
		otherMessages.setEditable(false);
		otherMessages.setForeground(readoutColor);
		JScrollPane otherMessageScrollPane = new JScrollPane(otherMessages, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		otherMessageScrollPane.setMinimumSize(new Dimension(100, 52));
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.5d;
		gbc.weighty = 0.5d;
		gbc.gridwidth = 1;
		gbc.insets = inset10top;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout) messagePanel.getLayout()).setConstraints(otherMessageScrollPane, gbc);
		messagePanel.add(otherMessageScrollPane);
		JButton otherMessagesButton = textAreaBlowUpWindow(otherMessageLabel.getPreferredSize().height,
				otherMessageLabel.getText(), otherMessages);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 0.0d;
		gbc.weighty = 0.0d;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 2, 0, 0);
		((GridBagLayout) messagePanel.getLayout()).setConstraints(otherMessagesButton, gbc);
		messagePanel.add(otherMessagesButton);

		//
		// END INITIALIZE GUI COMPONENTS
		//

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridBagLayout());
		// place top left column
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = noInsets;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		((GridBagLayout) bottomPanel.getLayout()).setConstraints(minutesInactivePanel, gbc);
		bottomPanel.add(minutesInactivePanel);
		// end top left column
		// place top right column
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = noInsets;
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.EAST;
		((GridBagLayout) bottomPanel.getLayout()).setConstraints(plotTimeZonePanel, gbc);
		bottomPanel.add(plotTimeZonePanel);
		// end top right column
		// plots span the full width below the top row
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.insets = noInsets;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		((GridBagLayout) bottomPanel.getLayout()).setConstraints(plotPanel, gbc);
		bottomPanel.add(plotPanel);
		// messages span the full width below the plots
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.insets = noInsets;
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		((GridBagLayout) bottomPanel.getLayout()).setConstraints(messagePanel, gbc);
		bottomPanel.add(messagePanel);
		// Of the three components added to the content pane, only this one has vertical weight
		// (1.0), so it takes all extra height when the window grows.
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.weightx = 0.5d;
		gbc.weighty = 1.d;
		gbc.insets = inset5Around;
		gbc.fill = GridBagConstraints.BOTH;
		((GridBagLayout) getContentPane().getLayout()).setConstraints(bottomPanel, gbc);
		getContentPane().add(bottomPanel);

		// Closing the frame goes through SymWindow to exitApplication.
		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);

		setVisible(true);

		// we'll assume that if the user specifies the server and the stream
		// then she wants to connect automatically
		if (messageServerURL != null && messageServerURL.length() > 0 && messageSource != null
				&& messageSource.length() > 0)
			connectToServer();
		else {
			serverParameterDialog.setModal(true);
			serverParameterDialog.setVisible(true);
		}
	}

	/**
	 * Window listener that calls exitApplication only when the closing window is the owner frame.
	 */
	private static class SymWindow extends WindowAdapter {
		private final DCWriterStatus owner;

		private SymWindow(DCWriterStatus parent) {
			owner = parent;
		}

		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == owner)
				owner.exitApplication();
		}
	}

	/**
	 * One history sample: the message's UTC time plus the daily byte count, incremental bytes and
	 * reconnect count it reported.
	 */
	private class StatusValueSet {
		private int reconnectsThisDay = 0;
		private int bytesThisDay = 0;
		private int incrementalBytes = 0;
		private long timeOfData = 0;
		private boolean allowNegative = true;

		StatusValueSet(long timeOfData, int bytesThisDay, int incrementalBytes, int reconnectsThisDay,
				boolean allowNeg) {
			this.timeOfData = timeOfData;
			this.allowNegative = allowNeg;
			// When negatives are not allowed, any value of zero or less keeps the default 0; for
			// example a failed parse of -1 is stored as 0, while the readout fields still show -1.
			if (allowNegative || incrementalBytes > 0)
				this.incrementalBytes = incrementalBytes;
			if (allowNegative || reconnectsThisDay > 0)
				this.reconnectsThisDay = reconnectsThisDay;
			if (allowNegative || bytesThisDay > 0)
				this.bytesThisDay = bytesThisDay;
		}
	}

	/**
	 * Rebuilds all three plots from the full status history on every call, then refreshes the time
	 * zone label; with an empty history the plots are left as they were.
	 */
	private void plotStatusData() {
		// 24 * 3,600,000 = 86,400,000 ms, one day before now.
		long time24HoursAgo = System.currentTimeMillis() - 24 * 3600000;

		if (statusData.size() > 0) {
			if (outputLevel > 3)
				writeLogLine("preparing to draw plots . . . ");
			long[] timeOfDataArrayWeek = new long[statusData.size()];
			int[] bytesThisFileArray = new int[statusData.size()];
			int[] reconnectArray = new int[statusData.size()];
			long[] timeOfDataArray24Hours = null;
			int[] incrementalBytesArray = null;
			// i24 is the last filled index of the 24-hour arrays, -1 while none is filled; i is
			// kept after the loop and ends equal to the history size.
			int i24 = -1, i = 0;
			for (i = 0; i < timeOfDataArrayWeek.length; i++) {
				// The week arrays hold every sample; the 24-hour arrays are sized on the first
				// recent sample as the count from there to the end, and the slots of older samples
				// after it are cut off before the plot.
				timeOfDataArrayWeek[i] = ((StatusValueSet) statusData.elementAt(i)).timeOfData;
				if (timeOfDataArrayWeek[i] >= time24HoursAgo) {
					if (timeOfDataArray24Hours == null) {
						// Example: ten samples whose first recent one is at index 4 get arrays of
						// 6 slots; if one later sample is older than the cutoff, only 5 are filled
						// and i24 ends at 4.
						timeOfDataArray24Hours = new long[statusData.size() - i];
						incrementalBytesArray = new int[statusData.size() - i];
					}
					i24++;
					timeOfDataArray24Hours[i24] = ((StatusValueSet) statusData.elementAt(i)).timeOfData;
					incrementalBytesArray[i24] = ((StatusValueSet) statusData.elementAt(i)).incrementalBytes;
					if (outputLevel > 8)
						writeLogLine("time: " + timeOfDataArray24Hours[i24] + " incrementalBytes: "
								+ incrementalBytesArray[i24]);
				}
				bytesThisFileArray[i] = ((StatusValueSet) statusData.elementAt(i)).bytesThisDay;
				reconnectArray[i] = ((StatusValueSet) statusData.elementAt(i)).reconnectsThisDay;
				if (outputLevel > 8)
					writeLogLine("time: " + timeOfDataArrayWeek[i] + " bytesthisfile: " + bytesThisFileArray[i]
							+ " reconnects: " + reconnectArray[i]);
			}

			if (outputLevel > 3)
				writeLogLine("preparing to draw plots ending with time: "
						+ timeOfDataArrayWeek[timeOfDataArrayWeek.length - 1]);
			// Holds for any non-empty history, since i equals the sample count here.
			if (i > 0) {
				// The 24-hour plot is redrawn only with at least two recent samples (i24 of 1 or
				// more); with a single recent sample it keeps its previous contents. copyOf trims
				// the arrays to the i24 + 1 slots actually filled.
				if (i24 > 0)
					bytesLast24HoursPlot.newPlot(Arrays.copyOf(timeOfDataArray24Hours, i24 + 1),
							Arrays.copyOf(incrementalBytesArray, i24 + 1));
				bytesLastWeekPlot.newPlot(timeOfDataArrayWeek, bytesThisFileArray);
				// Uses the plot width just computed by the daily file plot's newPlot, so this must
				// follow that call and precede the reconnect plot's own newPlot.
				reconnectPlot.forcePlotWidth(bytesLastWeekPlot.getPlotWidth());
				reconnectPlot.newPlot(timeOfDataArrayWeek, reconnectArray);
			}
		}
		// The label follows the current mode even when there was no data to plot.
		if (plotInLocalTime) {
			if (localTimeZone == null)
				plotTimeZone.setText("unknown");
			else
				plotTimeZone.setText(localTimeZone.getID());
		} else {
			plotTimeZone.setText("UTC");
		}
	}

	/**
	 * Switches the plots between UTC and the local time of the messages.
	 */
	protected void togglePlotTimeZone() {
		// Switching to UTC always succeeds; switching to local time needs a known local zone, else
		// an info dialog is shown and nothing changes, not even the plots.
		if (plotInLocalTime) {
			plotInLocalTime = false;
			// localCalendar carries the zone used for plotting, so it is changed before
			// plotStatusData redraws.
			localCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			if (outputLevel > 5)
				writeLogLine("Plotting TimeZone=" + localCalendar.getTimeZone());
			plotTimeZone.setText("UTC");
			plotTimeZoneButton.setToolTipText("Plot data in local time of messages");
		} else {
			if (localTimeZone == null) {
				runInfoDialog("Local time zone is unknown");
				return;
			}
			plotInLocalTime = true;
			localCalendar.setTimeZone(localTimeZone);
			plotTimeZone.setText(localTimeZone.getID());
			plotTimeZoneButton.setToolTipText("Plot data in UTC");
		}
		// Redraws every plot in the new zone from the existing history.
		plotStatusData();
	}

	/**
	 * clearDisplay
	 */
	protected void clearDisplay() {
		lastUpdateTime.setText("");
		lastReconnectsThisFile.setText("");
		secondsUntilNextReportCycle.setText("");
		lastDailyFileSize.setText("");
		durationOfReportingCycle.setText("");
		lastBytesInCycle.setText("");
		minutesInactive.setText("");
		lastUpdateTime.setText("");
		plotTimeZone.setText("");
		otherMessages.replaceRange("", 0, otherMessages.getText().length());
		stateMessages.replaceRange("", 0, stateMessages.getText().length());
		reconnectPlot.setVisible(false);
		bytesLast24HoursPlot.setVisible(false);
		bytesLastWeekPlot.setVisible(false);
		// Resets the countdown, clears the history and sets lastStatusTime to 0, so the next
		// status message with a positive time counts as sequential.
		countDownUpdater.setSeconds(0);
		lastStatusTime = 0;
		statusData.setSize(0);
	}

	/**
	 * Sets the window title to the message source name.
	 */
	protected void setSourceAndServerNames() {
		// Replaces the fixed "DCWriter Status" title with the message source name.
		setTitle(messageSource);
		writeLogLine("Set title to ==>" + messageSource + "<==", true);
	}

	/**
	 * Does nothing with the given text.
	 */
	protected void displayUserText(String text) {
	}

	/**
	 * Updates the readouts from the latest status values and redraws the plots.
	 */
	protected void repaintStatusInfo() {
		// MinutesInactive is read straight from the latest message body and shows "NA" when
		// absent.
		minutesInactive.setText(messageBodyProp.getProperty("MinutesInactive", "NA"));
		lastReconnectsThisFile.setText(Integer.toString(reconnectsThisDay));
		lastDailyFileSize.setText(Integer.toString(bytesThisFile));
		lastBytesInCycle.setText(Integer.toString(incrementalBytes));
		plotStatusData();
	}

	protected void processStatusMessage(String messageBody) {
		// The countdown restarts only when no messages are pending and the cycle length is known;
		// for example a 5-minute cycle sets it to 300 seconds.
		if (noMessagesPending() && updateCycleMinutes > 0)
			countDownUpdater.setSeconds(updateCycleMinutes * 60);
		lastUpdateTime.setText(messageInfoProp.getProperty("LocalTime", "Unknown"));

		String tmp = messageBodyProp.getProperty("NumberSocketReconnects", "");
		// A missing property or text that does not parse ends up negative, which is logged; the
		// negative value is still kept for the readouts.
		reconnectsThisDay = Util.parseInt(tmp, -1);
		if (reconnectsThisDay < 0)
			writeLogLine("Unable to determine re-connects value from '" + messageBodyProp + "'", true);

		tmp = messageBodyProp.getProperty("TotalBytesWrittenThisDailyFile", "-2");
		bytesThisFile = Util.parseInt(tmp, -1);
		if (bytesThisFile < 0)
			writeLogLine("Unable to get TotalBytesWrittenThisDailyFile value from '" + messageBodyProp + "'", true);

		tmp = messageBodyProp.getProperty("IncrementalBytesProcessed", "-2");
		incrementalBytes = Util.parseInt(tmp, -1);
		if (incrementalBytes < 0)
			writeLogLine("Unable to get IncrementalBytesProcessed value from '" + messageBodyProp + "'", true);

		// A message no newer than the last one is logged and resets lastStatusTime to 0, which
		// sends it through the fallback below.
		if (messageDateUTC.getTime() > lastStatusTime)
			lastStatusTime = messageDateUTC.getTime();
		else {
			writeLogLine("Status message is not sequential: "
					+ messageInfoProp.getProperty("UTCTime", "0"), true);
			lastStatusTime = 0;
		}
		// With no usable previous time, lastStatusTime becomes one cycle before this message, for
		// example 5 minutes gives 300,000 ms earlier, or 300,000 ms earlier when the cycle is
		// unknown; the 60000L keeps that product in long arithmetic.
		if (lastStatusTime <= 0) {
			if (updateCycleMinutes > 0)
				lastStatusTime = messageDateUTC.getTime() - updateCycleMinutes * 60000L;
			else
				lastStatusTime = messageDateUTC.getTime() - 300000;
		}

		// Samples are stored with negatives clamped to 0, so failed parses plot as zero.
		statusValueSet = new StatusValueSet(messageDateUTC.getTime(), bytesThisFile, incrementalBytes,
				reconnectsThisDay, false);
		// At most one sample is dropped per message: the oldest, and only if it is older than
		// 604,800,000 ms (seven days); the new sample is then appended at the end.
		if (statusData.size() > 0 && ((StatusValueSet) statusData.elementAt(0)).timeOfData < System.currentTimeMillis()
				- 7 * 24 * 3600000)
			statusData.removeElementAt(0);
		statusData.addElement(statusValueSet);
	}

	protected void processStateMessage(String messageBody) {
		// The new text starts with a newline, so length + 1 is the offset where the new line's
		// time stamp begins.
		int i = stateMessages.getText().length() + 1;
		// The run of spaces stands in for a missing local time so the entry still has a time-stamp
		// column.
		stateMessages.append("\n" + messageInfoProp.getProperty("LocalTime", "                      ")
				+ " State ==> " + messageBody);
		// Moves the caret to the start of the new entry; setting the end to i + 1 and then back to
		// i leaves an empty selection there.
		stateMessages.setSelectionStart(i);
		stateMessages.setSelectionEnd(i + 1);
		stateMessages.setSelectionEnd(i);
	}

	//
	//  usage - print the correct way to invoke DCWriterStatus on the command line
	//
	private static void usage() {
		// Prints the accepted argument forms and an example, then ends the process with status 1.
		System.out.println("");
		System.out.println("Usage:");
		System.out.println("   java DCWriterStatus [-l] [serverURL] [dataStream] [replayHours]");
		System.out.println("where");
		System.out.println("   -l          ==> write log data to file DCWriterStatus.log");
		System.out.println("   serverURL   ==> //IPaddress:Port identifying message server");
		System.out.println("   dataStream  ==> string identifying message source");
		System.out.println("   replayHours ==> integer number of hours to replay");
		System.out.println("");
		System.out.println("Example:");
		System.out.println("    java DCWriterStatus //203.0.113.64:10211 NAB.SHEF.DCWriter@203.0.113.100 168");
		System.out.println("");
		System.exit(1);
	}

	//
	//  main - parse out command line arguments and instantiate DCWriterStatus
	//
	public static void main(String[] args) {
		// -1 marks the replay hours as not yet given; the check against -1 below relies on that.
		String serverURL = null;
		String dataStream = null;
		int hoursToReplay = -1;
		boolean writeLog = false;

		for (int i = 0; i < args.length; i++) {
			// Matching is by prefix, so for example "-help" counts as a help flag and "-log" as
			// the log flag.
			if (args[i].startsWith("-?") || args[i].startsWith("/?") || args[i].startsWith("-h")
					|| args[i].startsWith("/h") || args[i].startsWith("-H") || args[i].startsWith("/H"))
				usage();
			else if (args[i].startsWith("-l") || args[i].startsWith("/l") || args[i].startsWith("-L")
					|| args[i].startsWith("/L"))
				writeLog = true;
			else if (args[i].startsWith("//")) {
				// Any argument starting with "//" is taken as the server URL; a second one prints
				// the argument's 1-based position and shows usage.
				if (serverURL == null)
					serverURL = args[i];
				else {
					System.out.println("Confused about argument " + (i + 1) + ": " + args[i]);
					System.out.println("Did you specify the serverURL twice?");
					usage();
				}
			} else {
				// A positive integer, or exactly "0", is taken as the replay hours; for example
				// "168" gives 168 hours, while "00" parses to 0 but is not "0" and "-5" is
				// negative, so both become the data stream.
				int k = Util.parseInt(args[i], -1);
				if (k > 0 || (k == 0 && args[i].equals("0"))) {
					if (hoursToReplay == -1)
						hoursToReplay = k;
					else {
						System.out.println("Confused about argument " + (i + 1) + ": " + args[i]);
						System.out.println("Did you specify the hours to replay twice?");
						usage();
					}
				} else {
					if (dataStream == null)
						dataStream = args[i];
					else {
						System.out.println("Confused about argument " + (i + 1) + ": " + args[i]);
						System.out.println("Did you specify the data stream twice?");
						usage();
					}
				}
			}
		}

		// Unspecified replay hours become 0.
		if (hoursToReplay == -1)
			hoursToReplay = 0;

		try {
			// The constructor returns only after the window is shown and either the connection
			// attempt or the modal server dialog has finished.
			DCWriterStatus dCWriterStatus = new DCWriterStatus(serverURL, dataStream, hoursToReplay, writeLog);
			// Set after construction returns, so closing the window then ends the virtual machine.
			dCWriterStatus.killVirtualMachineOnExit = true;
		} catch (Throwable t) {
			// Any failure while building or connecting prints the stack trace and exits with
			// status 1.
			t.printStackTrace();
			//Ensure the application exits with an error condition.
			System.exit(1);
		}
	}
}
