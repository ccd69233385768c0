package wcds.message.alarm;

import hec.lang.Email;
import hec.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import wcds.message.dataStream.CheckOracle;
import wcds.message.response.UpdateCaviClients;
import wcds.util.LogPrintWriter;

/**
 * Watches the raw and transformed data of a data stream, reports its state to the CAVI clients
 * and sends email alerts when the state changes.
 */
public class AlarmManager  {

	String rawFailureMessage    =   " Missing: raw data";
	String validFailureMessage  =   " Missing: transformed data";
	String okMessage            =   " OK";

        static SimpleDateFormat sdf = new SimpleDateFormat("ddMMM HH:mm z");


        /** Time that problem was first detected. Low value means no known problem detected. */
	long timeOfFirstKnownFailure = Long.MIN_VALUE;

        /*
         * Time that next Email is to be transmitted.
         * This value is used to suspend an alert for a configured delay period.
         *
         * Initialize to max time so that no email will occur until proper initialization completed.
         */
	long timeToSendNextEmail    = Long.MAX_VALUE;

        String wcdsHome         =   null;

        /** Raw list filename. This list defines what 'should' be in da_raw db. */
	String streamRawListFilename         =   null;

        /** Screened list filename. This list defines what 'should' be in da_validated db. */
	String streamValidListFilename       =   null;

        Email email                         =   null;
        String[] emailNameList              =   null;


        /** Delay in minutes before an email is sent for a new severity. */
        int emailDelay                      =   30;

        /** Interval in minutes before an email is sent again. */
        int emailResendInterval             =   1440;

        /**
         * Time that last email was send. Initialized to min. permits immediant first email.  
         */
        long timeOfMostRecentEmail          =   Long.MIN_VALUE;

        /**
         * Flag used to suppress multiple messages about email being malfunctioning.
         */
        boolean emailFunctioning            =   true;

        /**
         * Severity of the last email sent, used to determine if time to send another email.
         */
        int lastEmailSentSeverity           =   -1;
        
        
	Properties prop         =   new Properties();
	String name         =   null;
	File propfileTmp    =   null;
	int updateInterval  =   15*60; //  in seconds; the setting is in seconds when < 0, in minutes when >= 0
        int maximumRawAge       =   0;  //  Always in minutes
        int maximumValidAge     =   0;  //  Always in minutes

        LogPrintWriter	logFile	=   null;
	int debugLevel	=   -1;
	
	Util updateAlarm    =   new Util();

	String streamName    =   null;
	String officeId    =   "---";


