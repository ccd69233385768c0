package wcds.message.response;

import hec.message.MessageClient;
import hec.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import wcds.message.MessageServer;

//========================================
// Defines actions to be executed upon
// receipt of a particular (pair or set)
// of messages.
//========================================
public class MessageResponse {
    public String messageSourcePattern = null;
    public String messageTypePattern = null;
    private int timesTriggered = 0;
    public boolean updatesCavi = false; //--- does any action notify cavi clients?

    //--------------------------------------------------
    // Vector of ActionToDo (direction to run a job)
    // Objects that are to be run upon receipt of
    // this message.
    //--------------------------------------------------
    public Vector actionToDoList = new Vector();

    //===============================================
    // This phrase is required in a line that starts
    // a new group (MessageResponse) of actions to
    // do for a particular message source/type.
    //===============================================
    private static final String SOURCE_AND_TYPE_KEYPHRASE =
        "messagesource/type=";

    //-----------------------------------------------
    // Counts a match of this message response.
    //-----------------------------------------------
    public void incrementTimesTriggered() {
        timesTriggered++;
    }
    
    //-----------------------------------------------
    // This method generates String representations
    // of all the message responses loaded up for
    // display to the user.  They include source,
    // type, the # of actions in their list, the
    // # of times they have been triggered, and the
    // actions themselves.  If there are no rules,
    // for responses, the array will have a length
    // of 1, and the return will indicate <none>.
    //-----------------------------------------------
    public static String[] getResponses(Vector responseList) {
        ActionToDo atd = null;
        Vector v = null;
        MessageResponse mr = null;
        String blockTitle = "List of Message Responses:";
        // One line for the title, then one per response and one per action; this must match the
        // fill loop below.
        int lines = 1;  //--- for block title
        int actions;
        
        if (responseList != null) {
            for (int i = 0; i < responseList.size(); i++) {
                lines++;           // do one for the MessageResponse head
                mr = (MessageResponse)responseList.elementAt(i);
                v = mr.actionToDoList;
                lines += v.size();    // a line per action
            }
        }
        String[] returnList = new String[lines];
        if (responseList == null || responseList.size() == 0) {
            returnList[0] = blockTitle + " <none>";
        } else {
            returnList[0] = blockTitle;
            int j = 0;
            for (int i = 0; i < responseList.size(); i++) {
                mr = (MessageResponse)responseList.elementAt(i);
                v = mr.actionToDoList;
                actions = v.size(); 
                j++;
                returnList[j] =
                    "   Message Source=" + mr.messageSourcePattern +
                    "   Type=" + mr.messageTypePattern +
                    "   Number of actions=" + actions +
                    "   Times triggered=" + mr.timesTriggered;
                for (int m=0; m<actions; m++){
                    atd = (ActionToDo)v.elementAt(m);
                    j++;
                    returnList[j] =
                        "       action #" + (m + 1) + " (wait;life;redun;job): " +
                            atd;
                }
            }
        }
        return returnList;
    }
    
    //--------------------------------------------------
    // Check for a response this object makes to a
    //   a message with the following source and type. 
    //--------------------------------------------------
    public boolean isMatch(String testMsgSource, String testMsgType) {
        if (matchesSource(testMsgSource) && matchesType(testMsgType))
            return true;
        return false;
    }//--- isMatch()

    public boolean matchesSource(String testMsgSource) {
        // The match is done by Util.matchesMask with false as its third argument.
        return Util.matchesMask(testMsgSource, messageSourcePattern, false);
    }

    public boolean matchesType(String testMsgType) {
        return Util.matchesMask(testMsgType, messageTypePattern, false);
    }

