package wcds.message.response;

import hec.message.MessageClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * <i>SystemCallJob</i> objects run as separate processes to execute system calls when triggered by an alarm.
 * The command to be executed is checked for any $VARIABLEs.  The $MESSAGEFILE and $CWMS_HOME tokens in the
 * command are replaced with the values they represent; $MESSAGETYPE, $MESSAGESOURCE and $ALARMID are
 * variables of the process, so the shell reads them as values, never as part of the command.
 * <p>
 * The command is executed as a separate process through the server's shell, its output discarded, and,
 * when the process exits, the exit code and time are saved in the log.
 */
public class SystemCallJob extends JobType {

    String command = null;
    int exitcode = 0;
    Process runit = null;
    /**
     * The shell program and its flag fill slots 0 and 1, and the command goes into slot 2.
     */
    String[] cmdArray = new String[3];

    @Override
    protected Object getClone() {
        return new SystemCallJob(actionToDo, command);
    }

    /**
     * Constructor that creates a thread for a SystemCallJob action
     *
     * @param actionToDo  reference to the <b>ActionToDo</b> for this alarm
     * @param command     command to execute
     */
    SystemCallJob(ActionToDo actionToDo, String command) {
        super(actionToDo);
        this.command = command;
        // Copies only the first two shellSyntax entries, so it needs at least two.
        System.arraycopy(actionToDo.messageServer.shellSyntax, 0, cmdArray, 0, 2);
    }

    /**
     * Call the parent's toString representation and append the system call command and the exit code if it's available.
     *
     * @return String representation of this job
     */
    @Override
    public String toString() {
        String threadStr = super.toString();
        String exitVal = "";
        // finishTime becomes positive only when run() reaches its end, so an exit code is shown
        // only then.
        if (finishTime > 0) {
            exitVal = "(returned " + exitcode + ")";
        }
        return getStatus()
                + " job #" + this.triggeredJobNumber
                + " AlarmID=" + this.alarmID
                + " SystemCallJob " + exitVal + "; command=" + '"' + command + '"'
                + "; Thread info=" + threadStr + ';';
    }

    @Override
    protected void terminate() {
        terminated = true;
        if (runit != null) {
            // Killing the process makes waitFor return, so run() logs and finishes.
            runit.destroy();
        }
    }

    /**
     * perform objects' tasks and then return
     * <p>
     * First check to see if $MESSAGEFILE is found in command.  This is taken to mean that
     * the user wants to have the messageBody written to a file and the file name used in the actual
     * system call.  If so, the messageBody is written to a file in CWMS_HOME/dated/message/messages
     * and the absolute path of that file replaces the $MESSAGEFILE token in command.
     * The file name is the character 'm' concatenated with the current time in milliseconds
     * (since GMT 00:00:00, January 1, 1970) and ".tmp".  If any directories did not previously exist, they are created.
     */
    @Override
    public void run() {
        // The message file is written only when the command names $MESSAGEFILE.
        if (command.indexOf("$MESSAGEFILE") > -1) {
            String dirString = actionToDo.messageServer.CWMS_HOME + "/dated/message/messages";

            //  Make sure directories exist
            File dirFile = new File(dirString);
            if (!dirFile.isDirectory()) {
                if (!dirFile.mkdirs()) {
                    saveInfoLine("Could not make directory for temporary messages: " + dirFile.getAbsolutePath(), true);
                    saveInfoLine("Unable to run job " + this, true);
                    return;
                } else {
                    saveInfoLine("Made directory for temporary messages: " + dirFile.getAbsolutePath(), true);
                }
            }

            // Gives names of the form m<milliseconds>.tmp.
            String fname = "m" + Long.toString(System.currentTimeMillis()) + ".tmp";
            File messFile = new File(dirString, fname);
            try (FileOutputStream fileOutputStream = new FileOutputStream(messFile)) {
                // getBytes() encodes with the platform default charset.
                fileOutputStream.write(this.messageBody.getBytes());
            } catch (IOException ioe) {
                saveInfoLine("Could not write to " + messFile.getAbsolutePath() + " " + ioe.getMessage(), true);
                saveInfoLine("Unable to run job " + this, true);
                return;
            }
            command = MessageClient.replaceString(command, "$MESSAGEFILE", messFile.getAbsolutePath());
        }

        command = MessageClient.replaceString(command, "$CWMS_HOME", actionToDo.messageServer.CWMS_HOME);
        // These tokens become ${NAME} shell references to the variables set below, so their values
        // reach the shell as data, never as command text.
        command = MessageClient.replaceString(command, "$MESSAGETYPE", "${MESSAGETYPE}");
        command = MessageClient.replaceString(command, "$MESSAGESOURCE", "${MESSAGESOURCE}");
        command = MessageClient.replaceString(command, "$ALARMID", "${ALARMID}");

        if (!preLaunch("system command: " + command)) {
            return;
        }
        try {
            cmdArray[2] = command;
            ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
            processBuilder.environment().put("MESSAGETYPE", messageType);
            processBuilder.environment().put("MESSAGESOURCE", messageSource);
            processBuilder.environment().put("ALARMID", alarmID);
            // Output and error are thrown away and never read.
            runit = processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Blocks until the process exits. If the start fails, exitcode keeps its last value, 0
            // unless set before.
            exitcode = runit.waitFor();
        } catch (Exception e) {
            saveInfoLine("Unable to run " + command, true);
            saveInfoLine(e.toString(), true);
        }
        // Set even when the command could not run.
        finishTime = System.currentTimeMillis();
        saveInfoLine(name + " returned exitcode " + exitcode + " at " + (new Date(finishTime)).toString());
    }
}
