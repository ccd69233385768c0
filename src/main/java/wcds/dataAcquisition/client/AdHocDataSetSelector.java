/*
 * A modal dialog shows one table row per key of a sorted map of validation data sources, with a
 * combo box listing the value data set's description followed by each comparison description.
 * Pressing OK in create mode first builds and checks a save path, then rebuilds the caller's
 * DataSourceList: each row's chosen description becomes the value template and the row's other
 * entries become comparisons. Table rows are matched to map keys by iteration order in both
 * fillForm and fillDataSourceList, so the map must not change while the dialog is open. After the
 * dialog closes, callers read getCanceled and getSaveFilePath.
 */
package wcds.dataAcquisition.client;

import hec.data.AbstractDataApp;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DataSource;
import hec.data.tx.DataSourceList;
import hec.data.tx.DescriptionTx;
import hec.io.Identifier;
import hec.io.RmiFileChooserField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rma.awt.ButtonCmdPanel;
import rma.awt.ButtonCmdPanelListener;
import rma.awt.RMAJDialog;
import rma.awt.RmaJComboBox;
import rma.awt.RmaJTable;
import rma.util.RMAIO;

import wcds.data.DbiDataApp;

/**
 * Provides the ability for a user to select the data set
 * in which the user would like to use for a specific
 * pathname. 
 */
public class AdHocDataSetSelector extends RMAJDialog {

    Insets INSETS5555 = new Insets(5, 5, 5, 5);
    Insets INSETS5500 = new Insets(5, 5, 0, 0);
    Insets INSETS_10_5_5_5 = new Insets(10, 5, 5, 5);
    Insets INSETS5_10_0_0 = new Insets(5, 10, 0, 0);
    static String _programName = "Ad Hoc Data Selector";
    /**
     * Table column indices used for the table cells, the combo editor and the selection.
     */
    static final int DATA_SET_COL = 1;
    static final int NODE_COL = 0;
    /**
     * Maps each location key to a ValidationDataSource; TreeMap ordering sets the row order.
     */
    TreeMap _dataSourcesMap;
    /**
     * Keyed by the ValidationDataSource object, holding its combo entries with the value
     * description first; fillDataSourceList looks rows up here by the same map value.
     */
    HashMap _dataSourceComboItemHash = new HashMap();
    DataSourceList _dataSourceList; // The data source list to fill
    int _exitId = -1; // The ID of the exit button
    boolean _canceled = false; // Whether the dialog was canceled
    RmaJTable _dataTable;
    RmaJComboBox _comboEditor;
    /**
     * Set only by the create-list constructor; it makes okPressed build and check a save path
     * before closing.
     */
    boolean _createMode = false;

    String _saveFilePath = null;
    RmiFileChooserField _saveFileField = null;
    Vector _existingFileIdentifiers = null; // All existing files in the Preselected list directory
    String _listDirPath;

    /** Constructer for editing an existing list. */
    public AdHocDataSetSelector(Frame parent, TreeMap dataSourcesMap, DataSourceList sourceList) {
        // Delegating with a null directory builds the layout without a Save As field; the map must
        // be assigned before fillForm, which reads it.
        this(parent, null);
        _dataSourceList = sourceList;
        _dataSourcesMap = dataSourcesMap;

        // Closing from the window frame goes through cancelPressed so _canceled is set.
        addWindowListener(new WindowAdapter() {
                              public void windowClosing(WindowEvent e) {
                                  cancelPressed();
                              }
                          }
        );

        // Register the OK and Cancel buttons as the default buttons.
        registerEscapeKey(true);
        registerEnterKey(true);
        fillForm();
    }

    /** Constructer for creating a new list. */
    public AdHocDataSetSelector(Frame parent, TreeMap dataSourcesMap, DataSourceList sourceList, Vector existingFileIdentifiers, String listDirPath) {
        // Passing listDirPath creates the Save As field, which okPressed reads in create mode, so
        // this argument must not be null.
        this(parent, listDirPath);
        _createMode = true;
        _dataSourceList = sourceList; // The empty list
        _existingFileIdentifiers = existingFileIdentifiers;

        addWindowListener(new WindowAdapter() {
                              public void windowClosing(WindowEvent e) {
                                  cancelPressed();
                              }
                          }
        );

        // Register the OK and Cancel buttons as the default buttons.
        registerEscapeKey(true);
        registerEnterKey(true);

        _dataSourcesMap = dataSourcesMap;
        fillForm();
    }

