/*
 * Turns one configured job string into a runnable job template and launches copies of it on
 * demand. The constructor looks at the start of the string (case-insensitive) and builds an
 * EchoToMessageServerJob, a NotifyCaviClientsJob or a SystemCallJob, builds nothing for
 * "hecemail", and records any parse problem in errMess instead of throwing. A caller checks
 * errMess after construction and keeps the object only when it is null. performAction later clones
 * the stored template and starts the clone with one message's details, so the template itself is
 * never started.
 */
package wcds.message.response;

import hec.util.Util;

import java.awt.Color;
import java.util.StringTokenizer;

import wcds.message.MessageServer;

//========================================
// A single direction to run a job when a
// matching message is received.
//========================================
public class ActionToDo {
    /**
     * Minutes a launched job waits before it starts; the job thread multiplies this by 60 and
     * sleeps one second per count.
     */
    int     waitRunMinutes = 0;
    /**
     * Run limit in minutes; values of zero or less leave the job without an end time and give an
     * echo job unlimited retries.
     */
    int     maxRunMinutes = -1;
    public boolean allowRedundant = true;
    String  jobToRun = null;
    JobType actionType = null;
    MessageServer messageServer = null;
    /**
     * Stays null on success; any non-null text means actionType may be unset and this action
     * should not be used.
     */
    public String  errMess = null;

