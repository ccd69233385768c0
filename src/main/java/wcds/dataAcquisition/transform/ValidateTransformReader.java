package wcds.dataAcquisition.transform;

import hec.io.AsciiDeserializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.TreeMap;

import rma.util.RMAIO;

import wcds.lang.WcdsProperties;

/**
* Class that reads validate/transform data files from a watched directory.
*/
public class ValidateTransformReader 
{
	File _watchedDirectoryFile = null;
	String _logDirectoryPath = null;
	FilenameFilter _fileFilter = new CtrlFilenameFilter();
	File[] _currentFiles = null;
	boolean _discardFiles = false;

	/**
	 * A TreeMap containing rate objects for individual streams
	 */
	TreeMap _streamTreeMap = new TreeMap();


	public ValidateTransformReader()
	{
   }

   
	public ValidateTransformReader( String argWatchedDirectoryPath, String argLogDirectoryPath )
	{
		this();
		setWatchedDirectory( argWatchedDirectoryPath );
		setLogDirectory( argLogDirectoryPath );
		// The file is deleted only when the property is exactly "true", ignoring case; missing or
		// any other value moves it to the log directory.
		_discardFiles = new Boolean( System.getProperty( "validate-transform.watched.file.delete" ) ).booleanValue();
   }



	/** 
	 * Returns an array of the file paths of the data files currently being operated on.
	 */
	public String[] getCurrentFilePaths()
	{
		if( _currentFiles != null )
		{	
			String[] array = new String[ _currentFiles.length ];
			for( int ii = 0; ii < array.length; ii++ )
				array[ ii ] = _currentFiles[ ii ].getPath();

			return array;
		}
		
		return null;
	}
	


	/**
	 * Sets the directory for us to read files from.
	 */		
	public void setWatchedDirectory( String path )
	{	
		if( path == null )
			return;
			
		_watchedDirectoryFile = new File( path );
	}	
	

	/**
	 * Returns the directory we read files from.
	 */		
	public String getWatchedDirectory()
	{
		// Throws NullPointerException if no watched directory was set.
		return _watchedDirectoryFile.getAbsolutePath();
	}
	
	
	
	/**
	 * Sets the directory that processed files are moved to.
	 */		
	public void setLogDirectory( String path )
	{
		_logDirectoryPath = path;
	}	
	

	/**
	 * Returns the directory that processed files are moved to.
	 */		
	public String getLogDirectory()
	{
		return _logDirectoryPath;
	}