    /**
     * Builds the layout only (table in grid row 0, optional Save As panel in row 1, buttons in row
     * 2); the table is filled by the other constructors.
     */
    public AdHocDataSetSelector(Frame parent, String listDirPath) {
        super(parent, true);

        getContentPane().setLayout(new GridBagLayout());

        // Set the location of the dialog.
        setLocation();
        setTitle(_programName);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = INSETS5555;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        String[] colName = {"Location", "Data Set"};
        _dataTable = new RmaJTable(this, colName) {
                         public Dimension getPreferredScrollableViewportSize() {
                             Dimension d = super.getPreferredScrollableViewportSize();
                             // Asks for 15 visible rows plus the header, e.g. row height 16 and
                             // header 20 give a 260 pixel viewport.
                             d.height = getRowHeight() * 15 + getTableHeader().getHeight();
                             return d;
                         }
                     };
        JScrollPane scrollPane = new JScrollPane(_dataTable);
        getContentPane().add(scrollPane, gbc);

        JPanel createPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = INSETS5555;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        getContentPane().add(createPanel, gbc);

        // The Save As field exists only when a directory is given, which the create-list
        // constructor does.
        if (listDirPath != null) {
            // Save As
            _listDirPath = listDirPath;
            Vector filters = new Vector();
            filters.add("*.validationEditor");
            _saveFileField = new RmiFileChooserField("", 10);
            _saveFileField.setDefaultPath(listDirPath);
            _saveFileField.setFilters(filters);
            _saveFileField.setSaving();
            JLabel fileLabel = new JLabel("Save As:");
            fileLabel.setLabelFor(_saveFileField);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = INSETS5555;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            createPanel.add(fileLabel, gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.insets = INSETS5555;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            createPanel.add(_saveFileField, gbc);
        }

        ButtonCmdPanel okApplyCancel = new ButtonCmdPanel(ButtonCmdPanel.OK | ButtonCmdPanel.CANCEL);
        okApplyCancel.addCmdPanelListener(new ButtonCmdPanelListener() {
                                               public void buttonCmdActionPerformed(ActionEvent event) {
                                                   _exitId = event.getID();
                                                   // Other IDs than OK and Cancel are only recorded
                                                   // in _exitId.
                                                   if (_exitId == ButtonCmdPanel.OK) {
                                                       okPressed();
                                                   } else if (_exitId == ButtonCmdPanel.CANCEL) {
                                                       cancelPressed();
                                                   }
                                               }
                                           }
        );
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = INSETS5555;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        getContentPane().add(okApplyCancel, gbc);
    }

    void fillForm() {
        // Fill the table with one row per location, offering its data sets in a combo box.
        Set keys = _dataSourcesMap.keySet();
        Iterator i = keys.iterator();
        // Starting at -1 makes the first key row 0; row indices follow the map's key order.
        int ii = -1;
        while (i.hasNext()) {
            ii++;
            Object key = i.next();
            Vector comboItems = new Vector();
            ValidationDataSource vds = (ValidationDataSource) _dataSourcesMap.get(key);
            // The value template's description is the first combo item and the row's initial
            // selection.
            DataSetTxTemplate value = vds.getValueTemplate();
            String s = value.getDescriptionTx().toString();
            comboItems.add(s);
            List comparisonList = vds.getComparisonList();
            if (comparisonList != null) {
                for (int jj = 0; jj < comparisonList.size(); ++jj) {
                    DataSetTxTemplate comparison = (DataSetTxTemplate) comparisonList.get(jj);
                    s = comparison.getDescriptionTx().toString();
                    comboItems.add(s);
                }
            }
            // The value description is always added first, so every key gets a row and row numbers
            // stay aligned with key order.
            if (comboItems.size() > 0) {
                _dataSourceComboItemHash.put(vds, comboItems);
                _dataTable.setCell(key.toString(), ii, NODE_COL);
                _dataTable.setCell(comboItems.get(0), ii, DATA_SET_COL);
                _dataTable.setComboBoxRowEditor(ii, DATA_SET_COL, comboItems);
            }
        }
        // Locations are read-only; only the data set column can be edited.
        _dataTable.setColumnEnabled(false, NODE_COL);
        _dataTable.setPopupMenuEnabled(false);
    }

    public void setVisible(boolean b) {
        if (b) {
            // Deferred until after the dialog is shown so the first row's data set cell is
            // selected and its combo editor gets keyboard focus.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        int row = 0;
                        int col = DATA_SET_COL;
                        _dataTable.setRowSelectionInterval(row, row);
                        _dataTable.setColumnSelectionInterval(col, col);
                        _dataTable.editCellAt(row, col);
                        Component editorComp = _dataTable.getEditorComponent();
                        if (editorComp != null) {
                            editorComp.requestFocus();
                        }
                    }
                }
            );
        }
        super.setVisible(b);
    }

    void fillDataSourceList() {
        // With no DBI connection the list is left unchanged and the dialog reports a cancel.
        if (DbiDataApp.app() == null) {
            RMAIO.postError(this, "Unable to Connect to DBI");
            _canceled = true;
            return;
        }
        AbstractDataApp dataApp = DbiDataApp.app();

        // Existing entries are dropped, so the list ends up holding exactly the rebuilt sources.
        _dataSourceList.clear();

        // Rebuild the data sources from the selected data set of each row.
        Set keys = _dataSourcesMap.keySet();
        Iterator i = keys.iterator();
        int ii = -1;
        while (i.hasNext()) {
            ii++;
            try {
                DataSource ds = (DataSource) _dataSourcesMap.get(i.next());
                // The row is found by the same key iteration order used in fillForm.
                String selVal = (String) _dataTable.getValueAt(ii, DATA_SET_COL);
                DescriptionTx selValDesc = new DescriptionTx(selVal);
                DataSetTxTemplate selTemplate = new DataSetTxTemplate(selValDesc);
                ValidationDataSource dataSource = new ValidationDataSource(selTemplate, dataApp);
                Vector comboItems = (Vector) _dataSourceComboItemHash.get(ds);
                // Every entry that differs from the selection becomes a comparison, in combo
                // order; with entries A, B, C and B selected, the value is B and the comparisons
                // are A then C.
                for (int jj = 0; jj < comboItems.size(); ++jj) {
                    String s = (String) comboItems.get(jj);
                    if (!s.equals(selVal)) {
                        DescriptionTx comparisonDesc = new DescriptionTx(s);
                        DataSetTxTemplate comparisonTemplate = new DataSetTxTemplate(comparisonDesc);
                        dataSource.addComparison(comparisonTemplate);
                    }
                } // end-for: jj
                _dataSourceList.add(dataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  // end-while: i
    }

    public void okPressed() {
        if (_createMode) {
            // Don't validate, if PreSelectedList is just closed and not Created
            // Get the filename of the dialogs stored identifier
            _saveFilePath = _saveFileField.getText().trim();
            // Spaces become underscores, e.g. "my list" becomes "my_list".
            _saveFilePath = _saveFilePath.replace(' ', '_');

            // Make sure filename is there
            if (_saveFilePath.length() < 1) {
                RMAIO.postError(this, "The Pre-Selected List filename must be defined.");
                return;
            }

            // Make sure it's a full path
            if (!RMAIO.isFullPath(_saveFilePath)) {
                // A bare name goes under the list directory, so "my_list" in directory D becomes
                // "D/my_list".
                _saveFilePath = _listDirPath + "/" + _saveFilePath;
            }

            // Add Extension
            if (_saveFilePath.indexOf(".validationEditor") == -1) {
                _saveFilePath = _saveFilePath.concat(".validationEditor");
            }

            // Check against existing files
            for (int ii = 0; ii < _existingFileIdentifiers.size(); ++ii) {
                Identifier id = (Identifier) _existingFileIdentifiers.get(ii);
                String idFilePath = id.getPath();
                if (_saveFilePath.equals(idFilePath)) { // Case sensitive equality check
                    int retval = RMAIO.postYesNoWarning(this, _saveFilePath + " already exists. Do you want to replace it?");
                    // Any answer other than yes clears the path and keeps the dialog open for
                    // a new name.
                    if (retval != JOptionPane.YES_OPTION) {
                        _saveFilePath = null;
                        return;
                    }
                }
            }
        }
        // Reached only when no create-mode check returned early; the list is rebuilt before
        // hiding, and a failed DBI connection still closes the dialog but marks it canceled.
        fillDataSourceList();
        setVisible(false);
    }

    public void cancelPressed() {
        // Hiding the dialog leaves the data source list untouched.
        _canceled = true;
        setVisible(false);
    }

    /**
     * True after Cancel, a window close, or an OK with no DBI connection.
     */
    public boolean getCanceled() {
        return (_canceled);
    }

    /**
     * Null unless create mode accepted a name; a declined overwrite also resets it to null.
     */
    public String getSaveFilePath() {
        return (_saveFilePath);
    }
}
