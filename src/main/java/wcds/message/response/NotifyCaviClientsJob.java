package wcds.message.response;

import hec.message.MessageClient;

import java.awt.Color;

/**
 * Job that runs as a separate thread to execute a MessageServer's CaviClient update functionality (as part
 * of a NOTIFYCAVICLIENTS action)
 * <p>
 * The NotifyCaviClientsJob constructor saves the information supplied by the <b>ActionToDo</b> reference
 * and the other arguments passed in to attributes in the new object. The time allowed to keep retrying
 * the login servers is taken from the action's maximum run minutes.
 */
public class NotifyCaviClientsJob extends JobType {
    int priority = 0;
    Color bgColor = null;
    String[] userList = null;
    String msgText = null;
    /**
     * Stays at Long.MAX_VALUE when the action gives no positive run time, so retries go on until
     * every server succeeds or the job is terminated.
     */
    long millisToTry = Long.MAX_VALUE;

    NotifyCaviClientsJob(ActionToDo actionToDo, int priority, Color bgColor, String[] userList, String msgText) {
        super(actionToDo);
        this.priority = priority;
        this.bgColor = bgColor;
        this.userList = userList;
        this.msgText = msgText;
        // For example, 5 max run minutes give 300000 ms, which is 30 passes of the 10-second retry
        // loop.
        if (actionToDo.maxRunMinutes > 0)
            millisToTry = actionToDo.maxRunMinutes * 60000L;
    }

    void sendCaviClientAlarmMessage(String msg,
            int priority,
            String[] users,
            Color bgColor) {

        if (getOutputLevel() > 3) {
            saveInfoLine("starting sendCaviClientAlarmMessage (millisToTry=" + millisToTry + ") . . . ");
        }
        // Entries of this array are set to null as their servers succeed, so later passes skip
        // them.
        UpdateCaviClients[] uccs = actionToDo.messageServer.getUpdateCaviClientsClone();    //  get a clone of all login server updaters
        if (uccs == null) {
            saveInfoLine("No login servers specified in properties!  Unable to send message to Cavi clients.", true);
            return;
        }

        long sleepTime = 10000;    //  10 seconds
        if (getOutputLevel() > 3) {
            saveInfoLine("sendCavi millis to try=" + millisToTry + "   number of loginServers=" + uccs.length);
        }
        // Ends when the time budget is used up or terminate() has been called.
        while (millisToTry > 0 && !terminated) {
            for (int k = 0; k < uccs.length; k++) {
                if (getOutputLevel() > 3) {
                    saveInfoLine("sendCavi trying uccs[" + k + "]");
                }
                if (uccs[k] == null) {
                    if (getOutputLevel() > 2) {
                        saveInfoLine("sendCavi error, element " + k + " in uccs[] is null, skipping it.");
                    }
                } else {
                    if (getOutputLevel() > 3) {
                        saveInfoLine("sendCavi trying to update users at server " + uccs[k].loginServerURL + " . . .");
                    }
                    String errMess;
                    // The updaters are shared by all jobs, so each sets and sends its message alone.
                    synchronized (uccs[k]) {
                        uccs[k].setAlarmMessage(msg, "MessageServer@" + actionToDo.messageServer.getThisServerURL(), priority, users, bgColor);
                        errMess = uccs[k].updateCaviClientDisplays();
                    }

                    if (errMess == null) {
                        // A null result means the update worked, so this server is not tried
                        // again.
                        uccs[k] = null;
                    } else {
                        if (getOutputLevel() > 3) {
                            saveInfoLine("sendCavi error updating users at server " + uccs[k].loginServerURL + ": " + errMess);
                        }
                    }
                }
            }

            //  If we did them all, get out of the method
            boolean gotEmAll = true;
            for (int k = 0; k < uccs.length; k++) {
                if (uccs[k] != null) {
                    gotEmAll = false;
                }
            }
            if (gotEmAll) {
                // With the budget at zero, the decrement below makes it negative and the loop ends
                // without sleeping.
                millisToTry = 0;
            } else {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception ee) {
                }
            }
            // Each pass is charged the full sleep time, however long the sends took, so the budget
            // counts passes rather than wall-clock time.
            millisToTry -= sleepTime;
        }
    }

    @Override
    protected Object getClone() {
        return new NotifyCaviClientsJob(actionToDo, priority, bgColor, userList, msgText);
    }

    protected void terminate() {
        terminated = true;
        // The send loop stops after its current pass.
        millisToTry = 0;
    }

    /**
     * Figure out and return a String representation of the list of users this job will process
     *
     * @return String representation of the list of users
     */
    public String getUserListString() {
        String ul = null;
        // A null list means every user; otherwise each name follows a leading space.
        if (userList == null) {
            ul = "all users";
        } else {
            ul = "";
            for (int i = 0; i < userList.length; i++) {
                ul += " " + userList[i];
            }
        }
        return ul;
    }

    /**
     * Called when the thread starts.  Send alarm to a particular list of recipients or to all users of the configured CAVI login servers
     */
    @Override
    public void run() {

        //  Figure out the list of users this job will process
        String ul = getUserListString();

        //  Replace $variables in msgText
        msgText = MessageClient.replaceString(msgText, "$CWMS_HOME", actionToDo.messageServer.CWMS_HOME);
        msgText = MessageClient.replaceString(msgText, "$MESSAGETYPE", messageType);
        msgText = MessageClient.replaceString(msgText, "$MESSAGESOURCE", messageSource);

        if (!preLaunch("UpdateCaviClient for " + ul + ": " + msgText)) {
            return;
        }
        sendCaviClientAlarmMessage(msgText, priority, userList, bgColor);
        // Set once sending stops, whether every server succeeded or the time ran out.
        finishTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        String threadStr = super.toString();
        String ul = getUserListString();
        return getStatus()
                + " job #" + this.triggeredJobNumber
                + " AlarmID=" + this.alarmID
                + " NotifyCaviClientsJob" + "; priority=" + priority + "; minsToTry=" + ((millisToTry + 500) / 1000)
                + "; recipients=" + ul
                + "; bkgrnd=" + bgColor.toString()
                + "; alarmMessage=" + '"' + msgText + '"'
                + "; Thread info=" + threadStr + ";";
    }
}
