package wcds.message;

import hec.message.MessageConst;

import java.util.Date;
import java.util.Vector;

import wcds.message.response.ActionToDo;
import wcds.message.response.JobType;
import wcds.message.response.MessageResponse;
import wcds.util.WCDSProperties;

/***********************************************************************************
*
* Class
*    AlarmHandler
*
* Description
*	This class allowed to manage a set of alarms in the WCDS system.
*
*****************************************************************************
*/

class AlarmHandler implements MessageConst
{
    // Storage of alarm information
    private Vector alarmList = new Vector();
    private MessageServer messageServer = null;
    
    // Values for "state" field of AlarmTriggered objects.
    public static final int TRIGGERED=0;
    public static final int ACKNOWLEDGED=1;
    public static final int DEACTIVATING=2;
    public static final int DEACTIVATED=3;
    public static final int RESETTING=4;
    public static final int RESET=5;
    static final String USER_UNKNOWN = "?";

    
    // Descriptions of the alarm states, indexed by the "state" field of
    // AlarmTriggered objects: 0 for TRIGGERED, 1 for ACKNOWLEDGED, etc.
    public static final String[] stateDesc = {
        "triggered",
        "acknowledged ",
        "deactivation in progress",
        "deactivated",
        "reset in progress",
        "reset and enabled"   };

// -------------------------------------------------------------- Constructor
    
    AlarmHandler( MessageServer serv )
    {
        // The server supplies the log output, the output level, the response list, the shared
        // message reader and the process watcher used by every method here.
        messageServer = serv;    
    }

// --------------------------------------------------- getAlarmListForSource
    /**
     * List the alarms that have been triggered for a particular component.
     * @param src: type of message source
     * @return <code>String</code> containing list of ID's of active alarms
     * from a particular source, formatted as:  
     * /alarmID1 messageType/alarmID2 messageType/.../alarmIDn messageType/
     */
    String getAlarmListForSource( String src  )
    {
        AlarmTriggered at = null;
        StringBuffer al = new StringBuffer( "/" );
        synchronized( alarmList )
        {
            for( int i=0; i<alarmList.size(); i++ )
            {
                at = (AlarmTriggered)alarmList.elementAt(i);
                if( at.isFromSource( src ) )
                    al.append(  at.alarmID + " " + at.messageType + "/" );
            }
            // Each method that takes the list lock wakes one waiting thread before releasing it;
            // the lookups that return early from inside the loop skip this.
            alarmList.notify();
        }
        return( al.toString() );
    }
// ----------------------------------------------------- getAlarmCountForSource
    /**
     * Determine the number of alarms triggered for a particular component.
     * @param src: type of message source
     * @return <code>int </code>representing the number of outstanding alarms
     * from a particular source
     */
    int getAlarmCountForSource( String src )
    {
        AlarmTriggered at = null;
        int cnt=0;
        synchronized( alarmList ) 
        {
            for( int i=0; i<alarmList.size(); i++ )
            {
                at = (AlarmTriggered)alarmList.elementAt(i);
                if( at.isFromSource( src ) )
                    cnt++;
            }
            alarmList.notify();
        }
        return( cnt );
    }
// ----------------------------------------------------- getAlarmTriggered (2)
    /**
     * Find an AlarmTriggered object based on the component ID and the message
     * type.
     * @param src: type of message source
     * @param type type of message to look for
     * @return <code>AlarmTriggered </code>object corresponding to the values given,
     * or <code>null</code> if no matching object found
     */
    AlarmTriggered getAlarmTriggered( String src, String type )
    {
        AlarmTriggered at = null;
        synchronized( alarmList )
        {
            for( int i=0; i<alarmList.size(); i++ )
            {
                at = (AlarmTriggered)alarmList.elementAt(i);
                // Source and type are compared ignoring case, and the first match wins, so only
                // one alarm per source/type pair is expected in the list.
                if( at.equals( src, type ) )
                    return( at ); 
            }
            alarmList.notify();
        }
        return( null );
    }

// ----------------------------------------------------- getAlarmTriggered (1)
    /**
     * Find an AlarmTriggered object based on the alarm ID.
     * @param alarmID a <code>String</code> representing the alarm ID
     * @return <code>AlarmTriggered </code>object corresponding to the value 
     * given, or <code>null</code> if no matching object found
     */
    AlarmTriggered getAlarmTriggered( String alarmID )
    {
        AlarmTriggered at = null;
        synchronized( alarmList )
        {
            for( int i=0; i<alarmList.size(); i++ )
            {
                at = (AlarmTriggered)alarmList.elementAt(i);
                if( at.equals( alarmID ) )
                    return( at ); 
            }
            alarmList.notify();
        }
        return( null );
    }

