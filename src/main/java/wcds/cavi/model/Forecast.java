package wcds.cavi.model;

import hec.client.ClientApp;
import hec.client.HecClientFrame;
import hec.client.WorkspaceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A forecast of the cavi workspace (a workspace manager, named yyyy.MM.dd-HHmm by its start): its
 * lookback, start and end dates, its time step in hours, its alternatives (ForecastRun names),
 * whether they are all computed again, and its folder, &lt;name&gt;/&lt;workspace title&gt; under
 * the application's start folder, which loadWorkspace fills with a copy of the workspace.
 */
public class Forecast extends WorkspaceManager
{
    boolean _modified = false;
    HecClientFrame _userInterface = null;

    public void setStartDate(String date)
    {
        _properties.setProperty("startDate", date);
    }

    public void setLookbackDate(String date)
    {
        _properties.setProperty("lookbackDate", date);
    }

    public void setEndDate(String date)
    {
        _properties.setProperty("endDate", date);
    }

    public void setForecastDirectory(String directory)
    {
        _properties.setProperty("forecastDirectory", directory);
    }

    public void setTimestep(int hours)
    {
        _properties.setProperty("timestep", String.valueOf(hours));
    }

    public void setComputeAll(boolean computeAll)
    {
        _properties.setProperty("computeAll", String.valueOf(computeAll));
    }

    public void setAlternatives(String[] alternatives)
    {
        // Names are joined with commas, e.g. A and B give "A,B"; a name must hold no comma, since
        // getAlternatives splits on commas.
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < alternatives.length; i++)
        {
            names.append(i > 0 ? "," : "").append(alternatives[i]);
        }
        _properties.setProperty("alternatives", names.toString());
    }

    /** The alternatives' names; none when none is set. */
    public String[] getAlternatives()
    {
        String names = _properties.getProperty("alternatives", "");
        // An empty property gives no names rather than the one empty name split would return.
        return names.length() == 0 ? new String[0] : names.split(",");
    }

    public void setModified(boolean modified)
    {
        _modified = modified;
    }

    public void setUserInterface(HecClientFrame frame)
    {
        _userInterface = frame;
    }

    /**
     * Copies the workspace into the forecast's folder under startDir.  The workspace here is a
     * folder on this machine (the client is not networked, site is null), and startDir a path
     * under CWMS_HOME, as the application server's file manager takes it.
     */
    public void loadWorkspace(String site, String startDir)
    {
        // The folder is resolved under CWMS_HOME, else the current directory, e.g. startDir
        // dated/cavi and forecastDirectory f/w give CWMS_HOME/dated/cavi/f/w.
        File folder = new File(System.getProperty("CWMS_HOME", "."),
            startDir + "/" + _properties.getProperty("forecastDirectory"));
        try
        {
            copy(new File(ClientApp.Workspace().getWorkspacePath()), folder);
        }
        catch (IOException e)
        {
            // A failed copy is only printed; files copied before the failure stay in the folder.
            System.out.println("Forecast: cannot copy the workspace to " + folder + ": " + e);
        }
    }

    static void copy(File from, File to) throws IOException
    {
        // The result of mkdirs is not checked; a folder that cannot be made shows up as an
        // IOException from the first file copied into it.
        to.mkdirs();
        File[] files = from.listFiles();
        // listFiles gives null when from is not a readable folder; that folder then copies
        // nothing.
        for (int i = 0; files != null && i < files.length; i++)
        {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory())
            {
                copy(files[i], target);
            }
            else
            {
                // Without REPLACE_EXISTING a file already at the target throws, so copying into a
                // folder filled before stops at its first file.
                Files.copy(files[i].toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    public String toString()
    {
        // A date that was never set shows as null.
        return "Forecast " + (_identifier == null ? "" : _identifier.getName())
            + "\nLookback: " + _properties.getProperty("lookbackDate")
            + "\nStart: " + _properties.getProperty("startDate")
            + "\nEnd: " + _properties.getProperty("endDate")
            + "\nFolder: " + _properties.getProperty("forecastDirectory")
            + "\nAlternatives: " + _properties.getProperty("alternatives", "")
            + "\nCompute all: " + _properties.getProperty("computeAll", "false");
    }
}