	/** 
	 * Returns a ValidateTransformData object which contains all the data available in the watchedDirectory.
	 * Blocks until at least one control file is available.
	 */
	public ValidateTransformData getData()
	{
		String files[] = null;
		
		if( _watchedDirectoryFile == null )
		{
			System.out.println( "ValidateTransformReader Error: Watched Directory is null." );
			return null;
		}

		while( true )
		{ 
			// Only names ending in ".ctrl" are listed, so a data file is not picked up until its
			// control file exists.
			files = _watchedDirectoryFile.list( _fileFilter );
			if( files != null && files.length > 0 )		//sleep if no files available
				break;
			
			try
			{	
				// Polls every 15 seconds; the loop only ends once a control file appears.
				Thread.currentThread().sleep( 15000 );
			}
			catch( Exception e )
			{
				System.out.println( "Error sleeping thread.  " + e );
			}
		}
			
		if( WcdsProperties.WCDS_DEBUG >= 4 )
		{
			System.out.println( "VTReader File list" );
			for( int ii = 0; ii < files.length; ii++ )
				System.out.println( files[ ii ] );
		}
		
		//create ValidateTransformData object for return
		ValidateTransformData allData = new ValidateTransformData();
		// _currentFiles is sized to this batch and later used by removeData(), so getData() and
		// removeData() must alternate.
		_currentFiles = new File[ files.length ];
		
		//deserialize all files we find
		for( int ii = 0; ii < files.length; ii++ )
		{
			//get the data file for this ctrl file
			int idx = files[ ii ].indexOf( CtrlFilenameFilter.CTRL );
			// The control file name minus ".ctrl" is the data file name, so "a.dat.ctrl" reads the
			// data file "a.dat".
			String filename = files[ ii ].substring( 0, idx );
			_currentFiles[ ii ] = new File( _watchedDirectoryFile, filename );

			if( WcdsProperties.WCDS_DEBUG >= 4 )
				System.out.println( "ValidateTransformReader.getData():reading " + _currentFiles[ ii ].getAbsolutePath() );

			//create a reader
			BufferedReader in = null;

			//load data from files
			try
			{
				in = new BufferedReader( new FileReader( _currentFiles[ ii ] ) );
		
				//deserialize object
				AsciiDeserializer ad = new AsciiDeserializer( in );
				ValidateTransformData data = new ValidateTransformData();
				boolean tf = ad.deserializeObject( data );

				in.close();

				//get the file creation rate object for this stream
				FileCreationRate fcr = (FileCreationRate) _streamTreeMap.get( data.getStreamName() );
				// The rate is tracked per stream name, and a file counts as read even when
				// deserializeObject returned false.
				if( fcr == null )
				{
					fcr = new FileCreationRate( data.getStreamName() );
					_streamTreeMap.put( data.getStreamName(), fcr );
				}
				
				//inform the fcr that we just read a file
				fcr.newFileRead();
				
				//if we successfully got a data object from the file, then add it to the data object in memory...
				if( tf )
					allData.addAll( data );
			} 
			catch( Exception e )
			{	
				System.out.println( "Error reading validate/transform control file.  " + e );
				e.printStackTrace();
				try { if( in != null ) in.close(); } catch( Exception e2 ) {}
			} 
		}
		
		return allData;
	}	
	
	
	/**
	 * Class that keeps track of how fast upstream sources are providing data
	 */
	public class FileCreationRate
	{
		String _streamName = null;
		long _startTime = 0;
		long _fileCounter = 0;
		
		
		public FileCreationRate( String streamName )
		{
			_streamName = streamName;
			_startTime = System.currentTimeMillis();
		}
		
		
		public void newFileRead()
		{
			_fileCounter++;
		}
		
		
		/**
		 * Returns the file creation rate in files/minute
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer( _streamName );
			sb.append( ": " );
			
			//files / minute
			double rate = 0;
			if( _fileCounter != 0 )
				rate = ( (double) _fileCounter / ( System.currentTimeMillis() - _startTime ) ) * ( 1000 * 60 );

			sb.append( RMAIO.setPrecision2( rate, 2 ) );
			sb.append( " files/min" );
			
			return sb.toString();
		}
	}

	
	public String getFileCreationRate()
	{
		StringBuffer sb = new StringBuffer();

		Object[] keys = _streamTreeMap.keySet().toArray();
		for( int ii = 0; ii < keys.length; ii++ )
		{
			FileCreationRate fcr = (FileCreationRate) _streamTreeMap.get( keys[ ii ] );
			if( fcr != null )
			{
				sb.append( fcr.toString() );
				sb.append( ", " );
			}
		}
		
		// Every entry adds a trailing ", ", so a non-empty buffer always ends with one; empty
		// means no stream has been seen yet.
		if( sb.length() >= 2 )
		{
			//we have a dangling "," and a space char
			sb.setLength( sb.length() - 2 );
		} else sb.append( "0.0 files/min" );
		
		return sb.toString();
	}
	

	/**
	 * Removes record of this data from watched directory.
	 */
	public void removeData()
	{
		// Must follow getData(); a null _currentFiles throws here.
		for( int ii = 0; ii < _currentFiles.length; ii++ )
		{
			try
			{
				// The control file is deleted first, so the batch is not listed again even if the
				// move or delete below fails.
				File delfile = new File( _watchedDirectoryFile, _currentFiles[ ii ].getName() + CtrlFilenameFilter.CTRL );
				delfile.delete();
				
				if( _discardFiles == true )
				{
					if( WcdsProperties.WCDS_DEBUG >= 4 )
						System.out.println( "ValidateTransformReader:removeData(): delete " + _currentFiles[ ii ].getAbsolutePath() );

					_currentFiles[ ii ].delete();
					_currentFiles[ ii ] = null;
				}
				else
				{
					//move the validate/transform file to the log directory
					File logFile = new File( _logDirectoryPath, _currentFiles[ ii ].getName() );
					
					if( WcdsProperties.WCDS_DEBUG >= 4 )
						System.out.println( "ValidateTransformReader:removeData(): rename " + _currentFiles[ ii ].getAbsolutePath() + "->" + logFile.getAbsolutePath() );
					
					// renameTo reports failure only through its return value, which is ignored.
					_currentFiles[ ii ].renameTo( logFile );
					_currentFiles[ ii ] = null;
				}
			} catch(Exception e )
			{
				System.out.println( "ValidateTransformReader:Could not delete current file.  " + e );
				e.printStackTrace();
			}
		}
	}

	public class CtrlFilenameFilter implements FilenameFilter
	{
		public static final String CTRL = ".ctrl";
		
		
		public boolean accept( File dir, String name )
		{
			if( name == null )
				return false;
			
		    int len = name.length() - CTRL.length();
			// True only when ".ctrl" is the suffix; a name shorter than ".ctrl" gives a negative
			// len that lastIndexOf never returns.
			if( name.lastIndexOf( CTRL ) == len )
				return true;
			else return false;	
		}
	}
}