        public AlarmManager(String streamName) {

		this.streamName = streamName;

                System.out.println("\nAlarmManager: V1.2       [Initiated: " + new Date() + "]\n");
                System.out.println(" >> Stream Name: " + streamName);

                wcdsHome    =   System.getProperty("CWMS_HOME", ".");


                try
                {
			name	=   wcdsHome + "/config/properties/" + "dataStream.properties";
			System.out.println("Loading properties from: " + name);
			propfileTmp = new File(name);
			// A missing dataStream.properties is only reported, and the defaults below are used. A
			// missing AlarmManager.properties stops the program instead.
			if ( propfileTmp.exists() ) {
				FileInputStream in = new FileInputStream( propfileTmp );
				prop.load( in );
				in.close();
			}
			else {
				System.out.println("Can't find properties file: " + name); 
			}
                } catch (IOException e) {
			System.out.println("Can't access properties file: " + e.getMessage());
			System.exit(-1);
                }


                // This must run before the settings below are read, because it loads
                // AlarmManager.properties into the same prop object, where its keys override keys
                // of the same name.
                updateAlarmProperties();
		
		// sdf is static, so this time zone applies to every date formatted in the process.
		if( prop.getProperty("TimeZone") != null ) sdf.setTimeZone(TimeZone.getTimeZone(prop.getProperty("TimeZone")));
		
		officeId	=   prop.getProperty("OfficeId", "---");

		String dbiUrl   =   prop.getProperty("dbi.server");

                String caviStreamName   =   prop.getProperty(streamName + ".CAVI.name", streamName);

                int maxLoginServers =   20;
                String[] loginServerUrl   =   new String[maxLoginServers];
                int tmp =   0;

		DecimalFormat nf    =   new DecimalFormat("00");


                for (int n=0; n < maxLoginServers; n++) {
			loginServerUrl[n]  =   prop.getProperty("loginServerUrl." + nf.format(n),"!");
			if ( !loginServerUrl[n].equals("!") ) tmp = n;
                }
                // The count runs up to the highest numbered server that is set, not the number of
                // servers set. With only loginServerUrl.00 and loginServerUrl.03 set, four clients
                // are built, and entries 01 and 02 keep the "!" placeholder as their URL.
                maxLoginServers  =   tmp+1;

                // The first letter is capitalised for display. An empty CAVI name would throw
                // here.
                caviStreamName    =   caviStreamName.substring(0,1).toUpperCase() + caviStreamName.substring(1);



		System.out.println("\n\n - - - - AlarmManager Parameters - - - - \n");
		System.out.println(" >> Office ID: " + officeId);
		System.out.println(" >> Stream Name: " + streamName);
		System.out.println(" >> CAVI Name: " + caviStreamName);
                for (int m=0; m < maxLoginServers; m++) System.out.println(" >> CAVI Server." + m + ": " + loginServerUrl[m]);
		System.out.println(" >> Dbi Server: " + dbiUrl);




                //
                //  Create logFile
		//
                String logFileDirectory =   wcdsHome + "/dated/da/" + streamName + "/logs";
		
		logFile = new LogPrintWriter(logFileDirectory, "AlarmManager." + streamName, ".log", "dy", false, true);




                long latestRawValue         =   Long.MIN_VALUE;
                long latestValidValue       =   Long.MIN_VALUE;
                
                int ageRawValue             =   0;
                int ageValidValue           =   0;
                long now                    =   0;
                String statusMessage        =   null;
                String rawDate              =   null;
                String validDate            =   null;
                
                int messageSeverity         =   -1;     //  -1 = uninitialized, 1 = green, ...
                int lastMessageSeverity     =   -1;     //  -1 = uninitialized, 1 = green, ...
                
                boolean rawSentRequestToDbi     =   false;      //  Did the application sent a request to the db?
                boolean validSentRequestToDbi   =   false;      //  Did the application sent a request to the db?

                
                    //  Main loop
                while(true) {
                
                    // This reloads the properties only when AlarmManager.properties has changed
                    // since the last check, so a change takes effect on the next cycle.
                    updateAlarmProperties();
                
                    /*
                     * Create resources. Needed here to re-initialize in case properties have been modified.
                     */
                    email   =   new Email(prop.getProperty("email.server", "203.0.113.10") );
                    if( debugLevel > 5) email.setDebug(true);  //  for debugging only
                    email.setFrom("AlarmManager@mail.example");
                    email.setConfirm(true);
                
                    // The clients and checkers are rebuilt every cycle so that changed list files
                    // or debug levels take effect.
                    UpdateCaviClients[] uccs    =   new UpdateCaviClients[maxLoginServers];
		    for (int k=0; k < maxLoginServers; k++) {
	                uccs[k] =   new UpdateCaviClients(loginServerUrl[k], debugLevel, logFile);
		    }
                
                    // The file names come from updateAlarmProperties. A missing list property
                    // leaves a path ending in "null".
                    CheckOracle streamRaw    =   new CheckOracle(streamRawListFilename, dbiUrl, debugLevel);
                    CheckOracle streamValid  =   new CheckOracle(streamValidListFilename, dbiUrl, debugLevel);

                
//  - - -  Create messages and display   - - - - - 
                
            	    now             =   new Date().getTime();
                    latestRawValue   =  streamRaw.getLatestTime();
			
                    // Ages are in whole minutes, rounded down, so 119,999 ms counts as 1 minute.
                    ageRawValue =   (int) ( (now - latestRawValue) / 60000L );
                    rawSentRequestToDbi  =  streamRaw.getSentRequestToDbi();
                
                    latestValidValue    =   streamValid.getLatestTime();
                    ageValidValue   =   (int) ( (now - latestValidValue) / 60000L );
                    validSentRequestToDbi   =   streamValid.getSentRequestToDbi();
                
                    // Long.MIN_VALUE means no latest time was found. The age is forced to
                    // Integer.MAX_VALUE so that it fails every maximum-age test and shows as
                    // stale.
                    if( latestRawValue == Long.MIN_VALUE ) {
                        rawDate =  "-Unk-";
                        ageRawValue =   Integer.MAX_VALUE;
                    }
                    else rawDate    =   sdf.format(new Date(latestRawValue));
                
                    if( latestValidValue == Long.MIN_VALUE ) {
                        validDate   =   "-Unk-";
                        ageValidValue   =   Integer.MAX_VALUE;
                    }
                    else validDate  =   sdf.format(new Date(latestValidValue));
                
                    for (int k=0; k < maxLoginServers; k++) {
                        // The ages are judged only when both checks reached the DBI. Otherwise the
                        // state is severity 4, whatever the ages are.
                        if( rawSentRequestToDbi && validSentRequestToDbi) {  // i.e. dbi was working
                            if( ageRawValue < maximumRawAge && ageValidValue < maximumValidAge ) {
                                messageSeverity =   1;
                                statusMessage   =   officeId + " " + caviStreamName + " -- [Raw: " + rawDate + "] --- [Valid: " +  validDate + "] -- " + okMessage;
				uccs[k].setDataStreamStatus(statusMessage, caviStreamName, 1, UpdateCaviClients.ragGreen);
                                uccs[k].setAlarmMessage(statusMessage, caviStreamName, 1);
                                uccs[k].updateCaviClientDisplays();
                		// Green clears the failure start, so the next failure is timed afresh.
                		timeOfFirstKnownFailure    =   Long.MIN_VALUE;
                                email.setSubject("AlarmManager: " + officeId + " " + caviStreamName + " [Green]");
                            }
                            else if( ageRawValue < maximumRawAge) {
                                messageSeverity =   2;
                                statusMessage   =   officeId + " " + caviStreamName +" -- [Raw: " + rawDate + "] --- [Valid: " +  validDate + "] -- " + validFailureMessage + 
							" [Age: " + formatMinutes(ageValidValue)  + "] [Max Age: "  + formatMinutes(maximumValidAge) + "]";
				uccs[k].setDataStreamStatus( statusMessage, caviStreamName, 2, UpdateCaviClients.ragAmber);
                                uccs[k].setAlarmMessage(statusMessage, caviStreamName, 2);
                                uccs[k].updateCaviClientDisplays();
                                // Keeps the earliest failure time across consecutive Amber and Red
                                // cycles.
                                if( timeOfFirstKnownFailure == Long.MIN_VALUE) timeOfFirstKnownFailure =   new Date().getTime();
                                email.setSubject("AlarmManager: " + officeId + " " + caviStreamName + " [Amber]");
                            }
                            else if( ageRawValue >= maximumRawAge) {
                                messageSeverity =   3;
                                statusMessage   =   officeId + " " + caviStreamName +" -- [Raw: " + rawDate + "] --- [Valid: " +  validDate + "] -- " + rawFailureMessage +
                                                        " [Age: " + formatMinutes(ageRawValue) + "] [Max Age: " + formatMinutes(maximumRawAge)  + "]";
				uccs[k].setDataStreamStatus(statusMessage, caviStreamName, 3, UpdateCaviClients.ragRed);
                                uccs[k].setAlarmMessage( statusMessage, caviStreamName, 3);
                                uccs[k].updateCaviClientDisplays();
                                if( timeOfFirstKnownFailure == Long.MIN_VALUE) timeOfFirstKnownFailure =   new Date().getTime();
                                email.setSubject("AlarmManager: " + officeId + " " + caviStreamName + " [Red]");
                            }       
                        }
                        else {
                            // Severity 4 is shown to the clients as level 3 Red, but it is kept as
                            // 4 so that a change between DBI failure and stale data still counts
                            // as a new severity for email. It clears the first-failure time.
                            messageSeverity =   4;
                            statusMessage   =   officeId + " " + caviStreamName + " CWMS DBI Server not available [" + dbiUrl + "] - MUST check DBI and re-start, if necessary";
			    uccs[k].setDataStreamStatus(statusMessage, caviStreamName, 3, UpdateCaviClients.ragRed);
                            uccs[k].setAlarmMessage( statusMessage, caviStreamName, 3);
                            uccs[k].updateCaviClientDisplays();
                           
                		timeOfFirstKnownFailure    =   Long.MIN_VALUE;
                            email.setSubject("AlarmManager: " + officeId + " " + caviStreamName + " [Red]");
                        }
                    }
                
		    // Only the status of the last server in the loop is logged. Every server gets the same
		    // text.
		    logFile.println(statusMessage);
                    
                
                
//  - - -   Email logic goes here    - - - - 
   
                    // send email. condition by time delay, etc
        	    now	    =	new Date().getTime();
                    
                    /*
                    * Calculate "time for next cycle" testing value. Readjust if the severity has changed.
                    */
                    long timeForNextCycle   =   now + updateInterval*1000L;
                    
                    // Each change of severity restarts the email delay, so a state must last
                    // emailDelay minutes before it is mailed, e.g. 30 minutes is 1,800,000 ms. A
                    // state that changes back and forth keeps pushing the email out.
                    if( lastMessageSeverity != messageSeverity ) {
                        timeToSendNextEmail =   now + emailDelay*60000L;
                        lastMessageSeverity =   messageSeverity;
                    }
                    
                    // This loop waits out the update interval, checking for email every 20
                    // seconds. A cycle can therefore run up to 20 s past timeForNextCycle, and
                    // email timing is only as fine as 20 s.
                    while(true) {
			// determine if time to send email
                        now    =    new Date().getTime();
                        if( now >= timeForNextCycle ) break;
                        
                        /*
                         *  Are we at a time where an email can be sent?
                         *  Yes, when time is past TIME TO SEND NEXT EMAIL, and
                         *  the message severity has not been the last one sent.
                         */
                        if( now > timeToSendNextEmail && lastEmailSentSeverity != lastMessageSeverity ) {
                            // Each severity is mailed at most once, because lastEmailSentSeverity
                            // must differ from the current one. The resend time set below does not
                            // cause a repeat while the severity is unchanged.
                            email.setMessage(statusMessage);
                            try {
                                email.sendMail(emailNameList);
                                timeOfMostRecentEmail =   now;
                                timeToSendNextEmail     =   now + emailResendInterval*60000L;
                                emailFunctioning        =   true;
                                lastEmailSentSeverity   =   lastMessageSeverity;
                            }
                            catch (IOException e) {
                                // A failure is printed only once until a later send succeeds.
                                // timeToSendNextEmail is left unchanged, so a failed send is
                                // retried every 20 seconds.
                                if( emailFunctioning ) {
                                    System.out.println(Util.msgTime() + " >> Email malfunctioning: " + e.getMessage());
                                    emailFunctioning = false;
                                }
                            }
                        }
                        
                        try { Thread.sleep(20000L); } catch (Exception e) {}
                    }
                    
                }   //  End of main loop
    }
    
    
    /**
     * Collects the values of the numbered properties preString1, preString2, ... up to the first missing one.
     */
    public String[] getNameList(Properties prop, String preString) {

        // Numbering starts at 1 and stops at the first missing number, so later entries after a
        // gap are ignored.
        Vector vec    =   new Vector();

        String	tmp	=   null;
        int     i	=   1;

        while (true) {
            tmp	=   prop.getProperty(preString + i);
            if( tmp == null ) break;
            vec.addElement(tmp);
            i+=1;
        }

        String[] array  =   new String[vec.size()];

        vec.copyInto(array);

        if ( debugLevel > 0 )
            for (int j=0; j < array.length; j++) System.out.println("Email: " + array[j]);

        return array;
    }


