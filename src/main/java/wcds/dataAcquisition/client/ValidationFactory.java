/*
 * Opens the validation editor from either the data acquisition map or the data status summary, or
 * saves an ad hoc selection as a reusable list file. Each validation entry point first checks the
 * DBI connection through initialize. It then builds a name-keyed TreeMap of ValidationDataSource
 * objects, reads a time window, looks up the optional RMI validate-transform server and shows
 * DataVerificationModeSelector. The chosen DataSourceList is filtered on a FilterDsl thread, which
 * then opens VerifyDataDlg on the Swing event thread using the static _permissions. A
 * booleanContainer listMode is shared by buildNodeVector and checkNodeAndFileLists, which may
 * change it before it reaches the dialogs.
 */
package wcds.dataAcquisition.client;

import hec.client.ClientApp;
import hec.client.ClientWorkspace;
import hec.client.HecClientFrame;
import hec.data.AbstractDataApp;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DataSourceList;
import hec.data.tx.DescriptionTx;
import hec.data.tx.awt.VerifyDataDlg;
import hec.dssmapgui.client.DmgTSLocationGlyph;
import hec.dssmapgui.client.TsDataSetName;
import hec.dssmapgui.model.TSLocationSet;
import hec.dssmapgui.model.TsNode;
import hec.heclib.util.HecTime;
import hec.heclib.util.booleanContainer;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.security.ApplicationPermissionCollection;

import java.awt.Component;
import java.rmi.Naming;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import rma.util.RMAIO;
import rma.util.RMASort;

import wcds.cavi.client.CAVI;
import wcds.cavi.client.CaviDataAcqMode;
import wcds.cavi.client.DataStatusSummary;
import wcds.data.DbiDataApp;
import wcds.dataAcquisition.transform.ValidateTransformControl;
import wcds.dbi.RmiDbiWrapper;

/**
 * A launch pad for the Validation Editor.
 */
public class ValidationFactory
{
    /**
     * Shared by every VerifyDataDlg that FilterDsl opens; it stays null until setPermissions is
     * called.
     */
    private static ApplicationPermissionCollection[] _permissions;


	///////////////////////////////////////////////////////////////////////////
	//
	// --- PUBLIC METHODS ---
	//
	///////////////////////////////////////////////////////////////////////////
	static public void showDataVerify(CaviDataAcqMode parent, boolean showWarnings) 
	{
        // Starts true, meaning pre-selected lists are preferred; buildNodeVector clears it when
        // the map has a selection, and checkNodeAndFileLists may set it either way.
        booleanContainer listMode = new booleanContainer(true);
		HecClientFrame frame = parent.getFrame();

		try {
			// Without a connected DBI no data sources can be built, so the error is posted and
			// nothing is shown.
			initialize();
		} catch (Exception e) {
			RMAIO.postError(frame, e.getMessage());
			return;
		}
        
        // Node discovery runs before the check below because the check decides listMode from
        // whether each of these two lists is empty.
        Vector nodeList = buildNodeVector(listMode, parent);
        Vector fileList = buildPslFileList(listMode, frame);
        
        try {
            // Throws only when both lists are null or empty; the message is shown to the user
            // instead of an empty selector.
            checkNodeAndFileLists(listMode, fileList, nodeList, frame, showWarnings);
        } catch (Exception e) {
            RMAIO.postError(frame, e.getMessage());
            return;
        }
        
		// May be null when the server URL property is unset or the lookup fails; the selector is
		// still shown with the null control.
		ValidateTransformControl valTranControl = lookupValidateServer(frame);

		CAVI cavi = (CAVI) ClientApp.app();
		TreeMap dataSourcesMap = buildNodeDataSources(nodeList);
		
		HecTime startTime = new HecTime();
		HecTime endTime = new HecTime();
		parent.getTimeWindow(startTime, endTime);

		// Use a special dialog to select between a location version and
		// a predefined set of DataSetTx's.
		DataVerificationModeSelector modeSelector = new DataVerificationModeSelector(frame,
			cavi, startTime, endTime, dataSourcesMap, fileList, listMode.value, valTranControl);
		modeSelector.pack();
		modeSelector.setVisible(true);
		// A cancelled dialog or a null DataSourceList ends the action without filtering.
		if (modeSelector.getCanceled()) {
			return;
		}

		DataSourceList dsl = modeSelector.getDataSourceList();
		if (dsl == null) {
			return;
		}

		// Filtering runs on its own thread so the calling thread is not held while it runs; the
		// result dialog is posted back to the event thread.
		FilterDsl filterDsl = new FilterDsl(dsl, frame);
		filterDsl.start();
	}