 // ------------------------------------------------------ getDetailsOfAlarm
    /**
     * Get a <code>String</code> representing all of the attributes of a
     * specific alarm object. 
     * @param alarmID: ID of alarm about which data is needed
     * @return <code>String</code> representing all of the attributes of an alarm
     */
    String getDetailsOfAlarm( String alarmID )
    {
        String nas = "(not available)";
        AlarmTriggered at = getAlarmTriggered(alarmID);
        if( at == null )
            return( nas );
        String lb = null;
        int itmp=0;
        // Path built as /source/type///// so the reader fetches the stored record for this
        // component and message type.
        String pn = "/" + at.messageSource + "/" + at.messageType + "/////";
        try {
            // The reader holds the last message read in shared fields, so the read and the body
            // extraction must happen under one lock or another thread could replace the message in
            // between.
            synchronized( messageServer.messageReader )
            {
                itmp = messageServer.messageReader.readMessage( pn );
                lb = messageServer.messageReader.getMessageBody();
                messageServer.messageReader.notify();
            } // end synchronized -- remove lock on dss file.
        }
        catch( Exception e ) {
            messageServer.saveInfoLine( "Exception reading path ==>" + pn + "<==  :" + e);
            itmp = -99;
        }
        // A count of zero or less, or the -99 set after an exception, means no body was read; the
        // result then ends with "(not available)".
        if( itmp <= 0 ) {
            messageServer.saveInfoLine( "Unable to determine most recent message body for " + alarmID, true );
            lb = nas;   // will be part of result string.
        }
        // Result is the alarm's own summary followed by ";BodyOfLastMessage=" and the body, for
        // example "...; jobsStillRunning=0;BodyOfLastMessage=(not available)".
        return( at.toString() + ";BodyOfLastMessage=" + lb );
    }    
    
