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

        StringBuffer buffer = new StringBuffer();

        // The command is the workspace path followed by /hms/gageInterp; the stored log file, end
        // time and control file template are not passed to it.
        String cmd = buffer.append( hec.client.ClientApp.app().Workspace().getWorkspacePath() ).append("/").append("hms").append("/").append("gageInterp").toString();

        hec.client.ClientApp.app().Workspace().exec(cmd);

    }

}
