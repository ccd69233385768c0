package wcds.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Title:        LogPrintWriter
 * Description:  The basic premise of this class is that it is derived from the standard PrintWriter
 *  class - and provides for standardized log file setups.  When constructing an object we need to
 *  provide the directory and base log-filename, as well as, an optional filename suffix, and
 *  the time interval for filename changes and whether to use local time in the name.
 *  <br>
 *  <br>
 *  The name used for the log files is then:  <br>
 *      baseFilename.xx.NNNNNNNN  <br>
 *       <br>
 *  where xx is one of these time intervals:  <br>
 *     hr      -- hourly   <br>
 *     dy      -- daily    <br>
 *     wk      -- weekly   <br>
 *     mo      -- monthly  <br>
 *     yr      -- yearly   <br>
 *  and NNNNNNNN is the date this file represents.  <br>
 *       -This date will be:  <br>
 *       YYYY.MM.DD.HH for hourly files <br>
 *       YYYY.MM.DD for daily files     <br>
 *       YYYY.MM.DD for weekly files - and this date will the Sunday that starts the week.  <br>
 *       YYYY.MM for monthly files - and this date will be the 1st dy of the month   <br>
 *       YYYY for yearly files - and this date will be the 1st dy of the year    <br>
 *<br> 
 * The 'NNNNNNNN' will be in Local time unless the user specifies UTC (false),
 * in which case files will have '.utc' appended to them.  <br>  
 *
 * It is pieces like this which make this class simple and easy to use.  <br>
 *  LogPrintWriter lpw = new LogPrintWriter( "/tmp/mylogs", "myLogFile", "mp3", LogFilename.DAY, true, true  );  <br>
 *  lpw.println( stringToPrintOut );  <br>
 *
 *  will print this string to the current log file. <br>
 */

public class LogPrintWriter extends PrintWriter {
    String directory = null;  // I don't think I need to set these here
    String baseFilename = null;
    String dirBaseFilename = null;
    String filenameSuffix = null;
    String timeInterval = null;
    String latestFilename = null;
    Date dateOfLatestFile = null;
    boolean localTime = true;
    boolean echoToOut = false; // if true will echo lines to Stdio
    
    long nextTimeForNewFile = 0;  // the time the next interval begins at
    long previousTimeForNewFile = 0;
    long timeOfLatestFile = 0;
    Date date = null;
    long currentTime = 0;
    
    PrintWriter logPrintWriter = null;
    boolean OKtoChangeFile = true;
    LogFilename lfn = null;
    
    boolean messageSystemActive = false;
    Boolean messageSystem = null;
    
    /**
     * Constructor:
     *
     * @param directory String which specifies the directory where log files will be created.
     * @param filenameSuffix  String which will be appended to the end of file names.
     * @param timeInterval String - one of the LogFilename time intervals for new log files.
     * @param localTime boolean - will use local time for filenames, if true, UTC/GMT  if false.
     * @param echoToOut boolean - will echo any print/println's to standard output if true.
     */

    public LogPrintWriter( String directory, String baseFilename, String filenameSuffix, String timeInterval, boolean localTime, boolean echoToOut ) {
        // The super call only needs some stream; output goes through logPrintWriter, which is
        // replaced at each interval change.
        super( System.out );
        this.directory = directory;
        this.baseFilename = baseFilename;
        this.filenameSuffix = filenameSuffix;
        this.timeInterval = timeInterval;
        this.localTime = localTime;
        this.echoToOut = echoToOut;
        
        date = new Date();
        currentTime = date.getTime();
        // The log path is always directory + "/" + baseFilename; a directory given with a trailing
        // slash just gives a double slash.
        this.dirBaseFilename = directory + "/" + baseFilename;
        this.lfn = new LogFilename( this.dirBaseFilename, timeInterval, filenameSuffix, localTime );
        this.latestFilename = lfn.getNewFilename( currentTime );
        this.dateOfLatestFile = lfn.getLatestFilenameDate();
        this.timeOfLatestFile = lfn.getLatestFilenameTime();
        this.nextTimeForNewFile = lfn.getNextTimeForNewFile();
        this.previousTimeForNewFile = lfn.getPreviousTimeForNewFile();
        // If the directory cannot be made or the file cannot be opened the output is discarded
        // until a later interval's file opens.
        logPrintWriter = getNewLogPrintWriterFile( latestFilename );
        System.out.println( "Initial Filename: " +  latestFilename + "   Date: " + dateOfLatestFile );
    }
    