 // ----------------------------------------------------------- changeAlarmState
    /**
     * Change the state of a particular alarm.
     * @param changeOp the requested change for the alarm, one of "AcknowledgeAlarm",
     *            "DeactivateAlarm", or "ResetAlarm".
     * @param bodyProp <code>WCDSProperties</code> object containing all of 
     *        attributes of the request
     */
    void changeAlarmState( String changeOp, WCDSProperties bodyProp )
    {
        final String unknown = "Unknown";
        String userName = bodyProp.getProperty( "UserName", unknown ).trim();
        AlarmTriggered at = null;
        String alarmSrc = null;
        String alarmType = null;
        String alarmID = bodyProp.getProperty( "AlarmID", unknown ).trim();
        
        // First find the "at" object; determine if the client set alarmID or
        // set alarm type and source.
        if( alarmID.equals( unknown ) )
        {
            alarmSrc = bodyProp.getProperty( "ComponentName", unknown ).trim();
            alarmType = bodyProp.getProperty( "MessageType", unknown ).trim();
            if( alarmSrc.equals( unknown ) || alarmType.equals( unknown ) )
            {
                messageServer.saveInfoLine( "Unable to change alarm, component not identified: " + bodyProp );
                return;
            }
            at = getAlarmTriggered( alarmSrc, alarmType );
            if( at == null )
            {
                messageServer.saveInfoLine( "Unable to change alarm state; no alarm found from " + alarmSrc + " of type " + alarmType );
                return;
            }
            alarmID = at.alarmID;
        } else {
            at = getAlarmTriggered( alarmID );
            if( at == null )
            {
                messageServer.saveInfoLine( "Unable to change alarm state; no alarm found with ID " + alarmID );
                return;
            }
            alarmSrc = at.messageSource;
            alarmType = at.messageType;                
        }
                    
        // By this point we have a valid at object.  
        int newstate = -1;
        if( changeOp.equalsIgnoreCase( "AcknowledgeAlarm" )) {
            at.state = ACKNOWLEDGED;
            at.acknowledingUser = userName;
        } else if( changeOp.equalsIgnoreCase( "DeactivateAlarm" )) {
            // Deactivation passes through DEACTIVATING while the watcher stops the jobs, so
            // readers see the alarm as disabled before the stop returns.
            at.state = DEACTIVATING;
            at.deactivatingUser = userName;
            messageServer.getProcessWatcher().stopJobsForAlarm( at.alarmID );
            at.state = DEACTIVATED;
        } else if( changeOp.equalsIgnoreCase( "ResetAlarm" )) {
            int oldState = at.state;
            at.state = RESETTING;
            at.resettingUser = userName;            
            // Reset stops the alarm's jobs and removes it from the list; clearAlarm stops them
            // again, so a reset alarm is gone from lookups once this returns. While its jobs are
            // still listed the alarm stays, back in its old state, and no one is told of a reset.
            messageServer.getProcessWatcher().stopJobsForAlarm( at.alarmID );
            if( !clearAlarm( at ) )
            {
                at.state = oldState;
                messageServer.saveInfoLine( "Unable to reset alarm " + alarmID );
                return;
            }
            // A reset alarm no longer exists, so its state field is not consulted; RESET is
            // carried in newstate only for the log line and the client message.
            newstate = RESET;
        } else {
            messageServer.saveInfoLine( "Unable to change alarm, new state unrecognized: " + changeOp );
            return;
        }
        // Only acknowledge and deactivate keep the alarm, so only they record a state change time.
        if( newstate != RESET )
        {
            newstate = at.state;
            at.timeOfLastStateChange = System.currentTimeMillis();
        }
        if( messageServer.outputLevel > 4 )
            messageServer.saveInfoLine( "Alarm ID " + alarmID + " set to state " + stateDesc[ newstate ] );

        // Now all that is left is find and respond to active cavi clients.
        MessageResponse mesRes = null;
        try {
            for( int r=0; r<messageServer.responseList.size(); r++ )
            {
                mesRes = (MessageResponse)messageServer.responseList.elementAt(r);
                // Only the first response that matches this alarm and updates cavi clients sends
                // the notice; the loop stops after it.
                if( mesRes.isMatch( at.messageSource, at.messageType ) && mesRes.updatesCavi )
                {
                    // The action text asks for a green notice such as "acknowledged  alarm from X
                    // about Y"; an action that failed to parse leaves errMess set and is skipped.
                    ActionToDo ccua = new ActionToDo( messageServer, "NotifyCaviClients Green, 1,\"" + stateDesc[newstate] + " alarm from " + alarmSrc + " about " + alarmType +  "\"", 0, 1, false );
                    if( ccua.errMess == null ) {
                        ccua.performAction( "none", null, null, null, null );
                    }
                    break;
                }
            }
        }
        catch( Exception e ) {
            if (messageServer.outputLevel >= 3 ) {
                  messageServer.saveInfoLine( "While trying to clear alarm, got error checking responses for " + alarmSrc + "/" + alarmType + ": " + e);
            }
        }
    
    }
 // ----------------------------------------------------------- getAlarmStatus
    /**
     * Get a <code>String</code> summarizing the alarms of a particular component.
     * @param componentID name of component sending message causing alarm
     * @return <code>String</code> in format
     * alarmsRunning=n;alarmsDisabled=n;heartBeatLateMins=n;
     */
    String getAlarmStatus( String componentID )
    {
        AlarmTriggered at = null;
        int alarmsRunning = 0;
        int alarmsDisabled = 0;
        int heartBeatLateMins = 0;
        synchronized( alarmList )
        {
            for( int i=0; i<alarmList.size(); i++ )
            {
                at = (AlarmTriggered)alarmList.elementAt(i);
                if( at.isFromSource( componentID ) )
                {
                    // RESETTING and RESET alarms count as neither running nor disabled.
                    if( at.state == TRIGGERED || at.state == ACKNOWLEDGED )
                    {
                        alarmsRunning++;
                    }
                    if( at.state == DEACTIVATING || at.state == DEACTIVATED )
                    {
                        alarmsDisabled++;
                    }
                    if( at.messageType.equals( "MissedHeartBeat") )
                    {
                        // Minutes since the alarm was created, rounded.
                        heartBeatLateMins = (int)((System.currentTimeMillis() - at.timeOfFirstTrigger + 30000L )/60000L);
                    }
                }
            }
            alarmList.notify();
        }
        
        return (  "alarmsRunning=" + alarmsRunning + ";alarmsDisabled=" + alarmsDisabled + ";heartBeatLateMins=" + heartBeatLateMins + ";");
    }

