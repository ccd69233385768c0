/*
 * Stores a log file, end time and control file template at construction. runInterp builds the path
 * of an hms/gageInterp program under the client workspace directory and runs it through the
 * workspace's exec.
 */
package wcds.runGageInterp;

import java.util.Date;

public class RunGageInterp
{
    String logFile = null;
    Date endTime = null;
    String controlFileTemplate = null;

    public RunGageInterp(String logFile, Date endTime, String controlFileTemplate)
    {
        this.logFile = logFile;
        this.endTime = endTime;
        this.controlFileTemplate = controlFileTemplate;
    }

    public void runInterp()
    {

        String controlFile = this.controlFileTemplate;

        Runtime runtime = Runtime.getRuntime();

        Process proc = null;

        // The program path is the workspace path with "/hms/gageInterp" appended, so it depends on
        // the workspace open when runInterp is called.
        String cmd = hec.client.ClientApp.app().Workspace().getWorkspacePath() + "/hms/gageInterp";

        hec.client.ClientApp.app().Workspace().exec(cmd);

    }

}
