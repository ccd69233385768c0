package wcds.dataAcquisition.client;

import hec.data.AbstractDataApp;
import hec.data.AbstractDataSet;
import hec.data.statistic.Extract;
import hec.data.statistic.ExtractStatistic;
import hec.data.tx.ComparisonDataSource;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxDataSource;
import hec.data.tx.DataSetTxIllegalArgumentException;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.lang.Const;
import hec.properties.HECGlobalProperties;

import java.io.BufferedWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.TimeZone;

import wcds.data.DbiDataApp;
import wcds.dataAcquisition.transform.ValidateTransformControl;
import wcds.dbi.ExtractModel;
import wcds.dbi.ListStatisticsModel;
import wcds.lang.DssAction;

/**
 * A DataSource which pulls its data from Data Storage, a DSS file, a database,
 * or any other data resource.
 */

public class ValidationDataSource extends DataSetTxDataSource
implements Observer, ComparisonDataSource
{

  // Debug flag
  public static final boolean DEBUG = false;
  // Version suffixes of revised and raw data
  public static final String REV = "-rev";
  public static final String RAW = "-raw";
  
  // Raw data definition
  DataSetTxTemplate _rawTemplate = null;
  // List of comparison objects
  ArrayList _comparisonTemplateList = null;  // List<DataSetTxTemplate>
  // A field to hold the Validate Transform Control object
  ValidateTransformControl _valTranControl = null;
  // A field to hold some global properties
  HECGlobalProperties _globalProp = null;

  /**
   * Constructor of the ValidationDataSource Object
   * @param valueTemplate
   * @param dataApp
   */
  public ValidationDataSource (DataSetTxTemplate valueTemplate, AbstractDataApp dataApp)
  {
    super(valueTemplate, dataApp);
    // The raw template comes from the value template's version at construction time, so later
    // changes to the value template's version do not change it; it stays null unless the version
    // ends in "-rev".
    _rawTemplate = generateRawTx(_valueTemplate);
  }

  
  // .............................................................
  // Primary Setter Functions
  // .............................................................

  /**
   * Primary entrance to get params for Validation Transform
   * @param valTranControl
   */
  public void setValidateTransformControl( ValidateTransformControl valTranControl )
  {
    _valTranControl = valTranControl;
  }

  // .............................................................
  // Primary Class Functions
  // .............................................................

  /**
   * Generate a raw template for this DataSource if possible.
   * @param tx
   * @return DataSetTxTemplate
   */
  private DataSetTxTemplate generateRawTx( DataSetTxTemplate tx )
  {
    DataSetTxTemplate rawTx = null;

    // Only a version that ends in "-rev", in any letter case, gets a raw twin; "-rev" found
    // elsewhere in the string is ignored.
    String verString = tx.getDescriptionTx().getVersion().toString();
    int revIdx = verString.toLowerCase().lastIndexOf( REV );
    // For a version "obs-REV" of length 7, revIdx is 3 and 7 - 4 = 3, so it matches and the raw
    // version becomes "obs-raw".
    if ((revIdx != - 1) && (revIdx == (verString.length()- REV.length()) ) )  // the string ends in "-rev"
    {
      StringBuffer sbRawVer = new StringBuffer( verString.length() );
      sbRawVer.append( verString.substring( 0, verString.length()- REV.length()));
      sbRawVer.append( RAW );
      // The description is copied before the version is changed, so the value template's own
      // version stays untouched.
      DescriptionTx rawDesc = new DescriptionTx( tx.getDescriptionTx() );
      rawDesc.getVersion().setVersion( sbRawVer.toString() );
      try
      {
        rawTx = new DataSetTxTemplate( rawDesc );
      }
      catch( DataSetTxIllegalArgumentException e )
      {
        // A description the template rejects leaves the source with no raw data, and hasRaw() then
        // reports false.
        rawTx = null;
      }
    }

    return rawTx;

  }

  /**
   * Add a comparison.  This definition is just used to define the comparison.
   * Because it is a "retrieval" type of class, the values are always retrieved
   * from the "value" definition and the actual comparison definitions are
   * defined when the data is requested.
   * @param comparison
   */
  public void addComparison( DataSetTxTemplate comparison )
  {
    // The list is created lazily, so a source with no comparisons keeps a null list, not an empty
    // one.
    if( _comparisonTemplateList == null )
      _comparisonTemplateList = new ArrayList();
    _comparisonTemplateList.add( comparison );
  }

  /**
   * Check for Raw
   * @return true if there is valid raw info accessiable, false otherwise
   */
  public boolean hasRaw(){
    if ( _rawTemplate != null)
      return true;
    else
      return false;
  }

  /**
   * Check for comparisons
   * @return true if there is a comparison defined
   */
  public boolean hasComparisonList(){
    if ( _comparisonTemplateList == null )
      return false;
    else {
      if ( _comparisonTemplateList.size( ) < 1 )
        return false;
      else
        return true;
    }
  }

  /**
   * return the number of comparisons
   * @return the number of comparison
   */
  public int getNumberOfComparisons(){
    // Returns -1 rather than 0 when no comparison was ever added, so callers can tell "never
    // added" from an empty list.
    if ( _comparisonTemplateList == null )
      return -1;
    else
      return _comparisonTemplateList.size( );    
  }

  /**
   * return an unmodifiable List of DataSetTxTemplate(s)
   * @return List
   */
  public List getComparisonList(){
    // Returns null, not an empty list, when no comparison was ever added.
    if( _comparisonTemplateList == null )
      return null;
    return( Collections.unmodifiableList( _comparisonTemplateList) );    
  }

  /**
   *  Sync a stored DataSetTx object to Validate Transform, if applicable,
   *  and notify observers of the result
   *  @param dstx DataSetTx
   */
  private void storeToVTServer( DataSetTx dstx )
  {
    if( _valTranControl == null )  // data not to be synced to the Validate Transform server
      return;
    
    if( !(_dataApp instanceof DbiDataApp) )
      return;
    
    DbiDataApp dbiDataApp = (DbiDataApp) _dataApp;
    // The call's return value is discarded.
    dbiDataApp.getDbi();

    // Test for Revised Extract
    String  desc = dstx.getDescriptionTx( ).toString( );
    String revisedDssFileUrl = null;
    Extract revisedExtract = null; 
    TimeZone revisedTimeZone = null;
    try {
      revisedDssFileUrl = _valTranControl.getRevisedDssFileUrl( );      
      revisedExtract = _valTranControl.getRevisedExtract( desc );
      revisedTimeZone = _valTranControl.getTimeZone( );
    }
    catch (Exception e) {
      // Any failure reading the revised settings skips the sync silently apart from the console
      // message; observers are not notified.
      System.out.println("Error synchronizing data to Validate Transform Server: " + e);
      return;
    }

    // Test for NEED to Synchronize
    if( (revisedDssFileUrl == null) || (revisedTimeZone == null) || (revisedExtract == null) ) {
      return;
    }

    // Build a quick Extract Model in DSS environment 
    // with a common startTime and endTime
    ExtractModel revisedExtractModel = null;
    try {
      // The extract and its model share this source's time window and the revised time zone, so
      // the DSS copy covers the same span as the stored data.
      revisedExtractModel = new ExtractModel( null, null, _startTime, _endTime, revisedTimeZone );
      revisedExtract.setTimeWindow( _startTime, _endTime, revisedTimeZone );
      revisedExtractModel.add( revisedExtract, new ExtractStatistic(revisedExtract) );
    }
    catch (Exception e) {
      System.out.println( "Error building Revised Extract Model: " + e );
      return;
    }

    // Create DSS Action
    DssAction dssAction = new DssAction( "DBI", _transactionName );
    dssAction.setRequest( "DoFunction" );
    dssAction.setFunction( "ExtractToDss" );
    dssAction.setRule( Const.REPLACE_ALL );
    dssAction.setDssUrl( revisedDssFileUrl );
    dssAction.setListFileModel( revisedExtractModel );
    
    // Process the DssAction
    DssAction returnDssAction = dbiDataApp.performDssAction( dssAction );
    
    // Handle return value
    if( returnDssAction == null )
    {
      // A null reply from the data app is still reported to observers, with no argument.
      setChanged();
      notifyObservers();
    }
    else
    {
      if( returnDssAction.fatalErrorOccurred() )
      { setChanged();
        notifyObservers( returnDssAction.getFatalError() );
      }
      	else
      	{
      	  // Statistics are read from the returned action, which the DBI filled.
      	  ListStatisticsModel lsm = returnDssAction.getStatistics();
          StringWriter       sw = new StringWriter();
          BufferedWriter     bw = new BufferedWriter( sw );
          try
          {
            lsm.writeBodyToStream(bw);
            bw.close();
            setChanged();
            notifyObservers( sw.toString() );
          }
          catch( Exception e )
          {
            // Reported like a null reply, with no argument.
            System.out.println( "Error writing the synchronization statistics: " + e );
            setChanged();
            notifyObservers();
          }
        }
      }

  }
  
  /**
   *  Initialize the DataSetTxTemplate with start and end times, and other
   *  info that may be necessary.  Meant to be run once, before actually
   *  requesting data from Data Storage (diminishes unnecessary and potentially
   *  slow access of Data Storage system)
   *  @return boolean indicating initialization success
   */
  protected boolean init(){
    // Raw and comparison templates get their window only after the parent init succeeds, since it
    // is the parent that sets _startTime and _endTime.
    boolean tf = super.init();
    if ( tf ) {
      try {
        if( _rawTemplate != null ){
          _rawTemplate.setStartTime( _startTime );
          _rawTemplate.setEndTime( _endTime );
        }
        if( _comparisonTemplateList != null ){
          DataSetTxTemplate template = null;
          for( int ii = 0; ii < _comparisonTemplateList.size( ); ii++ ){
            template = (DataSetTxTemplate)_comparisonTemplateList.get( ii );
            template.setStartTime( _startTime );
            template.setEndTime( _endTime );
          }          
        }
        // Cleared only when every template accepted the window, so an exception leaves init to run
        // again on the next retrieval.
        _needToInit = false;
        return true;
      }
      catch ( Exception e ) {
        e.printStackTrace();
        return false;
      }
    }
    else
      return false;
  }

  /**
   * Store a revised DataSetTx, then sync it to Validate Transform if the
   * store succeeded. Runs on the calling thread when blocking, otherwise
   * on a new thread.
   */
  public boolean storeRevisedDataSetTx( DataSetTx data ) {
    StoreThread storeThread = new StoreThread(this, data);
    if( _blocking )
    {
      // run() executes on this thread, so success() is final when read; in the threaded branch the
      // caller always gets true, whatever the store's outcome.
      storeThread.run();
      return storeThread.success();
    }
    else
    {
      storeThread.start();
      return true;
    }
  }
  
  /**
   * Lets StoreThread reach the parent's store instead of this class's override, which would start
   * another StoreThread.
   */
  private boolean storeRevisedDataSetTxToSuper( DataSetTx data )
  {
    return( super.storeRevisedDataSetTx(data) );
  }
  
  /**
   * Runs the parent store and then, only if it succeeded, the Validate Transform sync, so a failed
   * store is never synced.
   */
  static class StoreThread extends Thread
  {
    private final ValidationDataSource owner;
    DataSetTx _dstx;
    boolean   _success;
    
    public StoreThread( ValidationDataSource owner, DataSetTx dstx)
    {
      this.owner = owner;
      _success = false;
      _dstx = dstx;
    }
    
    public void run() {
      _success = owner.storeRevisedDataSetTxToSuper( _dstx );
      if( _success )
        owner.storeToVTServer(_dstx);
    }
    
    public boolean success(){
      return _success;
    }    
    
  }


  /**
   *  Retrieve the primary DataSetTx object
   *  @return DataSetTx
   */
  public DataSetTx retrieveValueTx(){
    DataSetTx dstx = super.retrieveValueTx();
    // trimTail runs only on a non-null result; null passes straight through.
    if( dstx != null )
      dstx.trimTail();
    return dstx;
  }

  /**
   *  Retrieve the Raw DataSet from the Primary, Raw, and Comparisons.
   *
   *  @return Serializable, likely, if data exists, a DataSetTx Object
   */
  public Serializable retrieveRawData(){
    return retrieveRawTx();
  }

  /**
   *  Retrieve the Raw DataSetTx from the Primary, Raw, and Comparisons.
   *
   *  @return DataSetTx
   */
  public DataSetTx retrieveRawTx(){
    if( !hasRaw() )
      return null;

    // Lazy init here puts the window on the raw template before its first retrieval.
    if( _needToInit )
      init( );

    // ............................................
    // Build Raw Template and Get Raw Data Tx
    // ............................................
    AbstractDataSet data = _dataApp.retrieve( null, _rawTemplate);
    // Any result that is not a DataSetTx, including null, yields null.
    if( data instanceof DataSetTx  )
    {
      DataSetTx rawTx = (DataSetTx) data;
      rawTx.trimTail();
      // Raw data is given an empty quality set before return.
      rawTx.addEmptyQualityTx( );
      return rawTx;
    }
    return null;
  }

  /**
   *  Retrieve all comparison data sets from the Primary and Comparisons.
   *
   *  @return List
   */
  public List retrieveComparisonList(){
    // Returns null, not an empty list, when no comparisons are defined.
    if( !hasComparisonList() )
      return null;

    if( _needToInit )
      init( );

    int ii;

    // ............................................
    // Get Comparison Data Tx for each Template
    // ............................................
    ArrayList comparisonList = new ArrayList( _comparisonTemplateList.size( ) );
    DataSetTxTemplate template = null;
    for ( ii = 0; ii < _comparisonTemplateList.size( ); ii++ ){
      template = (DataSetTxTemplate)_comparisonTemplateList.get( ii );
      AbstractDataSet data = _dataApp.retrieve( null, template);
      // Comparisons whose retrieval is not a DataSetTx are left out, so the result can be shorter
      // than the template list and its indices need not match it.
      if( data instanceof DataSetTx  ){
        DataSetTx dstx = (DataSetTx) data;
        dstx.trimTail();
        dstx.addEmptyQualityTx();
        comparisonList.add(dstx);
      }      
      
    }
    return comparisonList;
  }

  // .............................................................
  // Primary Getter Functions
  // .............................................................

  /**
   *  Dump Simple Output to a String for data checking
   *  Current format:
   *     Value:  [primary dstx]
   *     Raw:    [raw dstx]
   *     Comparisons:
   *             [comparison 0 dstx]
   *             [comparison 1 dstx]
   *             [...]
   */
  public String tabulate(){
    StringBuffer sb = new StringBuffer();

    // ............................................
    // Primary Value Template
    // ............................................
    sb.append( "Value:  " );
    // Lists templates only and retrieves no data.
    sb.append( _valueTemplate.getDescriptionTx().toString() );
    sb.append( "\n" );

    // ............................................
    // Primary Raw Template
    // ............................................
    if( _rawTemplate != null ){
      sb.append( "Raw:    " );
      sb.append( _rawTemplate.getDescriptionTx().toString() );
      sb.append( "\n" );
    }

    // ............................................
    // Comparisons
    // ............................................
    if( _comparisonTemplateList != null ){
      sb.append( "Comparisons: \n" );
      DataSetTxTemplate tx = null;
      for ( int ii = 0; ii < _comparisonTemplateList.size( ); ii++ ){
        tx = (DataSetTxTemplate)_comparisonTemplateList.get( ii );
        sb.append( "        " );
        sb.append( tx.getDescriptionTx().toString() );
        sb.append( "\n" );
      }      
    }

    // ............................................
    // Return to user
    // ............................................
    return sb.toString();
  }

  /**
   * Return String form of ValidationDataSource
   * @return String
   */
  public String toString(){
    // Writes lines in the form readFile parses: a "PRIMARY=" line, then indented comparison lines
    // that readFile trims; the raw template is left out because the constructor derives it again
    // from the primary version.
    StringBuffer sb = new StringBuffer();

    // ............................................
    // Primary Value Template
    // ............................................
    sb.append( "PRIMARY" );
    sb.append( "=" );
    sb.append( _valueTemplate.getDescriptionTx().toString() );
    sb.append( "\n" );

    // ............................................
    // Comparisons
    // ............................................
    if( _comparisonTemplateList != null ){
      DataSetTxTemplate tx = null;
      for ( int ii = 0; ii < _comparisonTemplateList.size( ); ii++ ){
        tx = (DataSetTxTemplate)_comparisonTemplateList.get( ii );
        sb.append( "        " );
        sb.append( tx.getDescriptionTx().toString() );
        sb.append( "\n" );
      }      
    }

    // ............................................
    // Return to user
    // ............................................
    return sb.toString();
  }

}
