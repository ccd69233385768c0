package wcds.dataAcquisition.client;

import hec.data.AbstractDataApp;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DataSource;
import hec.data.tx.DataSourceList;
import hec.data.tx.DescriptionTx;
import hec.heclib.util.HecTime;
import hec.io.HecFile;
import hec.properties.HECGlobalProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.JFrame;

import rma.util.RMAIO;
import rma.util.TimeInterval;

import wcds.dataAcquisition.transform.ValidateTransformControl;

// ..................................................
/**
 * Data sources for Validate Transform data acquisition
 */
// ..................................................

public class ValidationDataSourceList extends DataSourceList {

  // Validate Transform control handed to each data source
  ValidateTransformControl _valTranControl = null;
  // Used to retrieve data from Data Storage
  protected AbstractDataApp _dataApp = null;
  // Need to get mode from Global Properties
  HECGlobalProperties _globalProp;


  /**
   * Constructor with a file
   * @param startTime
   * @param endTime
   * @param tz
   * @param dataApp
   * @param valTranControl
   * @param globalProp
   * @param file
   * @param transactionName
   */
  public ValidationDataSourceList (HecTime startTime,
                                   HecTime endTime,
                                   TimeZone tz,
                                   AbstractDataApp dataApp,
                                   ValidateTransformControl valTranControl,
                                   HECGlobalProperties globalProp,
                                   HecFile file,
                                   String transactionName ) {
    // readFile runs after the chained constructor, which already ran initDataSources once, so
    // initDataSources runs again here to cover the sources read from the file.
    this( startTime, endTime, tz, dataApp, valTranControl, globalProp, transactionName );
    readFile( file );
    boolean tf = initDataSources( );
    if( !tf )
      throw( new IllegalArgumentException(
          "Time Window is not defined in the Selection List File or in the Data Acquisition Mode." ) );
  }

  /**
   * Constructor with no File
   * @param startTime
   * @param endTime
   * @param tz
   * @param dataApp
   * @param globalProp
   * @param valTranControl
   * @param transactionName
   */
  public ValidationDataSourceList(HecTime startTime,
                                  HecTime endTime,
                                  TimeZone tz,
                                  AbstractDataApp dataApp,
                                  ValidateTransformControl valTranControl,
                                  HECGlobalProperties globalProp,
                                  String transactionName) {
    super( startTime, endTime, tz, transactionName );
    _globalProp = globalProp;
    setValidateTransformControl( valTranControl );
    _dataApp = dataApp;
  }

  // .............................................................
  // Primary Getter Functions
  // .............................................................

  /**
   * get the current mode
   * @return int mode
   */
  public int getMode(){
    // Always returns mode 1.
    return ( 1 );
  }
  
  
  // .............................................................
  // Primary Setter Functions
  // .............................................................

  /**
   * Primary entrance to get params for Validation Transform
   * @param valTranControl
   */
  protected void setValidateTransformControl( ValidateTransformControl valTranControl ){
    _valTranControl = valTranControl;
    // Setting the control runs initDataSources again, so every current source gets the new
    // control.
    initDataSources();
  }

  // .............................................................
  // Primary Class Functions
  // .............................................................

  /**
   * Initialize DataSources
   */
  public boolean initDataSources() {
    if( super.initDataSources() ) {
      // Sources are initialized even with no control; they just get none passed on.
      if (_valTranControl != null) {
        // ....................................................
        // Populate Validate Transform information
        // ....................................................
        ValidationDataSource vds;
        for (int ii = 0; ii < size(); ii++) {
          // Assumes every source in the list is a ValidationDataSource; any other type fails the
          // cast.
          vds = (ValidationDataSource) get(ii);
          vds.setValidateTransformControl( _valTranControl );
        }
      }
      return true;
    }
    return false;
  }
  

  /**
   * Filter the data sources based on quality flags
   * @return number of data sources remaining
   */
  public int filter( JFrame parent ){

    if( !_dataSourcesSet )
      initDataSources();

    // Get Settings from Global Properties
    String displayMode = _globalProp.getProp("Display Mode");
    // Filtering only happens in this display mode with at least one flag set; otherwise the list
    // is left untouched and its full size is returned.
    if (displayMode != null && displayMode.equals( "Display Locations With Specific Quality Flags" ) )
    {
      // Properties that are missing or not "true" read as false.
      boolean showQ = Boolean.valueOf ( _globalProp.getProp("Questionable") ).booleanValue();
      boolean showR = Boolean.valueOf ( _globalProp.getProp("Rejected") ).booleanValue();
      boolean showM = Boolean.valueOf ( _globalProp.getProp("Missing") ).booleanValue();
      if( showQ || showR || showM )
      {
        ValidationDataSource ds;
        DataSetTx dstx;
        FilterProgressIndicator fpi = null;
        if( parent != null )
        {
          fpi = new FilterProgressIndicator( parent, size() );
          fpi.pack();
          fpi.setVisible( true );
        }        
        ArrayList tmp = new ArrayList(size());
        for (int ii = 0; ii < size(); ii++)
        {          
          ds = (ValidationDataSource) get(ii);
          // This retrieves each source's data, which may be slow; a null result drops the source
          // and does not advance the progress indicator.
          dstx = ds.retrieveValueTx();
          if (dstx != null)
          {
            if( ((showQ) && (dstx.getNumberValuesQuestion() > 0)) ||
                ((showR) && (dstx.getNumberValuesReject()   > 0)) ||
                ((showM) && (dstx.getNumberValuesMissing()  > 0))  )
            {
              tmp.add(ds);
              if( fpi != null )
                fpi.incrementProgress( true );              
            }
            else if( fpi != null )
                fpi.incrementProgress( false );              
          }
        }
        if( fpi != null )
          fpi.done();
        // Replaces the list with the matching sources, so a later filter works only on what is
        // left.
        setSources( tmp );
        return tmp.size();
      }
    }
    return( size() );    
  }


