package wcds.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * getNewFilename():
 * Get the appropriate filename
 *  Stores latest filename
 *
 * getLatestFilename():
 *  Gets the latest filename
 *
 * getLatestFilenameDate():
 *  The date of the latest filename, if available, null otherwise
 *
 *
 * We want these files named:
 *  baseFilename.xx.NNNNNNNN, where xx is:
 *     hr      -- hourly
 *     dy      -- daily      -- contains a day's worth (midnight to midnight) of records
 *     wk      -- weekly      -- contains a week's worth (Sunday to Sunday) of records
 *     mo      -- monthly  -- contains a month's worth of records
 *     yr      -- yearly    -- contains a year's worth of records
 *  and NNNNNNNN is the date this file represents.  This dste will be
 *  YYYY.MM.DD.HH for hourly files
 *  YYYY.MM.DD for daily files
 *  YYYY.MM.DD for weekly files - and this date will the Sunday that starts the week.
 *  YYYY.MM for monthly files - and this date will be the 1st dy of the month
 *  YYYY for yearly files - and this date will be the      1st dy of the year
 *
 * LogFilename lfn = new LogFilename( "/tmp/logs/mylogs", "dy", null, true );
 * Date aTime = new Date();
 * String theFilename = lfn.getNewFilename( aTime );
 * aTime.setTime( aTime.getTime() + 1000 );  // pass a new time
 * theFilename = lfn.getNewFilename( aTime );
 */

public class LogFilename {
    public static final String HOUR = "hr";
    public static final String DAY = "dy";
    public static final String WEEK = "wk";
    public static final String MONTH = "mo";
    public static final String YEAR = "yr";

    String dirBaseFilename = null;  // directory and base filename  "/aa/bb/cc/mylog"
    String timeInterval = null;    // one of the time intervals for new files
    String filenameSuffix = null;  // can be null
    boolean localTime = true;  //  default is local time, if false will use UTC/GMT time
    long nextTimeForNewFile = -1;  // the time the next interval will begin at
    long currTimeForNewFile = -1;  // the time the current interval began at
    long previousTimeForNewFile = -1;  // the time the previous interval began at
 
    String latestFilename = null;
    Date dateOfLatestFile = null;

    /**
     * Builds the namer only; no interval is computed and the getters return null or -1 until
     * getNewFilename is first called. The interval code is matched ignoring case but written into
     * the name exactly as given.
     */
    public LogFilename( String dirBaseFilename, String timeInterval, String filenameSuffix, boolean localTime ) {
        this.dirBaseFilename = dirBaseFilename;
        this.timeInterval = timeInterval;
        this.filenameSuffix = filenameSuffix;
        this.localTime = localTime;
    }

    /**
     * The copy carries only the settings, not the latest filename or interval times, so it starts
     * as if newly constructed.
     */
    public LogFilename copy() {
        return new LogFilename( this.dirBaseFilename, this.timeInterval, this.filenameSuffix, this.localTime );
    }
    
    public String getLatestFilename() {
        return this.latestFilename;
    }
    
    public Date getLatestFilenameDate() {
        return this.dateOfLatestFile;
    }
    
    public long getLatestFilenameTime() {
        return this.currTimeForNewFile;
    }
    
    public long getNextTimeForNewFile() {
        return nextTimeForNewFile;
    }
    
    public long getPreviousTimeForNewFile() {
        return previousTimeForNewFile;
    }
    
    public String getNewFilename( Date date ) {
        return getNewFilename( date.getTime() );
    }
    