    /**
     * Constructor:
     *
     * @param directory String which specifies the directory where log files will be created.
     * @param timeInterval String - one of the LogFilename time intervals for new log files.
     * @param localTime boolean - will use local time for filenames, if true, UTC/GMT  if false.
     */

    public LogPrintWriter( String directory, String baseFilename, String timeInterval, boolean localTime, boolean echoToOut  ) {
        // messageSystemActive is only a flag here; no method shown reads it.
        this( directory, baseFilename, null, timeInterval, localTime, echoToOut );  // send a 'null' for the suffix
        this.messageSystemActive = false;
    }
    
    /**
     * Constructor:  LogPrintWriter(  directory, baseFilename, timeInterval, localTime, echoToOut, titleBase, senderBase )
     *
     * @param directory String which specifies the directory where log files will be created.
     * @param timeInterval String - one of the LogFilename time intervals for new log files.
     * @param localTime boolean - will use local time for filenames, if true, UTC/GMT  if false.
     */

   public LogPrintWriter( String directory, String baseFilename, String timeInterval, boolean localTime, boolean echoToOut, String titleBase, String senderBase ) {
        // titleBase and senderBase are accepted but not stored.
        this( directory, baseFilename, null, timeInterval, localTime, echoToOut );  // send a 'null' for the suffix
        this.messageSystemActive = true;
    }
    
    /**
     * Constructor:  LogPrintWriter(  directory, baseFilename, filenameSuffix, timeInterval, localTime, echoToOut, titleBase, senderBase )
     *
     * @param directory String which specifies the directory where log files will be created.
     * @param filenameSuffix  String which will be appended to the end of file names.
     * @param timeInterval String - one of the LogFilename time intervals for new log files.
     * @param localTime boolean - will use local time for filenames, if true, UTC/GMT  if false.
     * @param echoToOut boolean - specifies if every message is echo'd to stdout when set to true. Occurs regardless of messageSystem setting.
     */

   public LogPrintWriter( String directory, String baseFilename, String filenameSuffix, String timeInterval, boolean localTime, boolean echoToOut, String titleBase, String senderBase ) {
        this( directory, baseFilename, filenameSuffix, timeInterval, localTime, echoToOut );  
        this.messageSystemActive = true;
    }
    
    public boolean checkError() {
        return this.logPrintWriter.checkError();
    }
    
    /**
     * After close the writer is null, so any later print, flush or checkError throws
     * NullPointerException; a roll-over does not reopen it either, since it would call close on
     * null first.
     */
    public void close() {
        this.logPrintWriter.close();
        this.logPrintWriter = null;
    }
    
    /**
     * turnOffChangingFile() - turns off the change of files.  Prevents changing file names when grouping
     *  messages
     **/
    public void turnOffChangingFile() {
        this.OKtoChangeFile = false;
    }
    
    /**
     * turnOnChangingFile() - turns on the change of files.
     **/    
    public void turnOnChangingFile() {
        this.OKtoChangeFile = true;
        // Turning back on checks at once, so a roll-over missed during grouping happens before the
        // next write.
        isTimeForNewFile();
    }
    
    /**
     * getChangingFileFlag() - returns the current setting in the logPrintWrite of auto changing of files.
     *
     *@return  boolean that indicates if the system is currently set to automatically change files
     *  baseed on the time. 
     **/    
    public boolean getChangingFileFlag() {
        return this.OKtoChangeFile;
    }
    
    public void flush() {
        this.logPrintWriter.flush();
    }
    
