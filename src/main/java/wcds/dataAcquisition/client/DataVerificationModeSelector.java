/*
 * Modal dialog where the user picks how validation data sets are gathered: from a map of data
 * sources passed in ("Selected Icons") or from a pre-selected list file chosen by name in a combo
 * box. It also holds display options for quality flags. The public constructor builds the widgets
 * through the private one, stores its inputs, creates a first ValidationDataSourceList, wires the
 * listeners, fills the combo box and restores saved choices, then enables the usable modes and
 * selects one. Selecting a mode button fires a listener that fills the shared _dataSourceList from
 * the map or enables the combo box. After the dialog closes, callers read getCanceled and then
 * getDataSourceList, which in list mode builds a fresh list from the chosen file.
 */
package wcds.dataAcquisition.client;

import hec.client.ClientApp;
import hec.client.ClientWorkspace;
import hec.data.AbstractDataApp;
import hec.data.tx.DataSource;
import hec.data.tx.DataSourceList;
import hec.heclib.util.HecTime;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.properties.HECGlobalProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.awt.ButtonCmdPanel;
import rma.awt.ButtonCmdPanelListener;
import rma.awt.RMAInsets;
import rma.awt.RMAJDialog;
import rma.awt.event.ReflectMultiListener;
import rma.util.RMAIO;
import rma.util.RMASort;

import wcds.cavi.client.CAVI;
import wcds.data.DbiDataApp;
import wcds.dataAcquisition.transform.ValidateTransformControl;

/**
 * Dialog for the user to select a validation mode (selected icons or a
 * pre-selected list) and the display options.
 */

public class DataVerificationModeSelector extends RMAJDialog 
{
    public static String _programName = "Select Data Validation Data Sets";
    DataSourceList _dataSourceList = null;
    Vector _fileIdentifiers;
    JFrame _parent;
    TreeMap _dataSourcesMap=null;
    CAVI  _cavi=null;
    ClientWorkspace _wksp = null;
    ValidateTransformControl _valTranControl = null;
    String _transactionName = "";
    HecTime _startTime;
    HecTime _endTime;
    boolean _canceled = false;
    
    ButtonGroup _listButtonGroup=null;
    JRadioButton _adHocModeJRadioButton=null;
    JRadioButton _listModeJRadioButton=null;
    JComboBox _selectionList = null;
    JCheckBox _showComparisons = null;
    
    ButtonGroup _displayButtonGroup=null;
    JRadioButton _displayAllLocs = null;
    JRadioButton _displaySpecificLocs = null;
    JCheckBox _showQuestionable = null;
    JCheckBox _showMissing = null;
    JCheckBox _showRejected = null;

    ReflectMultiListener _listener = new ReflectMultiListener();

