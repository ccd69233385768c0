package wcds.dataAcquisition.transform;

import hec.io.AsciiSerializer;
import hec.io.DatedFileNamer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.rmi.Naming;
import java.util.Date;
import java.util.Map;

import rma.util.RMAIO;
import rma.util.TimeInterval;

import wcds.decode.ProcessShefitIF;
import wcds.lang.WcdsProperties;

/**
* Class that periodically polls ProcessSHEFIT for validate/transform data and writes it out to a control file.
*/
public class ValidateTransformWriter implements Runnable
{
	static final int FATAL = -1;
	static final int ERROR = 0;
	static final int SUCCESS = 1;

	String _watchedDirectoryPath = null;
	TimeInterval _timeInterval = new TimeInterval();
	long _nextLaunch = Long.MIN_VALUE;
	ProcessShefitIF _process = null;
	DatedFileNamer _fileNamer = null;
	

	public ValidateTransformWriter()
	{
	}


	public ValidateTransformWriter( ProcessShefitIF process )
	{
		this();
		_process = process;
	}



	/**
	 * Set the interval type and length to perform operations.
	 * Returns true if interval is valid.
	 */	
	public boolean setInterval( String interval, int length )
	{
		try{
			_timeInterval.setIntervalType( interval );
			_timeInterval.setLength( length );
			// Dropping the namer makes writeData build a new one with the new interval.
			_fileNamer = null; //recreate the DatedFileNamer the next time it is requested
			return true;
		} catch (Exception e)
		{
			System.out.println( e );
			return false;
		}
	}
	
	
	public TimeInterval getInterval()
	{
		return _timeInterval;
	}


	public long getNextLaunch()
	{
		return _nextLaunch;
	}


	public void calcNextLaunch()
	{
		// The next launch is the next interval boundary after now, not now plus one interval.
		_nextLaunch = _timeInterval.getNextInterval( System.currentTimeMillis() );
		if( WcdsProperties.WCDS_DEBUG >= 1 )
			System.out.println( "ValidateTransformWriter.calcNextLaunch:Next Launch At:" + new Date( _nextLaunch ).toString() );
	}


	public boolean readyToLaunch()
	{
		if( System.currentTimeMillis() > _nextLaunch )
			return true;

		return false;
	}


  /**
	 * Returns the directory that the data and control files are written to.
	 */
	public String getWatchedDirectoryPath()
	{
		return _watchedDirectoryPath;
	}


  /**
	 * Sets the directory that the data and control files are written to.
	 */
	public void setWatchedDirectoryPath( String path )
	{
		path = RMAIO.parsePathName( path );
		_watchedDirectoryPath = path;
    _fileNamer = null; //recreate the DatedFileNamer the next time it is requested
	}


	/**
	 * wait for our launch
	 */
	synchronized private void waitForLaunch()
	{
		boolean launch = false;
		while( !launch )
		{
			// Loops because wait() can wake early, on notify or spuriously, before the launch
			// time.
			launch = readyToLaunch();
			if( !launch ) 
			{
				long nextLaunch = getNextLaunch();
				long diff = nextLaunch - System.currentTimeMillis();
				// wait(0) would block indefinitely, so the wait is at least 1 ms.
				if( diff < 1 )
					diff = 1;

				try
				{
					wait( diff );
				} catch( Exception e )
				{
					System.out.println( "Error waiting thread  " + e );
				}
			}
		}
	}
 	
 	
 	/**
 	 * Get the current validation window and retrieve data from SHEF process.
 	 */
 	private ValidateTransformData retrieveDataFromShefit()
 	{
		//see if we have a connection to the SHEF process
		if( _process == null )
		{
			//get url property
			String shefitUrl = System.getProperty( "ShefProcess" );
			if( shefitUrl == null )
			{
				System.out.println( "ValidateTransformWriter.retrieveDataFromShefit(): Error. shefitUrl Property (URL to ProcessSHEFIT) not defined. " + shefitUrl );
				return null;
			}

			if( WcdsProperties.WCDS_DEBUG >= 1 )
				System.out.println( "Connecting to ProcessSHEFIT: " + shefitUrl );

			//get a connection to ProcessSHEFIT.  _process stays null if we can't connect to the service
			try
			{
				_process = (ProcessShefitIF)Naming.lookup( shefitUrl );
			} catch( Exception re )
			{
				System.out.println( "ProcessSHEFIT not available at " + ( new Date() ).toString() + "." );
				if( WcdsProperties.WCDS_DEBUG >= 1 )
					System.out.println( "Exception " + re );
				
				//we didn't successfully get a connection to the SHEF Server
				//sleep for some time.
				//perhaps the server will get started.
				try
				{
					// Backs off 15 seconds so a missing server does not make run() retry in a
					// tight loop.
					Thread.currentThread().sleep( 15 * 1000 );
				}
				catch( Exception e )
				{
					System.out.println( "Error sleeping Thread  " + e );
				}
			}
			
			//keep trying until we get it.
			if( _process == null )
				return null;
		}	

		//if we get to this point we have a link to ProcessSHEFIT, get the query window and recs
		long[] times = null;
		try
		{
			times = _process.getValidateTimeWindow();
		} catch (Exception e)
		{
			// Looked up again on the next call, so a restarted SHEF process is found.
			_process = null;
			System.out.println( "Error retrieving data from SHEF Process.  " + e );
			e.printStackTrace();
		}

		if( times == null )
			return null;
				
		//if we didn't get valid data.
		if( times[ 0 ] == Long.MIN_VALUE || times[ 1 ] == Long.MIN_VALUE )
			return null;
		
		//create the data object
		long startTime = times[ 0 ];
		long endTime = times[ 1 ];
		// The window is normalised so startTime never exceeds endTime.
		if( startTime > endTime )
		{
			endTime = times[ 0 ];
			startTime = times[ 1 ];
		}
		
		//now, retrieve the associated data
		Map datamap = null;
		String streamName = null;
		try
		{
			datamap = _process.getRecentDataInfo();
			streamName = _process.getDataStreamName();
		} catch (Exception e )
		{
			_process = null;
			System.out.println( "Error retrieving data from SHEF Process.  " + e );
			e.printStackTrace();
		}
		
		//if we didn't get valid data.
		if( datamap == null || streamName == null )
			return null;

		//create a new vt data structure for the time window, and copy in our new data
		ValidateTransformData data = new ValidateTransformData( streamName, startTime, endTime );
 		data.copyFrom( datamap );
 		
 		return data;
 	}	
 	