    //----------------------------------------------
    // Constructor - The work here is to determine
    //   whether this is a known 'special' action,
    //   such as to 'EchoToMessageServer", or from
    //   a SystemCallJob object.
    //----------------------------------------------
    public ActionToDo(MessageServer ms, String job, int wrm, int mrm,
        boolean ar) {
        messageServer = ms;
        jobToRun = job;
        waitRunMinutes = wrm;
        maxRunMinutes = mrm;
        allowRedundant = ar;

        if (messageServer.outputLevel > 6)
            messageServer.saveInfoLine("Whole jobToRun: " + jobToRun);
        // The first space separates the keyword from its arguments; -1 means the keyword came with
        // no arguments.
        int spaceIndex = jobToRun.indexOf(' ');

        //--- is EchoToMessageServer?
        if (jobToRun.toLowerCase().startsWith("echotomessageserver")) {
            if (spaceIndex < 0) {  //-- no target message server URL?
                errMess = "No Message Server URL provided";
            } else {
                // Everything after the first space, trimmed, is taken as the destination, e.g.
                // "EchoToMessageServer  //host:5000" gives "//host:5000".
                String MSURL = jobToRun.substring(spaceIndex).trim();
                // checkURL returns null for an acceptable URL and an explanation otherwise, which
                // is kept as the error text.
                errMess = MessageServer.checkURL(MSURL);
                if (errMess == null)
                    actionType = new EchoToMessageServerJob(this, MSURL);
                else
                    errMess = "Invalid Message Server URL, " + errMess;
            }
        } else if (jobToRun.toLowerCase().startsWith("notifycaviclients")) {
            //----------------------------------------------------
            //--- is NotifyCaviClients:
            //---  <background color>,<priority>[,username[,username]>[ ...]
            //---  "message to display"
            //---
            //---   <background color> may be a single-character name,
            //---   r for red, a for amber, g lightgray, c for cyan.
            //----------------------------------------------------
            if (spaceIndex < 0) {  //-- no parameters?
                errMess = "No cavi client notification info provided";
            } else {
                // Moves past the space so the comma-separated fields start at their first
                // character.
                spaceIndex++;
                String msgText = getQuotedPart(jobToRun);
                if (msgText == null) {
                    // getQuotedPart has already stored its own reason in errMess, so it is
                    // appended to this prefix.
                    errMess = "Invalid cavi client message text: " + errMess;
                } else {
                    if (messageServer.outputLevel > 7)
                        messageServer.saveInfoLine(
                            "Quoted part of jobToRun: " + msgText);
                    if (msgText.length() <= 0)
                       msgText = "<none>";
                    //--- use token 1 for color, 2 for priority,
                    //---  and 3+ for list of users. 
                    StringTokenizer st = new StringTokenizer(
                        jobToRun.substring(
                        spaceIndex, jobToRun.indexOf('\"')), ",");
                    if (messageServer.outputLevel > 7)
                        messageServer.saveInfoLine(
                            "Tokens: " + st.countTokens());
                    // Only the part before the first double quote is split on commas, e.g.
                    // `r,2,user1,user2 "Gate open"` gives tokens "r", "2", "user1" and "user2 ",
                    // trimmed later.
                    if (st.countTokens() < 2) {
                        errMess = "Undefined background color or priority.";
                    } else {
                        String tmp = st.nextToken().trim();
                        Color bgc = null;
                        // Only the first letter of the color field matters, so "red" and "r" both
                        // select red; any other letter sets errMess and leaves bgc null.
                        switch(tmp.charAt(0)) {
                            case 'a':
                            case 'A':
                                bgc = UpdateCaviClients.ragAmber;
                                break;
                            case 'c':
                            case 'C':
                                bgc = Color.cyan;
                                break;
                            case 'g':
                            case 'G':
                                bgc = Color.lightGray;
                                break;
                            case 'r':
                            case 'R':
                                bgc = UpdateCaviClients.ragRed;
                                break;
                            default:
                                errMess = "Unrecognized color name: " + tmp;
                                break;
                        }
                        if (bgc != null) {
                            //--- got color, get priority.
                            tmp = st.nextToken().trim();
                            // A priority that does not parse becomes -1, which the range check
                            // below then handles.
                            int pri = Util.parseInt(tmp, -1);
                            if (pri < UpdateCaviClients.PRIORITY_GREEN ||
                                pri > UpdateCaviClients.PRIORITY_RED) {
                                errMess = "Invalid priority, not 1, 2, or 3: " +
                                    "  ==>" + tmp + "<===";                                
                            } else {
                                String[] ul = null;
                                if (messageServer.outputLevel > 7)
                                    messageServer.saveInfoLine(
                                        "Tokens left: " + st.countTokens());
                                // Tokens left after color and priority are user names; when none
                                // remain ul stays null, which is logged as every user being
                                // targeted.
                                if (st.countTokens() > 0) {
                                    //--- expecting at lease 1 username
                                    ul = new String[st.countTokens()];
                                    for (int i=0; st.hasMoreTokens(); i++) {
                                        ul[i] = st.nextToken().trim();
                                    }
                                }
                                if (ul == null) {
                                    if (messageServer.outputLevel > 7)
                                        messageServer.saveInfoLine(
                                            "All users targeted.");
                                } else {
                                    if (messageServer.outputLevel > 7)
                                        messageServer.saveInfoLine(
                                            "Target users: ");
                                    for (int g=0; g<ul.length; g++)
                                        messageServer.saveInfoLine(
                                            "    " + ul[g]);
                                }
                                if (messageServer.outputLevel > 7)
                                    messageServer.saveInfoLine(
                                        "Text: " + msgText);
                                // Only this path reaches a job, so a NotifyCaviClients action is
                                // usable only with a known color, a priority in range and quoted
                                // text.
                                actionType = new NotifyCaviClientsJob(this,
                                    pri, bgc, ul, msgText);
                            }
                        }
                    }
                }
            }
        } else if (jobToRun.toLowerCase().startsWith("hecemail")) {
            //--- no job is created for hecemail actions.

        } else
            actionType = new SystemCallJob(this, job);
    } //--- constructor

    /**
     * Returns the text between the first and last double quote, so inner quotes are kept: `x "a
     * "b" c"` gives `a "b" c`. When there is no quote, or just one, the indexes are equal and null
     * is returned with errMess set.
     */
    String getQuotedPart(String s) {
        int fq = s.indexOf('\"');
        int lq = s.lastIndexOf('\"');
        if (lq <= fq) {
            errMess = "Unable to identify quoted text."; 
            return null;
        }
        return s.substring(fq+1, lq);
        
    }

    //--- short text line for display.  Shows all member info
    //---   in compact format.  Does *not* say which class or state.
    public String toString() {
        // Fields are joined by semicolons in the order wait, limit, redundancy flag, job.
        return waitRunMinutes + "; " + maxRunMinutes + "; " + allowRedundant +
            "; " + jobToRun;
    }
    
    public void performAction(String alarmID, String messageSource, String messageType, String messageBody, String wholeMessage) {
        // A thread can be started only once, so each call starts a fresh clone and the template in
        // actionType stays reusable for later messages.
        JobType activeJob = (JobType)actionType.getClone();
        activeJob.initiate(alarmID, messageSource, messageType, messageBody, wholeMessage);
    }
}