    /**
     * Builds only the widgets and the OK/Cancel panel, with no data, listeners or saved state; the
     * public constructor must run it first and then fill everything else in.
     */
    private DataVerificationModeSelector(JFrame parent )
    {
        super( parent,true );
        
        _parent = parent;

        GridBagConstraints gbc;

        // Frame inits
        getContentPane().setLayout(new GridBagLayout());
        setLocation();
        setTitle(_programName);

        _listButtonGroup= new ButtonGroup();
        _adHocModeJRadioButton = new JRadioButton("Selected Icons");
        _adHocModeJRadioButton.setMnemonic('A');
        _listButtonGroup.add(_adHocModeJRadioButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(_adHocModeJRadioButton, gbc);

        _listModeJRadioButton = new JRadioButton("List");
        _listModeJRadioButton.setMnemonic('L');
        _listButtonGroup.add(_listModeJRadioButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(_listModeJRadioButton, gbc);
       
        JLabel selListLabel = new JLabel ("Selection List");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = RMAInsets.insets(5,10,0,0);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(selListLabel, gbc);
        
        _selectionList = new JComboBox();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.insets = RMAInsets.INSETS5555;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(_selectionList, gbc);
        
        JPanel displayOptionsPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = RMAInsets.insets(10,5,5,5);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(displayOptionsPanel, gbc);
        displayOptionsPanel.setBorder(new TitledBorder("Display Options"));
        
        _showComparisons = new JCheckBox("Show Comparisons");
        _showComparisons.setMnemonic('C');
        // Stays hidden, but its value is still loaded and saved through the global properties.
        _showComparisons.setVisible(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        displayOptionsPanel.add(_showComparisons, gbc);        

        _displayButtonGroup= new ButtonGroup();
        _displayAllLocs = new JRadioButton("Display All Locations");
        _displayAllLocs.setMnemonic('D');
        _displayButtonGroup.add(_displayAllLocs);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        displayOptionsPanel.add(_displayAllLocs, gbc);
        
        _displaySpecificLocs = new JRadioButton("Display Locations With Specific Quality Flags");
        _displaySpecificLocs.setMnemonic('F');
        _displayButtonGroup.add(_displaySpecificLocs);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        displayOptionsPanel.add(_displaySpecificLocs, gbc);
        
        JPanel showPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = RMAInsets.insets(10,5,5,5);
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        displayOptionsPanel.add(showPanel, gbc);
        
        _showQuestionable = new JCheckBox("Questionable");
        _showQuestionable.setMnemonic('Q');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        showPanel.add(_showQuestionable, gbc);
        
        _showMissing = new JCheckBox("Missing");
        _showMissing.setMnemonic('M');
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        showPanel.add(_showMissing, gbc);
        
        _showRejected = new JCheckBox("Rejected");
        _showRejected.setMnemonic('R');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = RMAInsets.INSETS5500;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        showPanel.add(_showRejected, gbc);  
     
        ButtonCmdPanel okApplyCancel = new ButtonCmdPanel(
                                                    ButtonCmdPanel.OK |
                                                    ButtonCmdPanel.CANCEL);
        okApplyCancel.addCmdPanelListener(new ButtonCmdPanelListener(){
                public void buttonCmdActionPerformed(ActionEvent e)
                   {
                    int exitId = e.getID();

                    if(exitId == ButtonCmdPanel.OK)
                    {
                        okPressed();
                    }
                    else if(exitId == ButtonCmdPanel.CANCEL)
                    {
                        cancelPressed();
                    }
                  }
               });
        gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 2;
		gbc.insets = RMAInsets.INSETS5555;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTHWEST;		
        getContentPane().add(okApplyCancel, gbc);

    }

    /**
     * Either fileList or dataSourcesMap must be non-empty or an IllegalArgumentException is
     * thrown; listMode is only a request and is ignored when the combo box ends up empty.
     */
    public DataVerificationModeSelector( JFrame parent,
                                         CAVI  cavi,
                                         HecTime startTime,
                                         HecTime endTime,
                                         TreeMap dataSourcesMap,
                                         Vector fileList,
                                         boolean listMode,
                                         ValidateTransformControl valTranControl)
    {
        this(parent);

        _valTranControl = valTranControl;
        _cavi=cavi;
        _wksp=CAVI.Workspace();
        _dataSourcesMap=dataSourcesMap;
        _fileIdentifiers = fileList;
        _startTime = startTime;
        _endTime = endTime;
      
        AbstractDataApp dataApp = DbiDataApp.app();
        
        // Must run before the list is built because it sets _transactionName, which the
        // ValidationDataSourceList constructor receives.
        buildTransactionName(_cavi,_wksp );
        _dataSourceList = new ValidationDataSourceList(
                                startTime, endTime,
                                _wksp.getTimeZone(),
                                dataApp,
                                _valTranControl,
                                _cavi.getGlobalProperties(),
                                _transactionName);
                                
        // Listeners go in before the mode buttons are selected below, so that selection fires the
        // mode listener and fills or enables the right source; initToProperties' display choice
        // likewise fires the listener that enables the flag checkboxes.
        initListeners();

        // The combo box is filled before initToProperties so the saved list name can be matched
        // against its items.
        fillSelectionList();
        initToProperties();
        
        // The check comes after the setup, so it covers the stored arguments, and it comes before
        // any mode is selected, so neither mode handler runs on two empty sources.
        if( (fileList == null || fileList.size() < 1) &&
            (dataSourcesMap == null || dataSourcesMap.size() < 1) )
        {
            throw new IllegalArgumentException("Must have file identifiers or nodes.");
        }        
        
		// With a map but no list files, list mode is disabled; with no map, ad-hoc mode is
		// disabled; with both, both stay enabled.
		if ((dataSourcesMap != null) && (dataSourcesMap.size() >=1))
		{
			if ((fileList == null) || (fileList.size() < 1))
			{
				_listModeJRadioButton.setEnabled(false);
			}
		}
		else
		{
			_adHocModeJRadioButton.setEnabled(false);
		}
		
        // Selecting a button here fires the mode listener, so the ad-hoc branch fills
        // _dataSourceList from the map right away.
        if(listMode && (_selectionList.getItemCount() > 0) )
        {
            _listModeJRadioButton.setSelected( true );
        }
        else
        {
            _adHocModeJRadioButton.setSelected( true );
        }
    }
    
    /**
     * Joins fixed text, the workspace title and the user, stores the result in _transactionName
     * and returns it; e.g. title "Basin" and user "user1" give "cavi-Validation
     * Editor-Basin-user1".
     */
    private String buildTransactionName(ClientApp app,ClientWorkspace wksp )
    {
         StringBuffer sbTransactionName = new StringBuffer("cavi");
         sbTransactionName.append("-Validation Editor-");       
         sbTransactionName.append(wksp.getTitleName());
         sbTransactionName.append("-");
         sbTransactionName.append(app.getUser());
         _transactionName = sbTransactionName.toString();          
         return _transactionName;
     }
    

    /**
     * Opens an AdHocDataSetSelector at screen position 100,100 over the shared map and data source
     * list; either exit path simply returns.
     */
    private void showAdHocSelector()
    {
        AdHocDataSetSelector adHocSelector
            = new AdHocDataSetSelector(_parent,
                                       _dataSourcesMap,
                                       _dataSourceList);
        adHocSelector.setLocation( 100, 100 );
        adHocSelector.pack();
        adHocSelector.setVisible( true );
        if( adHocSelector.getCanceled() == true )
        {
            return;
        }
    }

    /**
     * In list mode the chosen file name is resolved to an Identifier, opened through the workspace
     * and read into a new ValidationDataSourceList that replaces the shared field; any exception
     * is posted to the user and null is returned. In ad-hoc mode it returns the list the mode
     * listener already filled from the map.
     */
    public DataSourceList getDataSourceList()
    {
        if( _listModeJRadioButton.isSelected() )
        {
            Identifier selectedList = getListIdentifier();
            Identifier selectedListFile = _wksp.openRemoteFileID(selectedList);            
           
            // Null here means no combo item matched a file identifier, including an empty
            // selection.
            if( selectedList == null )
            {
                RMAIO.postError(_parent, "List Mode was chosen without specifying a Pre-Selected List File." );
                return null;
            }

            HecFile listFile = selectedListFile.getFile();

            try
            {
                TimeZone wkspTz = _wksp.getTimeZone();
                AbstractDataApp dataApp = DbiDataApp.app();

                _dataSourceList = new ValidationDataSourceList(_startTime, _endTime,
                                                         wkspTz,
                                                         dataApp,
                                                         _valTranControl,
                                                         _cavi.getGlobalProperties(), 
                                                         listFile,
                                                         _transactionName);
                return _dataSourceList;                                                         
            }
            catch( Exception e )
            {
                RMAIO.postError( _parent, e.getMessage() );
                return null;
            }
        }
        else
        {
            return _dataSourceList;
        }
      
    }
    
    /**
     * Run by the mode listener when the list button is selected; with an empty combo box it clicks
     * the ad-hoc button instead, which fires the listener again into the ad-hoc branch.
     */
    void initListModeDataSourceList()
    {
        if( _selectionList.getItemCount() < 1 )
        {
            _adHocModeJRadioButton.doClick();
            return;
        }
       
        _selectionList.setEnabled( true );
    }

    /**
     * Run by the mode listener for ad-hoc mode; with no map it falls back by clicking the list
     * button. The constructor's rule that at least one source is non-empty keeps these two
     * fallbacks from clicking each other back and forth.
     */
    void initAdHocModeDataSourceList()
    {
       if( _dataSourcesMap == null || _dataSourcesMap.size() < 1 )
       {
            _listModeJRadioButton.doClick();
            return;
       }
                
        // Swing change listeners also fire on arm, press and rollover events, so this can run many
        // times; clearing first keeps repeated calls from adding the same sources twice.
        _dataSourceList.clear();
        // The map is a TreeMap, so data sources are added in sorted key order.
        Set keys = _dataSourcesMap.keySet();
        Iterator keyIterator = keys.iterator();
        while(keyIterator.hasNext() )
        {
            DataSource ds = (DataSource)_dataSourcesMap.get(keyIterator.next());
            _dataSourceList.add(ds);
        }
        _selectionList.setEnabled( false );
    }

    void initListeners()
    {
        // One listener serves both mode buttons and checks which one is selected, so a state
        // change from either button routes to the same two handlers.
        ChangeListener modeListener = new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            if( _listModeJRadioButton.isSelected() )
            {
                initListModeDataSourceList();
            }
            else if( _adHocModeJRadioButton.isSelected() )
            {
                initAdHocModeDataSourceList();
            }
          }
        };
        _adHocModeJRadioButton.addChangeListener( modeListener );
        _listModeJRadioButton.addChangeListener( modeListener );
        
        // The three quality flag checkboxes are enabled only while "specific quality flags" is
        // selected; their checked state is kept while disabled.
        ChangeListener displayListener = new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
   
            boolean tf = _displaySpecificLocs.isSelected();
            if( tf == true )
            {
                _showQuestionable.setEnabled( true );                                                                                            
                _showRejected.setEnabled( true );                                                                                            
                _showMissing.setEnabled( true );   
            }
            else
            {
                _showQuestionable.setEnabled( false );                                                                                            
                _showRejected.setEnabled( false );                                                                                            
                _showMissing.setEnabled( false );   
            }
            
          }
        };
        _displaySpecificLocs.addChangeListener( displayListener );
        _displayAllLocs.addChangeListener( displayListener );