	/**
	 * The status-summary variant takes its data sets and time window from the summary, offers no
	 * pre-selected files and always passes listMode false.
	 */
	static public void showDataVerify(DataStatusSummary parent) 
	{
        // Prerequisites
		try {
			initialize();
		} catch (Exception e) {
			RMAIO.postError(parent, e.getMessage());
			return;
		}

		CAVI cavi = (CAVI) ClientApp.app();
        
		// Get the parent selected data sets
		Vector selectedDataSets = parent.getSelectedDataSets();
		// An empty selection returns without any message.
		if(selectedDataSets.size()  < 1) {
			return;
		}

		TreeMap dataSourcesMap = buildStatusDataSources(selectedDataSets);
        
		HecTime startTime = parent.getStartTime();
		HecTime endTime   = parent.getEndTime();
        Vector fileList = null;
        boolean listMode = false;
        ValidateTransformControl valTranControl = lookupValidateServer(CAVI.frame());
        
		// Use a special dialog to select between a location version and
		// a predefined set of DataSetTx's.
		DataVerificationModeSelector modeSelector = new DataVerificationModeSelector(parent,
        cavi, startTime, endTime, dataSourcesMap, fileList, listMode, valTranControl);
		modeSelector.pack();
		modeSelector.setVisible(true);

		if (modeSelector.getCanceled()) {
			return;
		}

		DataSourceList dsl = modeSelector.getDataSourceList();
		if (dsl == null) {
			return;
		}

		FilterDsl filterDsl = new FilterDsl(dsl, CAVI.frame());
		filterDsl.start();
	}


	static public void createSelectionList(CaviDataAcqMode parent) 
	{
        booleanContainer listMode = new booleanContainer(true);
		HecClientFrame frame = parent.getFrame();
        
        Vector nodeList = buildNodeVector(listMode, parent);
        Vector fileList = buildPslFileList(listMode, frame);
        try {
            checkNodeAndFileLists(listMode, fileList, nodeList, frame, false);
        } catch (Exception e) {
            RMAIO.postError(frame, e.getMessage());
            return;
        }
		// No validate server and no data app are passed here, because the list is only collected
		// and written to a file, not validated.
		ValidateTransformControl valTranControl = null;
		CAVI cavi = (CAVI) ClientApp.app();
		AbstractDataApp dataApp = null;
		TreeMap dataSourcesMap = buildNodeDataSources(nodeList);
		
		HecTime startTime = new HecTime();
		HecTime endTime = new HecTime();
		parent.getTimeWindow(startTime, endTime);
		String transactionName = null;
		ValidationDataSourceList dataSourceList = new ValidationDataSourceList(
				startTime, endTime, CAVI.Workspace().getTimeZone(), dataApp, 
				valTranControl, cavi.getGlobalProperties(), transactionName);

		StringBuffer listDirPath = new StringBuffer();
		String workspacePath = CAVI.Workspace().getWorkspacePath();

		listDirPath.append(workspacePath);
		// Adds a separator only when missing, so "/ws" and "/ws/" both become "/ws/shared".
		if(listDirPath.charAt(listDirPath.length() - 1) != '/') {
			listDirPath.append("/");
		}
		listDirPath.append("shared");
		AdHocDataSetSelector adHocSelector = new AdHocDataSetSelector(frame, 
			dataSourcesMap, dataSourceList, fileList, listDirPath.toString());
		adHocSelector.setLocation(100, 100);
		adHocSelector.pack();
		adHocSelector.setVisible(true);
		if(adHocSelector.getCanceled()) {
			return;
		}

		// save the list to the selected file
		String saveFilePath = adHocSelector.getSaveFilePath();
		Identifier listId = new Identifier(saveFilePath);
		System.out.println("Saving: " + saveFilePath);

		// Reuses an existing remote file if one can be opened, otherwise creates it; if both
		// return null, or the file is null, nothing is saved and no message is shown.
		Identifier saveId = CAVI.Workspace().openRemoteFileID(listId);
		if(saveId == null) {
			saveId = CAVI.Workspace().newRemoteFileID(listId);
		}
		if(saveId == null) {
			return;
		}

		HecFile saveFile = saveId.getFile();
		if(saveFile == null) {
			return;
		}
		dataSourceList.writeFile(saveFile);
	}