    /**
     * Formats minutes as hh:mm, e.g. 125 becomes "02:05". The hours are not capped at 24 and grow
     * past two digits for large ages.
     */
    public String formatMinutes(int minutes) {
        int hours   =   minutes / 60;
        int mins    =   minutes % 60;
	DecimalFormat df    =   new DecimalFormat("00");
        return  df.format(hours) + ":" + df.format(mins);
    }


    /** This method determines if it time to send an email based upon the time
     *  criteria of delay or unsent interval, or returns false.
     */
    boolean timeToSendEmail() {
	//  If no known problem exists, no email is sent
	if( timeOfFirstKnownFailure == Long.MIN_VALUE ) return false;
       
	// Mail is due once emailDelay minutes have passed since the first failure, or once the resend
	// interval has passed since the last email. Since timeOfMostRecentEmail starts at
	// Long.MIN_VALUE, the second test is true until the first send.
	long now    =    new Date().getTime();
	
	if ( now > (timeOfFirstKnownFailure + emailDelay*60000L )) return true;
	if ( now > (timeOfMostRecentEmail + emailResendInterval*60000L)  ) return true;
	
	return false;
    }
    
    
    
    /**
     * Main.
     * Start application.
     *
     */
    public static void main( String[] args )
    {
        // Exactly one argument, the data stream name, is required. The constructor never returns,
        // because it loops for ever.
        if ( args.length == 1 ) {
            new AlarmManager(args[0]);
        }
	else {
            System.out.println("\nAlarmManager usage error!!");
            System.out.println("AlarmManager requires a data stream name as input");
            System.out.println("syntax: AlarmManager dataStreamName (e.g. shef)\n");
            System.exit(0);
        }
    }
    
    
    /**
     * Reloads the alarm properties when the properties file has been modified.
     */
    private void updateAlarmProperties() {
        
        name    =   wcdsHome + "/config/properties/" + "AlarmManager.properties";
        
        // Returns early when the file is unchanged. Calling this from the constructor makes the
        // first call load the file.
        if( !updateAlarm.hasFileBeenModified(name) ) return;
        
        try {
            System.out.println("Loading properties from: " + name);
            propfileTmp = new File(name);
            if ( propfileTmp.exists() ) {
                FileInputStream in = new FileInputStream( propfileTmp );
                prop.load( in );
                in.close();
            }
            else {
                System.out.println("Can't find properties file: " + name);
                System.exit(-1);
            }
        } catch (IOException e) {
            System.out.println("Can't access properties file: " + e.getMessage());
            System.exit(-1);
        }
        
        try {
            // debugLevel is changed only when the key is present, otherwise the previous value
            // stays.
            if( prop.getProperty("dataStream." + streamName + ".debugLevel") != null ) {
                debugLevel =  Integer.parseInt(prop.getProperty("dataStream." + streamName + ".debugLevel"));
                System.out.println(" >> DebugLevel: " + debugLevel);
            }
            
            // Ages are in minutes: 90 for raw and 120 for transformed unless configured.
            maximumRawAge    =   Integer.parseInt(prop.getProperty("dataStream." + streamName + ".MaximumRawAge", "90"));
            maximumValidAge  =   Integer.parseInt(prop.getProperty("dataStream." + streamName + ".MaximumValidAge", "120"));
            updateInterval  =   Integer.parseInt(prop.getProperty("dataStream." + streamName + ".UpdateInterval", "15"));
            // The property is minutes when zero or positive and seconds when negative; after these
            // lines updateInterval is always seconds, e.g. 15 becomes 900 and -30 becomes 30. Only
            // a value just parsed is converted, so a bad number above leaves the seconds as they were.
            if( updateInterval < 0 ) updateInterval = Math.abs(updateInterval);
            else updateInterval *=  60;
            


            // Only the priority-1 delay is read, and it is used for every severity.
            emailDelay            =   Integer.parseInt(prop.getProperty("dataStream.Email.priority.1.Delay", "30"));
            emailResendInterval   =   Integer.parseInt(prop.getProperty("dataStream.Email.ResendInterval", "1440"));
        
        }
        catch (NumberFormatException e) {
            // One bad number skips the assignments after it in this block, which keep their
            // previous values.
            System.out.println("Bad Value from properties file(other values may be ignored): " + e.getMessage());
        }
        
            
            streamRawListFilename    =   wcdsHome + "/config/alarm/da/" + prop.getProperty("dataStream." + streamName + ".StreamRawListFilename");
            streamValidListFilename  =   wcdsHome + "/config/alarm/da/" + prop.getProperty("dataStream." + streamName + ".StreamValidListFilename");


            System.out.println(" >> Stream Raw list File: " + streamRawListFilename);
            System.out.println(" >> Raw Max Age: " + maximumRawAge);
            System.out.println(" >> Stream Screened list File: " + streamValidListFilename);
            System.out.println(" >> Screened Max Age: " + maximumValidAge);
            System.out.println(" >> Email Delay: " + emailDelay);
            System.out.println(" >> Email Resend Interval: " + emailResendInterval);
            System.out.println(" >> Update Interval: " + updateInterval);
            System.out.println(" >> ");
            
            // Keys are dataStream.Email.priority.1.#1, #2 and so on. An empty list is possible if
            // #1 is absent.
            emailNameList       =   getNameList(prop, "dataStream.Email.priority.1.#");
            

    }

}