        // Closing the window counts as Cancel, so getCanceled reports true.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelPressed();
            }
        });

        registerEscapeKey( true );
        registerEnterKey( true );

    }

    /**
     * Restores the last saved choices from the global properties. A missing display mode defaults
     * to specific quality flags, while an unrecognized one selects neither button and leaves the
     * checkboxes in their initial enabled state.
     */
    void initToProperties()
    {
        HECGlobalProperties globalProp = _cavi.getGlobalProperties();
		String listname = globalProp.getProp( "Selection List" );

		if (listname != null)
		{
			// If the saved name is not among the combo items, the current selection is left as is.
			_selectionList.setSelectedItem(listname);	
		}

		String displayMode = globalProp.getProp("Display Mode");

		if (displayMode != null)
		{
            if (displayMode.equals("Display All Locations"))
			{
				_displayAllLocs.setSelected( true );
			}
            else if (displayMode.equals("Display Locations With Specific Quality Flags"))
			{
				_displaySpecificLocs.setSelected( true );          
			}
		}
		else
		{
			// Default to Display Specific Locations.
			_displaySpecificLocs.setSelected(true);
		}

		// Boolean.valueOf treats a missing property (null) or any text other than "true" (ignoring
		// case) as false.
		_showComparisons.setSelected( Boolean.valueOf(globalProp.getProp( "Show Comparisons" )).booleanValue() );
		_showQuestionable.setSelected( Boolean.valueOf(globalProp.getProp( "Questionable" )).booleanValue() );
		_showMissing.setSelected( Boolean.valueOf(globalProp.getProp( "Missing" )).booleanValue() );
		_showRejected.setSelected( Boolean.valueOf(globalProp.getProp( "Rejected" )).booleanValue() );
	}

    /**
     * Writes the dialog's choices back to the global properties and saves them; it runs only from
     * okPressed.
     */
    void saveProperties()
    {
		HECGlobalProperties globalProp = _cavi.getGlobalProperties();

		// The list name is saved only in list mode, so confirming in ad-hoc mode keeps the
		// previously saved name.
		if (_listModeJRadioButton.isSelected())
		{
			Object selected = _selectionList.getSelectedItem();
			if (selected != null)
			{
				globalProp.setProp("Selection List",selected.toString());
			}
		}

		// getDisplay returns the same strings initToProperties compares against, so the display
		// mode round-trips between sessions.
		String value = getDisplay();
        globalProp.setProp("Display Mode", value);

        globalProp.setProp("Show Comparisons", (new Boolean(true)).toString() );
        globalProp.setProp("Questionable", (new Boolean(_showQuestionable.isSelected())).toString() );
        globalProp.setProp("Rejected", (new Boolean(_showRejected.isSelected())).toString() );
        globalProp.setProp("Missing", (new Boolean(_showMissing.isSelected())).toString() );
        
		globalProp.saveProperties();
    }

    /**
     * Fills the combo box with the bare file name of each identifier's path, sorted; e.g. paths
     * ".../lists/b.lst" and ".../lists/a.lst" show as "a.lst", "b.lst". A null identifier vector
     * leaves the box empty.
     */
    void fillSelectionList()
    {
        if( _fileIdentifiers == null )
        {
            return;
        }
        Vector fileNames = new Vector( _fileIdentifiers.size() );
        for( int ii=0; ii<_fileIdentifiers.size(); ++ii )
        {
            Identifier id = (Identifier)_fileIdentifiers.get(ii);
            fileNames.add( RMAIO.getFileFromPath( id.getPath() ) );
        }
        RMASort.quickSort( fileNames );
        _selectionList.setModel( new DefaultComboBoxModel(fileNames) );
    }
    
    public boolean getCanceled()
    {
        return _canceled;
    }

    /**
     * Reverses fillSelectionList by matching the selected name against each identifier's file
     * name; if two paths share a file name, the first in vector order wins. Returns null when
     * there are no identifiers, no selection or no match.
     */
    public Identifier getListIdentifier()
    {
        if( _fileIdentifiers == null )
        {
            return null;
        }
        Object selected = _selectionList.getSelectedItem();
        if( selected == null )
        {
            return null;
        }
        String filename = selected.toString();
        for( int ii=0; ii<_fileIdentifiers.size(); ++ii )
        {
            Identifier id = (Identifier)_fileIdentifiers.get(ii);
            if( filename.equals( RMAIO.getFileFromPath( id.getPath() ) ) )
            {
                return id;
            }
        }
        return null;
    }

    /**
     * Returns null when neither display button is selected.
     */
    public String getDisplay()
    {
        if( _displayAllLocs.isSelected() )
		{
			return "Display All Locations";
		}
		else if( _displaySpecificLocs.isSelected() )
		{
			return "Display Locations With Specific Quality Flags";
		}   
        return null;
    }

    /**
     * Saves the choices before hiding; _canceled stays false, so callers go on to use the
     * selection.
     */
    public void okPressed()
    {
        saveProperties();
        setVisible(false);
    }

    /**
     * Hides without saving, so the global properties keep their earlier values.
     */
    public void cancelPressed()
    {
        _canceled = true;
        setVisible(false);
    }


}