 // ----------------------------------------------------------- makeNewAlarm
    /**
     * Make a new alarm for the source and type given.
     * @param id component that sent the alarm-triggering message.
     * @param type alarm-triggering message type.
     * @return <code>AlarmTriggered </code>object that correspond to input 
     *         parameters
     */
    AlarmTriggered makeNewAlarm( String id, String type )
    {
        AlarmTriggered at = new AlarmTriggered( id, type );
        synchronized( alarmList )
        {
            alarmList.addElement( at );
            alarmList.notify();
        }
        if( messageServer.outputLevel >= 3 )
        {
            messageServer.saveInfoLine( "Started new alarm for " + id + "/" + type + " (alarm ID=" + at.alarmID + ")." );
        }
        return( at );
    }


 // ----------------------------------------------------------- clearAlarm
    /**
     * Remove an alarm from the vector of active alarms.
     * @param source <code>String</code> representing component that sent the
     * message that triggered the alarm.
     * @param type <code>String</code> representing alarm-triggering message.
     * @return <code>boolean</code> indicating <code>true</code> if operation 
     * succeeded, <code>false</code> if operation unsuccessful.
     */
    boolean clearAlarm( String source, String type )
    {
        // Clearing an alarm that does not exist counts as success, so callers can clear without
        // checking first.
        AlarmTriggered at = getAlarmTriggered( source, type );
        if( messageServer.outputLevel >= 6 )
            messageServer.saveInfoLine( "getAlarmTriggered returned for " + source + "/" + type + ": " + at );
        if( at == null )
        {
            if( messageServer.outputLevel >= 3 )
                messageServer.saveInfoLine( "No alarm presently running for " + source + "/" + type );
            return( true );
        }
        return( clearAlarm( at ) );
    }