  // .............................................................
  // File Input/Output
  // .............................................................


  /**
   * Parse a File
   * Delineates comparisons and time window.
   * Stores the time window and data sources in this list.
   */
  public boolean readFile( HecFile file ){

    TimeZone tz = _tz;

    // ......................................
    // Get a Buffered Reader
    // ......................................
    BufferedReader br = file.getBufferedReader();

    // ......................................
    // Begin Parsing
    // ......................................
    String upperLine;
    try
    {
      String line = br.readLine();
      ValidationDataSource dataSource = null;
      while( line != null ){
        line = line.trim();
        // Blank lines and lines starting with '#' are skipped.
        if( line.length() == 0 || line.charAt( 0) == '#'){
          line = br.readLine();          
          continue;
        }
        upperLine = line.toUpperCase();
        // Keywords are found anywhere in the line, in any case, checked in this order, so a
        // description with "PRIMARY" or "STARTTIME" in it is read as that keyword.
        if( upperLine.indexOf( "STARTTIME" ) != -1 ){
          _startTime = RMAIO.parseDate(RMAIO.getParam(line, "="), tz );
        }
        else if( upperLine.indexOf( "ENDTIME" ) != -1 ){
          _endTime = RMAIO.parseDate(RMAIO.getParam(line, "="), tz );
        }
        else if( upperLine.indexOf( "RELATIVETIME" ) != -1 ){
          // Get Type and Length
          String lengthType = RMAIO.getParam(line, "=");
          String type = RMAIO.getParam(lengthType, " ");
          // The value reads as length then type, split on a space; the end time is now and the
          // start lies one interval before it.
          int length = RMAIO.parseInt(RMAIO.getType(lengthType, " "));
          // Set Start and End Times
          _endTime = System.currentTimeMillis();
          try {
            TimeInterval timeInterval = new TimeInterval(type, length);
            long interval = timeInterval.getInterval();
            _startTime = _endTime - interval;
          }
          catch (Exception e) {
            // A bad interval leaves the end at now but keeps any earlier start time.
            System.out.println(e);
          }
        }
        else if( upperLine.indexOf( "PRIMARY" ) != -1 ){
          // A new PRIMARY line closes the previous source and adds it to the list.
          if( dataSource != null ){
            add( dataSource );
            dataSource = null;
          }
          
          try {
            DescriptionTx primaryDesc = new DescriptionTx( RMAIO.getParam( line, "=" ) );
            DataSetTxTemplate primaryTemplate = new DataSetTxTemplate( primaryDesc );
            dataSource = new ValidationDataSource ( primaryTemplate, _dataApp );
          }
          catch(Exception e){
            // A bad primary line leaves dataSource null, so its comparison lines are then dropped
            // by the catch below.
            System.out.println( e );
          }
        }
        else{
          try {
            DescriptionTx comparisonDesc = new DescriptionTx( line );
            DataSetTxTemplate comparisonTemplate = new DataSetTxTemplate( comparisonDesc );
            // A comparison line before any PRIMARY line has no source; it is caught here and only
            // printed.
            dataSource.addComparison( comparisonTemplate );
          }
          catch(Exception e){
            System.out.println( e );
          }
        }
        line = br.readLine();
      }
      br.close();
      // The last source has no following PRIMARY line, so it is added here.
      if( dataSource != null ){
        add( dataSource );
        dataSource = null;
      }
    }
    catch( IOException ioe ){
      // A read error returns false; sources added before it stay in the list.
      try { br.close(); } catch( IOException e ){}
      return false;
    }    

return( true );
  }

  /**
   * Write all of the data sources to a File
   * Array list must be populated before this function is called
   */
  public boolean writeFile( HecFile file ){

    // The time window is not written, so a file written here carries only sources and no STARTTIME
    // or ENDTIME lines.
    TimeZone tz = _tz;

    // ......................................
    // OUTPUT
    // ......................................
    BufferedWriter bw = file.getBufferedWriter();
    try
    {
      DataSource dataSource = null;
      for (int ii = 0; ii < size(); ii++) {
        DataSource source = get(ii);
        // Each source writes its own toString form, which for a ValidationDataSource is the form
        // readFile parses.
        bw.write(source.toString());
        bw.newLine();
      }
      bw.close();
    }
    catch( IOException ioe ){
      try { bw.close(); } catch( IOException e ){}
      return false;
    }

return( true );
  }

  /**
   * dump to command line
   */
  public void tabulate(){
    System.out.println( size( ) + " Data Sources in List" );
    for (int ii = 0; ii < size(); ii++) {
      DataSource source = get(ii);
      System.out.println( source.tabulate( ) );
    }
  }

}