    /**
     * Works out the interval that contains the given epoch millisecond and builds
     * "base.interval.date", then ".utc" when not local, then the suffix with no dot before it. It
     * also sets the current, next and previous interval starts and remembers the name and start
     * date. An interval code that matches none of the branches leaves the mask and start date
     * null, and the format call then fails.
     */
    public String getNewFilename( long time ) {
        SimpleDateFormat simpleDateFormat = null;
        String theDateMask = null;
        String filename = null;
        Date startDate = null;
 
        if ( timeInterval.equalsIgnoreCase( this.HOUR ) ) {
           // Hours are cut by whole-hour division of epoch milliseconds, so hour files always
           // follow UTC hour lines. In a zone with a half-hour offset the local HH in the name is
           // the hour the UTC hour starts in; 3600000 ms per hour.
           long intervalsFromBase = (time / ( 1000 * 60 * 60 ));  // convert to hours
           // Example: 3600000 * 2.5 = 9000000 ms divides to 2 intervals, giving a start of 7200000
           // ms and a next start of 10800000 ms.
           this.currTimeForNewFile = (intervalsFromBase * (1000 * 60 * 60 ));
           nextTimeForNewFile = currTimeForNewFile + (1000*60*60);
           previousTimeForNewFile = currTimeForNewFile - (1000*60*60);
           theDateMask = new String( "yyyy.MM.dd.HH" );
           startDate = new Date( currTimeForNewFile );
        } else {
           // we need to use a GregorianCalendar to get date info                     
           GregorianCalendar gc = null;
           if ( localTime ==  true ) {
              gc = new GregorianCalendar();
           } else {
              // The zone ID "utc" is matched the way TimeZone.getTimeZone matches IDs; an ID it
              // does not know gives GMT, which has the same offset.
              gc = new GregorianCalendar( TimeZone.getTimeZone( "utc" ) );  //  GMT = UTC = Zulu
           }
           gc.setTime( new Date(time));
                        
           int day=0, month=0, year=0, dayOfWeek=-1;
           if ( timeInterval.equalsIgnoreCase( this.DAY ) ) {
               theDateMask = new String( "yyyy.MM.dd" );
               day = gc.get( Calendar.DATE );
               month = gc.get( Calendar.MONTH );
               year = gc.get( Calendar.YEAR );
               // Clearing drops the hour, minute, second and milliseconds, so set(year, month,
               // day) lands on midnight of that day in the calendar's zone.
               gc.clear();
               gc.set( year, month, day );
               startDate = gc.getTime();       // date of current time - but normalized to the start of the day
               // Stepping by calendar days, not 86400000 ms, keeps the limits on local midnights
               // even on 23- and 25-hour days at daylight-saving changes.
               gc.add(Calendar.DATE,1);
               nextTimeForNewFile = gc.getTime().getTime();
               // Two steps back from the next day reach the day before the start; the previous
               // interval start is kept this way in every branch.
               gc.add(Calendar.DATE,-1);
               gc.add(Calendar.DATE,-1);
               previousTimeForNewFile = gc.getTime().getTime();
               
           } else if ( timeInterval.equalsIgnoreCase( this.WEEK ) ) {
               theDateMask = new String( "yyyy.MM.dd" );
               day = gc.get( Calendar.DATE );
               month = gc.get( Calendar.MONTH );
               year = gc.get( Calendar.YEAR );
               // Calendar.SUNDAY is 1, so subtracting dayOfWeek - 1 days always lands on the
               // Sunday on or before the given day, whatever first day of the week the locale
               // uses.
               dayOfWeek = gc.get( Calendar.DAY_OF_WEEK );  // 1 - sunday, 2 - monday ... 7 - Saturday
               gc.clear();
               gc.set( year, month, day );
               // Example: a Wednesday has dayOfWeek 4, so the week starts 3 days earlier; across a
               // month or year edge the calendar moves the month and year with it.
               gc.add( Calendar.DATE, - ( dayOfWeek - 1 ) ); // normalized to the start of the week
               startDate =  gc.getTime();
               gc.add(Calendar.DATE,7);
               nextTimeForNewFile = gc.getTime().getTime();
               gc.add(Calendar.DATE,-7);
               gc.add(Calendar.DATE,-7);
               previousTimeForNewFile = gc.getTime().getTime();
               
           } else if ( timeInterval.equalsIgnoreCase( this.MONTH ) ) {
               theDateMask = new String( "yyyy.MM" );
               month = gc.get( Calendar.MONTH );
               year = gc.get( Calendar.YEAR );
               gc.clear();
               // Month is zero-based, as Calendar.get returned it, so it goes back unchanged.
               gc.set( year, month, 1 );
               startDate = gc.getTime();       // date of current time - but normalized to the start of the month
               gc.add( Calendar.MONTH, 1);
               nextTimeForNewFile = gc.getTime().getTime();
               gc.add( Calendar.MONTH, -1);
               gc.add( Calendar.MONTH, -1);
               previousTimeForNewFile = gc.getTime().getTime();
               
           } else if ( timeInterval.equalsIgnoreCase( this.YEAR ) ) {
               theDateMask = new String( "yyyy" );
               year = gc.get( Calendar.YEAR );
               gc.clear();
               // 0 is January, so the year starts at midnight on January 1.
               gc.set( year, 0 , 1 );
               startDate = gc.getTime();       // date of current time - but normalized to the start of the year
               gc.add( Calendar.YEAR, 1);
               nextTimeForNewFile = gc.getTime().getTime();
               gc.add( Calendar.YEAR, -1);
               gc.add( Calendar.YEAR, -1);
               previousTimeForNewFile = gc.getTime().getTime();
               
           }
           this.currTimeForNewFile = startDate.getTime();
        }
        // The name's date is written in the same zone the interval was worked out in.
        simpleDateFormat = new SimpleDateFormat( theDateMask ); 
        if ( localTime == false ) {
           simpleDateFormat.setTimeZone( TimeZone.getTimeZone( "utc" ) );  // UTC for this formatter alone
        }
        filename = dirBaseFilename + "." + timeInterval + "." + simpleDateFormat.format( startDate );
        
        if ( localTime == false ) {
           // lets append UTC to the name
           filename = filename + ".utc";
        }
        
        // The suffix is added as given, with no separator, so a caller wanting ".log" must pass
        // the dot.
        if ( filenameSuffix != null ) {
            filename = filename + filenameSuffix;
        }
        this.latestFilename = filename;
        this.dateOfLatestFile = startDate;
      
        return ( filename );
    }    
     
} // ** end of class LogFilename ** //