	/**
	 * Write out the VT data file and create a control file
	 */
	private int writeData( ValidateTransformData data )
	{
		//write this data out to a new data file
		BufferedWriter bw = null;
		String path = null;
		try
		{
			if( _fileNamer == null ) 
				_fileNamer = new DatedFileNamer( _watchedDirectoryPath, data.getStreamName(), _timeInterval, false );

			// The name comes from the scheduled launch time, not the actual write time.
			path = _fileNamer.getNewFilename( _nextLaunch );
			if( WcdsProperties.WCDS_DEBUG >= 3 )
				System.out.println( "VTWriter:Serializing To:" + path );
			
			//create a writer
			bw = new BufferedWriter( new FileWriter( path ) );
		} catch( Exception e )
		{
			System.out.println( "Error trying to write validate/transform control file.  " + e );
			e.printStackTrace();
			return ERROR;
		}

		//create a serializer and write out the object
		AsciiSerializer as = new AsciiSerializer( bw );
		boolean tf = as.serializeObject( data );

		//release serializer resources, and write a control file to indicate the data file is ready
		try
		{
			bw.close();
			// The control file is written only after the data file is written whole and closed,
			// so a reader never sees a partly written data file.
			if( !tf )
				return ERROR;
			bw = new BufferedWriter( new FileWriter( path + ".ctrl" ) );
			// write(int) writes one character with code 1, not the text "1".
			bw.write( SUCCESS );
			bw.close();
		} catch( Exception e )
		{
			System.out.println( "Error trying to write validate/transform control file.  " + e );
			e.printStackTrace();
			return ERROR;
		}
		
		if( tf )
			return SUCCESS;
		else return ERROR;
	}


	/**
	 * The run method of this thread. Loops and wakes up each interval to write validate/transform data.
	 */
	public void run()
	{
		calcNextLaunch();
		// err keeps its last value when no data is returned, so an empty interval never ends the
		// loop.
		int err = ERROR;
		
		try
		{	
			System.out.println( "ValidateTransformWriter starting..." );
			System.out.println( "ValidateTransformWriter: Writing to:" + _watchedDirectoryPath );
			System.out.println( "ValidateTransformWriter: Interval:" + _timeInterval );
			Date date = new Date( _nextLaunch );
			System.out.println( "ValidateTransformWriter: First Launch At:" + date.toString() );

			while( true )
			{
				//wait for the next launch
				waitForLaunch();
			
				//get the data from SHEF process
				ValidateTransformData data = retrieveDataFromShefit();
				
				if( data != null )
					err = writeData( data );
				
				// Only FATAL (-1) stops the thread; ERROR retries at the next interval.
				if( err < 0 )
				{
					System.out.println( "ValidateTransformWriter.run(): FATAL ERROR. STOPPING." );
					return;
				}
			
				calcNextLaunch();
			}
		} catch( Exception e )
		{
			System.out.println( "Exception in ValidateTransformWorker.run()  " + e );
			e.printStackTrace();
		}
	}
}