    //--------------------------------------------------
    // reads the response definition file, loads its
    // response list, and returns a string buffer
    // containing warning messages if lines don't
    // make sense.  The buffer is empty if there were
    // no errors parsing the response file.
    //--------------------------------------------------
    public static StringBuffer loadResponsesFromFile(
        MessageServer messageServer,
        String responseFileName, Vector responseList) {
        MessageResponse messageResponse = null;
        StringBuffer errSB = new StringBuffer();
        String ts = null;
        ActionToDo actionToDo = null;
        BufferedReader inputBufferedReader = null;
        
        try { 
            File responseFile = new File(
                MessageClient.replaceString(responseFileName, 
                    "$CWMS_HOME", messageServer.CWMS_HOME));
            messageServer.saveInfoLine(" Response file path: " +
                responseFile.getAbsolutePath());
                
            if (responseFile.exists()) {
                
                messageServer.saveInfoLine(" Response file length: " + 
                    responseFile.length());
                FileReader inputFileReader = new FileReader(responseFile);
                inputBufferedReader =
                    new BufferedReader(inputFileReader);
                int linenum = 0;
                int p;
                String inline = null;
                boolean lineSuccess = false;
                String lineErrMess = "This line will be skipped." +
                    "  Results may be unpredictable.";
                while ((inline = inputBufferedReader.readLine()) != null) {
                    // Each line counts as failed unless a branch below sets this, so silent early
                    // exits are still reported.
                    lineSuccess = false;     // prove me wrong.
                    linenum++;
                    inline = inline.trim();
                    if (inline.length() == 0)  // empty line
                        continue;
                    messageServer.saveInfoLine("   > " + inline);
                    if (inline.charAt(0) == '#') {  //--- comment
                        continue;  // ignored, not considered a real error
                    }
                    //===========================================
                    // Now test first token, if possible action
                    // line, that first number is 0 or greater.
                    //===========================================

                    p = inline.indexOf(';');
                    // A line is an action only if text before its first ';' parses to a number of
                    // 0 or more; the sentinel -1 separates it from other lines.
                    if (p > 0 &&
                        Util.parseInt(inline.substring(0, p), -1) >= 0) {
                        // Actions before any valid source/type line, or after a header that failed
                        // to parse, are rejected.
                        if (messageResponse == null ||
                            messageResponse.actionToDoList == null) {
                            ts = "Is this an 'action' line that without a preceding line with the Message Source/Type";
                            messageServer.saveInfoLine(ts, true);
                            errSB.append(ts + "\n");
                        } else {
                            messageServer.saveInfoLine("Adding action to current response ==>" +
                                inline + "<==");
                            //===========================================================
                            // do the action line - either wait or max is negative, stop
                            //===========================================================
                            int wrm = Util.parseInt(inline.substring(0,p),0);
                            int ns = inline.indexOf(';',p+1);
                            // ns must sit before the last character, so a field is never empty at
                            // the end of the line.
                            if (ns > p && ns < inline.length()-1) {
                                int mrm =
                                    Util.parseInt(inline.substring(p+1,ns).trim(),-1);
                                // A negative max life rejects the line; 0 is kept.
                                if (mrm >= 0) {
                                    p = ns+1;
                                    ns = inline.indexOf(';',p);
                                    if (ns > p && ns < inline.length()-1) {
                                        boolean ar = true;
                                        // Only a flag starting with 'f' disables redundancy;
                                        // anything else, including a blank field, keeps it on.
                                        if (inline.substring(p,ns).trim().
                                            toLowerCase().startsWith("f"))
                                            ar = false;
                                        String jtr = inline.substring(ns+1).trim();
                                        if (jtr.length() > 0) {
                                            //==========================
                                            // Add new ActionToDo.
                                            //==========================
                                            actionToDo = new
                                                ActionToDo(messageServer,
                                                MessageClient.replaceString(jtr, "$CWMS_HOME",
                                                    messageServer.CWMS_HOME),
                                                wrm, mrm, ar);
                                            if (actionToDo.errMess == null) {
                                                messageResponse.actionToDoList.addElement(actionToDo);
                                                lineSuccess = true;
                                                // Records that this response needs cavi clients so
                                                // callers can tell from the flag.
                                                if (actionToDo.actionType instanceof NotifyCaviClientsJob)
                                                    messageResponse.updatesCavi = true;
                                            } else {
                                                errSB.append(actionToDo.errMess + "\n");
                                                messageServer.saveInfoLine(actionToDo.errMess, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else { // not an action line.  messagesource/type?
                        //==================================================
                        // Parse the following form, allowing whitespace:
                        // 'messagesource/type =' equates to any messagesource and type
                        // 'messagesource/type = CWMS / block|loadforecast' requires
                        //   source 'CWMS' and either type 'block' or 'loadforecast'
                        //===================================================
                        p = MessageClient.replaceString(inline.toLowerCase(), " ", "").
                            indexOf(SOURCE_AND_TYPE_KEYPHRASE);
                        if (p < 0) {
                            //===================================
                            // If no key phrase, then we don't
                            // kow what this line means.
                            //===================================
                            ts = "Line doesn't fit recognized formats!";
                            messageServer.saveInfoLine(ts, true);
                            errSB.append(ts + "\n");
                        } else {
                            //====================================================================
                            // If the current response has no actions yet, that is reported as an
                            // error before this new source/type line starts its own response.
                            //====================================================================
                            if (messageResponse != null &&
                                messageResponse.actionToDoList != null &&
                                messageResponse.actionToDoList.size() == 0) {
                                ts = "Found no actions for Message Source/Type ==>" +
                                    messageResponse.messageSourcePattern + "/" +
                                    messageResponse.messageTypePattern + "<==";
                                messageServer.saveInfoLine(ts, true);
                                errSB.append(ts + "\n");
                            }
                            //======================================
                            // We have a key phrase, next split is
                            // to separate message source and type.
                            //======================================
                            messageServer.saveInfoLine("Starting new repsonse ==>" + inline + "<==");
                            // Cleared first so that if this header fails, later action lines are
                            // rejected, not added to the previous response.
                            messageResponse = null;
                            int s = inline.indexOf('=', p);
                            // The first '/' after '=' ends the source, so a source pattern cannot
                            // contain '/'.
                            int e = inline.indexOf('/', s);
                            if (e < 0) {
                                ts = "Unable to parse Message Source.";
                                messageServer.saveInfoLine(ts, true);
                                errSB.append(ts + "\n");
                            } else {
                                String msp = inline.substring(s+1, e).trim();
                                e++;
                                if (e >= inline.length()) {
                                    ts = "Unable to parse Message Type.";
                                    messageServer.saveInfoLine(ts, true);
                                    errSB.append(ts + "\n");
                                } else {
                                    String mtp = inline.substring(e).trim();
                                    if (msp.length() <= 0 || mtp.length() <= 0) {
                                        ts = "Empty message source or type";
                                        messageServer.saveInfoLine(ts, true);
                                        errSB.append(ts + "\n");
                                    } else {
                                        //==========================
                                        // Start a new response.
                                        //==========================
                                        messageResponse = new MessageResponse();
                                        messageResponse.messageSourcePattern = msp;
                                        messageResponse.messageTypePattern = mtp;
                                        // The response joins the list on creation; later actions
                                        // are added to this same object.
                                        responseList.addElement(messageResponse);
                                        lineSuccess = true;
                                    }
                                }
                            }
                        }
                    }
                    if (!lineSuccess) {
                        ts = "Error parsing line " + linenum + " of file " +
                            responseFile.getAbsolutePath() + " ==>" + inline + "<==";
                        messageServer.saveInfoLine(ts, true);
                        errSB.append(ts + "\n");
                        messageServer.saveInfoLine(lineErrMess, true);
                        errSB.append(lineErrMess + "\n");
                    }
                } //--- end while looping through file lines
                
            }
        } catch (Exception ex) {
            ts = " Exception reading response file: " + responseFileName;
            messageServer.saveInfoLine(ts, true);
            errSB.append(ts + "\n");
        } finally {
            try {
                if (inputBufferedReader != null)
                    inputBufferedReader.close();
            } catch (Exception ex) {
            }
        }
        return errSB;
    }  //--- loadResponsesFromFile(String)

}  //--- MessageResponse