 // ----------------------------------------------------------- clearAlarm (2)
    /**
     * Remove an alarm from the vector of active alarms.
     * @param at an <code>AlarmTriggered </code>object to remove from internal 
     *        list.
     * @return <code>boolean</code> indicating <code>true</code> if operation 
     * succeeded, <code>false</code> if operation unsuccessful.
     */
    boolean clearAlarm( AlarmTriggered at )
    {
        int j;
        // Jobs are stopped before removal; if any still run afterwards the alarm stays in the list
        // so it can be cleared later.
        int js = messageServer.getProcessWatcher().stopJobsForAlarm( at.alarmID );
        messageServer.saveInfoLine( "Stopped " + js + " jobs while clearing alarm " + at.alarmID );
        JobType[] jta = messageServer.getProcessWatcher().getJobsRunningForAlarm( at.alarmID );
        if( jta == null )
        {
            int sizeBefore = 0;
            int sizeAfter = 0;
            synchronized( alarmList ) {
                sizeBefore = alarmList.size();
                alarmList.removeElement( at );
                sizeAfter = alarmList.size();                
                alarmList.notify();
            }
            // Equal sizes mean the object was no longer in the list, for instance because another
            // thread had already removed it.
            if( sizeBefore == sizeAfter )
            {
                messageServer.saveInfoLine( "Unable to clear alarm " + at.alarmID + ", vector size before and after: " + sizeBefore + " " + sizeAfter );
                return( false );
            }
            // Cavi clients are told only when an alarm was really removed.
            messageServer.clearCaviClients();
            if( messageServer.outputLevel >= 3 )
                messageServer.saveInfoLine( "Successfully cleared alarm " + at.alarmID );
            return( true );
        }
        // jta is non-null; jobs are still running for this alarm.
        messageServer.saveInfoLine( "Unable to clear alarm " + at.alarmID + " because " +
                                    jta.length + " jobs will not die:" );
        for( j=0; j<jta.length; j++ )
        {
            messageServer.saveInfoLine( "      " + jta[j].toString());
        }                
        return( false );
    }
    