    public void println() {
        if ( this.echoToOut == true ) { System.out.println(); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println();
    }
    
    public void println( String x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    /**
     * All the printlnAnd... variants only log the text, like println; sender, messageType and the
     * Date are ignored.
     */
    public void printlnAndSendMessage( String x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void printlnAndSendMessageWithMessageType( String x, String messageType ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void printlnAndSendMessageWithSenderAndMessageType( String x, String sender, String messageType ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void printlnAndSendMessageWithSender( String x, String sender ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void printlnAndPostStatus( String x, Date d ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void printlnAndPostStatusWithSender( String x, String sender, Date d  ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void printlnAndPostMessageWithMessageType( String messageType, String x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( int x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( long x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( char x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( char[] x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( float x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( double x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( Object x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void println( boolean x ) {
        if ( this.echoToOut == true ) { System.out.println( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.println( x );
    }
    
    public void print( String x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( int x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( long x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( char x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( char[] x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( float x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( double x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( Object x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    public void print( boolean x ) {
        if ( this.echoToOut == true ) { System.out.print( x ); }
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.print( x );
    }
    
    /**
     * The text is never written here, only the roll-over check is done, so this overload drops its
     * output.
     */
    public void write( String x, int off, int len ) {
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
    }
    
    public void write( String x ) {
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.write( x );
    }
    
    public void write( int x ) {
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.write( x );
    }
    
    public void write( char[] buf ) {
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.write( buf );
    }
    
    public void write( char[] buf, int off, int len ) {
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.write( buf, off, len );
    }
    
    /**
     * The bytes are decoded in the platform's character set, so non-ASCII text keeps its
     * characters; off and len are not checked apart from the array bounds.
     */
    public void write( byte[] buf, int off, int len ) {
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.write( new String( buf, off, len ) );
    }
    
    public void write( byte[] buf ) {
        if ( this.OKtoChangeFile ) { isTimeForNewFile(); }
        this.logPrintWriter.write( new String( buf ) );
    }
    
    /**
     * This method will chnage the time interval used when creating log file names.
     *
     * @param timeInterval String - one of the LogFilename time intervals for new log files.
     */    
    public void setTimeInterval( String timeInterval ) {
        // Only used from the next roll-over on; the current file and its end time stay as they
        // are.
        this.timeInterval = timeInterval;
    }
    
    public String getCurrentFilename() {
        return this.latestFilename;
    }
    
    public long getNextTimeForNewFile() {
        return this.nextTimeForNewFile;
    }
    
    public long getPreviousTimeForNewFile() {
        return this.previousTimeForNewFile;
    }
        
    public Date getDateOfCurrentFilename() {
        return this.dateOfLatestFile;
    }

     /**
     * isTimeForNewFile - private - checks to see if its time for a new log file - based upon
     *  the next time for a new log file being set, and the current and new times.  If its time
     *  then we make a new writer with a name based upon the time interval.
     */

    private void isTimeForNewFile() {
        boolean isTimeForNewFile = false;
        date = new Date();
        currentTime = date.getTime();
        
        if ( currentTime > nextTimeForNewFile ) {
            isTimeForNewFile = true;
        }
        if ( isTimeForNewFile ) {
            // The old file is closed before the new one is opened, so appends never go to two
            // files at once. Nothing here is synchronized, so threads writing at once can race on
            // this swap.
            this.logPrintWriter.close();
            
            // A new LogFilename is made each time so a changed timeInterval is used; reusing one
            // would work just as well.
            lfn = new LogFilename( this.dirBaseFilename, this.timeInterval, this.filenameSuffix, this.localTime );
            this.latestFilename = lfn.getNewFilename( currentTime );
            this.dateOfLatestFile = lfn.getLatestFilenameDate();
            this.timeOfLatestFile = lfn.getLatestFilenameTime();
            this.nextTimeForNewFile = lfn.getNextTimeForNewFile();
            this.previousTimeForNewFile = lfn.getPreviousTimeForNewFile();
            logPrintWriter = getNewLogPrintWriterFile( latestFilename );
        }
    }
    
    private PrintWriter getNewLogPrintWriterFile( String theName ) {
        FileOutputStream fileOutputStream = null;
        
        PrintWriter pw = null;
        
        //
        // make sure 'logs' Directory exists
        //
        File logsDir = new File( this.directory );
        if ( !logsDir.isDirectory() ) {
            // mkdirs makes any missing parents too. If it fails the caller gets a writer that
            // discards its output.
            if ( !logsDir.mkdirs() ) {
                System.out.println( "Could not make 'logs' directory: " + logsDir );
                return new PrintWriter( OutputStream.nullOutputStream() );
            } else {
                System.out.println( "Made 'logs' directory: " + logsDir );
            }
        }
        
        try {
            // Append mode lets a restart in the same interval add to the existing file instead of
            // truncating it.
            fileOutputStream = new FileOutputStream( theName, true );
        } catch ( IOException ioe ) {
            System.out.println( "Could not create file: " + ioe.getMessage() );
            return new PrintWriter( OutputStream.nullOutputStream() );
        }
        // With autoflush a PrintWriter flushes on println but not on print or write, so those stay
        // buffered until the next println, flush or close.
        pw = new PrintWriter( fileOutputStream, true );
            // auto flush - always a safe thing to do on a log file
        return pw;
    }
}  // ** end of class LogPrintWriter ** //