	///////////////////////////////////////////////////////////////////////////
	//
	// --- PUBLIC CLASSES ---
	//
	///////////////////////////////////////////////////////////////////////////
	public static class FilterDsl extends Thread {
		/**
		 * Holds the selected list and the frame used as owner for the error message.
		 */
		DataSourceList _dsl;
		HecClientFrame _frame = null;

		public FilterDsl(DataSourceList dsl, HecClientFrame frame) {
			_dsl = dsl;
			_frame = frame;
		}

		public void run() {
			// Runs the filter off the event thread and reports the number of matching records; a
			// count below one shows an error instead of the dialog.
			int numrecs = _dsl.filter(_frame);
			if(numrecs < 1) {
				// Swing components are only touched through invokeLater, since run executes on
				// this worker thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						RMAIO.postError(_frame, "No Data Sets match Filtering Criteria.");
					}
				});
				return;
			}

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					VerifyDataDlg dlg = new VerifyDataDlg(_dsl);
                    dlg.setPermissions(_permissions);
                    dlg.setVisible(true);
				}
			});
			
		} 
	}


	///////////////////////////////////////////////////////////////////////////
	//
	// --- PRIVATE METHODS ---
	//
	///////////////////////////////////////////////////////////////////////////
	private static TreeMap buildStatusDataSources(Vector selectedDataSets)
	{
		// Keys are the data source names, so two selections with the same name leave only the
		// later one in the map.
		TreeMap dataSourcesMap = new TreeMap();
		AbstractDataApp dataApp = DbiDataApp.app();
		
		// For each selected data set
		for(int i = 0; i < selectedDataSets.size(); i++)
		{
			try {
			// A failure on one item, including a failed cast, only prints its stack trace; the
			// loop continues with the next item.
			TimeSeriesContainer tscontainer = (TimeSeriesContainer) selectedDataSets.get(i);
			DescriptionTx desc = new DescriptionTx(tscontainer.fullName);
			DataSetTxTemplate template = new DataSetTxTemplate(desc);
			ValidationDataSource dataSource = new ValidationDataSource(template, dataApp);
			dataSourcesMap.put(dataSource.getName(), dataSource);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return dataSourcesMap;
	}

    
    /**
     * Groups the data names found at one location; buildDataNames sorts these groups by
     * locationName.
     */
    public static class NameList
    {
        String locationName = "";
        Vector names = new Vector();
        
        public NameList(String loc)
        {
            locationName = loc;
        }
    }

    
	/**
	 * Create a validation data source for each active Oracle data set.
	 */
	private static TreeMap buildNodeDataSources(Vector nodeList)
	{
		CAVI cavi = (CAVI)ClientApp.app();
		cavi.getDbi();
		AbstractDataApp dataApp = DbiDataApp.app();
        
		TreeMap dataSourcesMap = new TreeMap();
        // Each name group becomes one or more entries keyed by the data name itself.
        Vector dataNames = buildDataNames(nodeList);
		
		// Create a data source for each data element.
        for(int ii = 0; ii < dataNames.size(); ++ii)
        {
			try {
                NameList nameList = (NameList)dataNames.elementAt(ii);
                
                // Each name at a location becomes a primary source, and every other name at the
                // same location becomes its comparison. For names A, B and C, A gets comparisons B
                // and C, and B gets A and C.
                for(int jj = 0; jj < nameList.names.size(); ++jj)
                {
                    String name = (String)nameList.names.get(jj);
                    if(name != null)
                    {
                        DescriptionTx selValDesc = new DescriptionTx(name);
                        DataSetTxTemplate selTemplate = new DataSetTxTemplate(selValDesc);
                        ValidationDataSource dataSource = new ValidationDataSource(selTemplate, dataApp);
                        
                        // add the other attributes at this location as a comparison dataset
                        for(int kk = 0; kk < nameList.names.size(); ++kk)
                        {
                            if(kk != jj)
                            {
                                String s = (String)nameList.names.elementAt(kk);
                                DescriptionTx comparisonDesc = new DescriptionTx(s);
                                DataSetTxTemplate comparisonTemplate = new DataSetTxTemplate(comparisonDesc);
                                dataSource.addComparison(comparisonTemplate);
                            }
                        }
                        // A name already in the map from an earlier location is replaced by this
                        // later entry.
                        dataSourcesMap.put(name, dataSource);
                    }
                }
			} catch(Exception e) {
				e.printStackTrace();
			}                
        }
		return dataSourcesMap;
	}


    /**
     * Accepts TsNode entries, using their active Oracle names, and String entries containing a dot
     * after the first character. For a string such as "ABC.Flow", the location is "ABC" and the
     * single name is the whole string.
     */
    private static Vector buildDataNames(Vector nodes)
    {
        Vector dataNames = new Vector();
        if(nodes == null) return dataNames;
        
        int ii;
        for(ii = 0; ii < nodes.size(); ++ii)
        {
            Object o = nodes.get(ii);
            if(o instanceof TsNode)
            {
                TsNode node = (TsNode)o;
                // Nodes with an empty name or no active names add nothing.
                if(node.getName().length() < 1) continue;
                Vector activeNameList = node.getActiveDataNameList();
                if(activeNameList.size() == 0) continue;
                NameList nameList = new NameList(node.getName());

                for(int i = 0; i < activeNameList.size(); ++i)
                {
                    TsDataSetName dsn = (TsDataSetName)activeNameList.elementAt(i);
                    if(dsn.fromOracle())
                    {
                        String s = dsn.oracleName();
                        nameList.names.add(s);
                    }
                }
                // A node whose active names are all non-Oracle is dropped rather than added as an
                // empty group.
                if(nameList.names.size() > 0) dataNames.add(nameList);
            }
            else if(o instanceof String)
            {
                String s = (String)o;
                int loc = s.indexOf(".");
                // A string with no dot, or with the dot at index 0, is skipped.
                if(loc > 0)
                {                    
                    NameList nameList = new NameList(s.substring(0, loc));
                    nameList.names.add(s);
                    dataNames.add(nameList);
                }
            }
            
        }
        
        // Sort them alphabetically
        Vector keys = new Vector(dataNames.size());
        for(ii = 0; ii < dataNames.size(); ++ii)
        {
            NameList nameList = (NameList)dataNames.elementAt(ii);
            keys.add(nameList.locationName);
        }
        // Sorts dataNames together with the parallel keys vector, so each group stays paired with
        // its own location name.
        RMASort.quickSort(keys, dataNames, true);
        return dataNames;        
    }


    private static Vector buildPslFileList(booleanContainer listMode, Component component)
    {
		CAVI cavi = (CAVI)ClientApp.app();
		ClientWorkspace wksp = CAVI.Workspace();
		String workspacePath = wksp.getWorkspacePath();

		StringBuffer listDirPath = new StringBuffer();
		listDirPath.append(workspacePath);
		if(listDirPath.charAt(listDirPath.length() - 1) != '/') {
			listDirPath.append("/");
		}
		listDirPath.append("shared");
		// Returns the remote IDs of the "*.validationEditor" files in the workspace's shared
		// directory; the listMode and component parameters are not read.
		return wksp.getRemoteFileIDList(listDirPath.toString(), "*.validationEditor");
    }


    /**
     * With nodes and files both present, listMode is left unchanged. With nodes but no files it
     * becomes false, and with files but no nodes it becomes true. With neither, an exception is
     * thrown.
     */
    private static void checkNodeAndFileLists(booleanContainer listMode, Vector fileList, 
        Vector nodeList, Component component, boolean showWarnings) throws Exception
    {
        if((fileList != null && fileList.size() >= 1) || (nodeList != null && nodeList.size() >= 1))
        {
            if(nodeList != null && nodeList.size() >= 1)
            {
                if(fileList == null || fileList.size() < 1) listMode.value = false;
            }
            else
            {
                listMode.value = true;
            }        
            return;
        }
        throw new Exception("No Oracle Locations are available and no Pre-Selected Lists are available. Unable to run Validation Editor.");
    }


	/**
	 * Build a list of the nodes that have active Oracle data sets.
	 */
	private static Vector buildNodeVector(booleanContainer listMode, CaviDataAcqMode mode)
	{        
        // Returns null when there is no location set, when no usable node remains, or when a cast
        // to the glyph class fails.
        Vector nodeList = null;
		TSLocationSet tsLocationSet = mode.getAcqTSLocationSet();
		HecClientFrame frame = mode.getFrame();

		if(tsLocationSet == null) return nodeList;

		try {
			DmgTSLocationGlyph glyph = (DmgTSLocationGlyph)frame.getMapPanel().
				findGlyphOfClass("hec.dssmapgui.client.DmgTSLocationGlyph");
	
			Vector nodevec = tsLocationSet.getNodeVector();
			Vector selvec  = glyph.getSelectedObjects();
			Vector nodeSource;
		    // Selected map objects take priority over the full node set, and selecting anything
		    // switches listMode to false.
		    if(selvec == null || selvec.size() == 0) 
		    {
		    	nodeSource = nodevec;
		    }
		    else
		    {
		    	nodeSource = selvec;
		    	listMode.value = false;
		    }
			
            nodeList = new Vector(nodeSource.size());
			for(int ii = 0; ii < nodeSource.size(); ++ii)
			{
				Object o = nodeSource.get(ii);
				if(o instanceof TsNode)
				{
					TsNode node = (TsNode)o;
					if(node.getName().length() < 1) continue;
					Vector activeNameList = node.getActiveDataNameList();
					if(activeNameList.size() == 0) continue;

					// A node is added once as soon as one Oracle name is found; the break prevents
					// the same node being added twice.
					for(int i = 0; i < activeNameList.size(); ++i)
					{
						TsDataSetName dsn = (TsDataSetName)activeNameList.elementAt(i);
						if(dsn.fromOracle())
						{
							nodeList.add(o);
							break;
						}
					}
				}
                else if(o instanceof String)
                {
                    String s = (String)o;
                    int loc = s.indexOf(".");
                    if(loc > 0) nodeList.add(o);
                }
			}
			// An empty result is reported as null, matching the other failure paths.
			if(nodeList.size() < 1) nodeList = null;
		} catch(java.lang.ClassCastException e) {
			nodeList = null;
		}
        return nodeList;
	}

	
	/**
	 * Throws when there is no DBI, or when one reconnect attempt leaves it disconnected. A
	 * connected DBI passes even if DbiDataApp.app() is null.
	 */
	private static void initialize() 
	throws Exception
	{
        CAVI cavi = (CAVI)ClientApp.app();
		RmiDbiWrapper dbi = cavi.getDbi();
        if(dbi == null || !dbi.isConnected() || DbiDataApp.app() == null)
        {
            if(dbi == null)
            {
                throw new Exception("Unable to Connect to DBI");
            }
            else if(!dbi.isConnected())
            {
                dbi.reconnect(false);
                if(!dbi.isConnected())
                {
                    throw new Exception("Unable to Connect to DBI");
                }
            }
        }
	}
   
	
	private static ValidateTransformControl lookupValidateServer(Component component)
    {
		CAVI cavi = (CAVI)ClientApp.app();
		ClientWorkspace wksp = CAVI.Workspace();
		// The server URL comes from a workspace server property and is resolved with an RMI
		// registry lookup.
		String strValTranControlUrl = wksp.getServerProperty(ValidateTransformControl.URL_PROPERTY);
		ValidateTransformControl valTranControl = null;
		if(strValTranControlUrl != null)
        {
            try
            {
                valTranControl = (ValidateTransformControl)Naming.lookup(strValTranControlUrl);
            }
            catch(Exception e)
            {
                // A failed lookup only posts a warning and returns null, so validation can proceed
                // without synchronizing to the revised DSS file.
                RMAIO.postWarning(component, 
                    "Unable to locate Validate Transform Server.\n" +
                    "Data will not be synchronized to revised DSS file.");
            }
        }
        return valTranControl;
	}


	/**
	 * Replaces the shared permissions used by all later VerifyDataDlg instances.
	 */
	public static void setPermissions(ApplicationPermissionCollection[] permissions)
	{
		_permissions = permissions;
	}
}