 // ----------------------------------------------------------- triggerAlarm 
    /**
     * Check if incoming specific message sparks an alarm. A message spark an 
     * alarm if it is not already triggered the same alarm. If it is the first
     * time the message triggered the same alarm, the responses to the message
     * are performed; redundant responses are performed only if allowed.
     * @param id <code>String</code> representing the name of the sender of 
     *        the message.
     * @param type <code>String</code> representing the message type.
     * @param firstAgg <code>String</code> representing the first message in 
     *        aggregation period.
     * @param lastAgg <code>String</code> representing the last message in 
     *        aggregation period.
     * @param numAgg <code>int</code> representing the number of messages 
     *        collapsed into this composite message.
     * @param body <code>String</code> representing the actual body of the 
     *        incoming message.
     * @param wholeMessage <code>String</code> representing the whole message 
     *        of the incoming message, including headers.
     */
    void triggerAlarm( String id, String type, 
                       String firstAgg, 
                       String lastAgg, 
                       int numAgg, 
                       String body,
                       String wholeMessage  )
    {
        if( messageServer.outputLevel >= 3 )
            {
              messageServer.saveInfoLine( "Evaluating whether message is an alarm: " + id + "/" + type );
              messageServer.saveInfoLine( 
                  "Number aggregated: " + numAgg + 
                  "; time of first agg: " + firstAgg + 
                  "; time of last agg: " + lastAgg );
            }
        // If this alarm list already contains an "at" object for this message,
        // increment its times triggered.
        boolean newAlarm = true;
        // A repeated message finds the existing alarm, so one alarm stands for every message of
        // the same source and type until it is cleared.
        AlarmTriggered at = getAlarmTriggered( id, type );
        String alarmID = "none";
        if( at == null )
        {
            // First need to determine if this message should spawn an alarm.
            // This would only not be the case if the message is expected, has
            // no meaningful data.additional messages in it.
            // Hard-code it for now.
            if( type.equalsIgnoreCase( "Status" ) || 
                type.equalsIgnoreCase( "State" )  ||
                type.equalsIgnoreCase( "StatusIntervalMinutes" ) ||
                type.equalsIgnoreCase( "Initiated" ) ||
                type.equalsIgnoreCase( "Shutting Down" ) ||
                type.equalsIgnoreCase( "Terminated" ) ||                
                type.toUpperCase().indexOf( "PreventAlarm".toUpperCase() ) != -1 )
            {
                newAlarm = false;
            } else {
                at = makeNewAlarm( id, type );
                alarmID = at.alarmID;
                // An aggregated message counts as numAgg triggers; zero or less leaves the count
                // at the constructor's 1.
                if( numAgg > 0 )
                {
                    at.timesTriggered = numAgg;
                }
            }
        } else {
            // No need to create a new "at" object.
            if( messageServer.outputLevel >= 3 )
            {
                  messageServer.saveInfoLine( "Alarm for " + id + "/" + type + " is already running as alarm ID " + at.alarmID  );
            }
            at.timeOfLastTrigger = System.currentTimeMillis();
            if( numAgg > 0 )
            {
                at.timesTriggered += numAgg;
            } else {
                at.timesTriggered ++ ;
            }
            // Check the status of the at object.  If it is disabled,
            // stop processing it.
            if( at.state == DEACTIVATING || at.state == DEACTIVATED )
            {
                if( messageServer.outputLevel >= 3 )
                    messageServer.saveInfoLine( "Alarm for " + id + "/" + type + " is disabled; end of processing alarm." );
                return;
            }
            newAlarm = false;
            alarmID = at.alarmID;  
        }       
        if( messageServer.outputLevel >= 3 )
            if( alarmID.equals("none") )
            {
                messageServer.saveInfoLine( "Message is not an alarm: " + id + "/" + type );
            } else {
                messageServer.saveInfoLine( "Treated message as an alarm: " + id + "/" + type );
            }

        // Perform the "what to do in case of message X" operation
        // for this alarm.
        MessageResponse mesRes = null;
        ActionToDo atd = null;
        int responsesFound = 0;                
        try {
            for( int r=0; r<messageServer.responseList.size(); r++ )
            {
                mesRes = (MessageResponse)messageServer.responseList.elementAt(r);
                if( mesRes.isMatch( id, type ) )
                {
                    responsesFound++;
                    if( messageServer.outputLevel >= 3 )
                    {
                        messageServer.saveInfoLine( "Message " + id + "/" + type + " fits response key: " + mesRes.messageSourcePattern + "/" + mesRes.messageTypePattern );
                    }
                    mesRes.incrementTimesTriggered();
                    for( int i=0; i<mesRes.actionToDoList.size(); i++ )
                    {
                        atd = (ActionToDo)mesRes.actionToDoList.elementAt(i);
                        // On a repeat trigger only actions marked allowRedundant run again; a new
                        // alarm or a non-alarm message runs all matching actions.
                        if( newAlarm || atd.allowRedundant )
                        {
                            atd.performAction( alarmID, id, type, body, wholeMessage );
                        } else {
                            if( messageServer.outputLevel >= 3 )
                                messageServer.saveInfoLine( "Redundant action not performed." );                            
                        }
                  }
                }
            }
        }
        catch( Exception e ) {
            if (messageServer.outputLevel >= 3 ) {
                  messageServer.saveInfoLine( "Error checking responses for " + id + "/" + type + ": " + e);
            }
        }                
        if( messageServer.outputLevel >= 3 )
        {
            if( responsesFound == 0 )
                messageServer.saveInfoLine( "No responses found for " + id + "/" + type );
            else
                messageServer.saveInfoLine( "Message triggered " + responsesFound + " responses.");
        }

    }
// ------------------------------------------------------ getAlarmInfo
    /**
     * Get an array of <code>String</code> objects, containing all alarm's 
     * information
     * 
     * @return <code>String</code> array containing all alarm's information
     * (name, state, users, jobs)
     */
    String[] getAlarmInfo( )
    {
        String blockTitle = "List of Active Alarms:";
        Vector v = new Vector();
        synchronized( alarmList )
        {
            if( alarmList == null || alarmList.size()==0 )
            {
                String[] retStr = new String[1];
                retStr[0] = blockTitle + " <none>" ;
                return( retStr );
            } 
            v.addElement( blockTitle );    
            AlarmTriggered at = null;
            JobType[] jta = null;
            int i,j;
            for( i=0; i<alarmList.size(); i++ )
            {
                at = (AlarmTriggered)alarmList.elementAt(i);
                v.addElement( "   " + at.toString() ); 
                // Job lookups run while the list is locked, so other alarm operations wait until
                // the listing is built.
                jta = messageServer.getProcessWatcher().getJobsRunningForAlarm( at.alarmID );
                if( jta != null )
                {
                    for( j=0; j<jta.length; j++ )
                    {
                        v.addElement( "      " + jta[j].toString());
                    }                
                }
            }     
            alarmList.notify();
        }
        String[] retStr = new String[ v.size() ];
        v.copyInto( retStr );
        return( retStr );
    }
    
// ------------------------------------------------------------- AlarmTriggered
   
    private class AlarmTriggered
    {
        // Value used elsewhere for the alarmID as the "name" of the alarm.
        String alarmID=null;
        
        //Attributes describing the message triggering the alarm.
        String messageSource = null;
        String messageType = null;
        
        // When alarm was created or last triggered, and how often.
        long timeOfFirstTrigger = 0l;
        long timeOfLastTrigger = 0l;
        long timeOfLastStateChange = 0l;
        int timesTriggered = 0;
        
        // Username of user involved in any recent state changes.
        String acknowledingUser = USER_UNKNOWN;
        String deactivatingUser = USER_UNKNOWN;
        String resettingUser = USER_UNKNOWN;

        // Basic status of alarm.
        int state = TRIGGERED;
            

        // top of class "AlarmTriggered"
        AlarmTriggered( String mesSrc, String mesType )
        {
            timeOfFirstTrigger = System.currentTimeMillis();
            timeOfLastTrigger = timeOfFirstTrigger;
            timeOfLastStateChange = timeOfFirstTrigger;
            timesTriggered = 1;
            messageSource = mesSrc;
            messageType = mesType;
            state = TRIGGERED;
            // The ID is "a" followed by the creation time in milliseconds, for example "a1000";
            // two alarms made in the same millisecond would share an ID, and ID lookup returns the
            // first.
            alarmID="a" + Long.toString( timeOfFirstTrigger );
        }
    
        boolean isFromSource( String src )
        {
            if( messageSource.equalsIgnoreCase( src ))
                return( true );
            return( false );
        }

        boolean equals( String src, String type )
        {
            if( messageSource.equalsIgnoreCase( src ) &&
                messageType.equalsIgnoreCase( type ))
                return( true );
            return( false );        
        }

        boolean equals( String alid )
        {
            if( alarmID.equalsIgnoreCase( alid ))
                return( true );
            return( false );        
        }
    
        public String toString()
        {
            String stateStr=null;
            switch( state )
            {
                case TRIGGERED:
                    stateStr = stateDesc[ state ];
                    break;
                case ACKNOWLEDGED:
                    // The user shown is the one who made the change that led to the current state;
                    // it stays "?" when none is recorded.
                    stateStr = stateDesc[ state ] + "(" + acknowledingUser + ")";
                    break;
                case DEACTIVATING:
                case DEACTIVATED:
                    stateStr = stateDesc[ state ] + "(" + deactivatingUser + ")";
                    break;
                case RESETTING:
                case RESET:
                    stateStr = stateDesc[ state ] + "(" + resettingUser + ")";
                    break;
                default:
                    stateStr = "Error - alarm state undefined: " + state;
                    break;
            }
            // The running job count is asked of the process watcher each time, so it can differ
            // between calls.
            JobType[] jta = messageServer.getProcessWatcher().getJobsRunningForAlarm( alarmID);
            int j = 0;
            if( jta != null )
                j = jta.length;
            return( "alarmID=" + alarmID + ";" + 
                     " source=" + messageSource + ";" +
                     " type=" + messageType + ";" +
                     " state=" + stateStr + ";" +
                     " timeOfLastStateChange=" + new Date(timeOfLastStateChange)+ ";" +
                     " timesTriggered=" + timesTriggered + ";" +
                     " timeOfFirstTrigger=" + new Date(timeOfFirstTrigger)+ ";" +
                     " timeOfLastTrigger=" + new Date(timeOfLastTrigger) + ";" +                    
                     " jobsStillRunning=" + j );

        }

    } // end class AlarmTriggered
}
