/*
 * Static script helpers that act on CAVI forecasts in the open client workspace. Most methods
 * first call getModelingMode and return false or null unless the frame's current mode is the CAVI
 * alternative configuration mode. They then read or change that mode's selected forecast. The
 * listing methods instead query the workspace's "cavi" managers by class name. createForecast
 * parses the start, lookback and end strings with getTime and checks their order. It then names
 * the forecast from its start time, refuses an existing directory or manager, and creates, saves,
 * fills and writes a new Forecast manager before registering it with the mode.
 */
package wcds.script;

import hec.csinterface.RmiFileManager;
import hec.heclib.util.HecTime;

import java.util.Date;
import java.util.Vector;

import wcds.cavi.CaviRmiWorkspace;
import wcds.cavi.client.CaviAltConfigMode;
import wcds.cavi.model.TimeWindow;
import wcds.cavi.server.ForecastRunCtrlJDialog;

/** Script access to the CAVI forecasts.
*/
public class Forecast
{
    /**
     * Returns false for a null or empty name or when CAVI mode is not current; otherwise the mode
     * decides whether the name could be selected.
     */
    public static boolean setSelectedForecast(String forecastName)
    {
        if(forecastName == null || forecastName.length() < 1) return false;

        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return false;

        return mode.setSelectedForecast(forecastName);
    }

    /**
     * Copies the Vector into a String array, so any element that is not a String makes copyInto
     * throw ArrayStoreException before the mode is checked.
     */
    public static boolean setSelectedAlts(Vector v)
    {
        if(v == null) return false;
        String[] alts = new String[v.size()];
        v.copyInto(alts);

        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return false;

        wcds.cavi.model.Forecast forecast = mode.getForecast();
        if(forecast == null) return false;

        forecast.setAlternatives(alts);

        return true;
    }

    public static boolean setAltsToExecute(Vector altNames)
    {
        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return false;

        return false;
    }

    /**
     * Returns null outside CAVI mode or when the mode has no forecast selected.
     */
    public static wcds.cavi.model.Forecast getSelectedForecast()
    {
        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return null;

        return mode.getForecast();
    }

    public static String[] getAlternativeList()
    {
        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return null;

        wcds.cavi.model.Forecast forecast = mode.getForecast();
        if(forecast == null) return null;

        return forecast.getAlternatives();
    }

    /**
     * Array length equals the identifier count, so a null identifier leaves a null slot rather
     * than shortening the result; an empty list gives an empty array.
     */
    public static String[] getForecastList()
    {
        CaviAltConfigMode mode = getModelingMode();
        if (mode == null) return null;

        hec.client.ClientWorkspace wksp = hec.client.ClientApp.Workspace();
        Vector idlist = wksp.getManagerIDList ("cavi", wcds.cavi.model.Forecast.class.getName());

        String[] forecastNames = new String[idlist.size()];
        if(idlist.size() >0)
        {
            for(int i=0; i<idlist.size(); i++)
            {

                hec.io.Identifier id = (hec.io.Identifier)idlist.elementAt(i);
                if(id != null)
                {
                    forecastNames[i]= id.getName();
                }
            }
        }

        return forecastNames;
    }

    /**
     * Unlike getForecastList this does not require CAVI mode, and it lists ForecastRun managers
     * rather than Forecast managers.
     */
    public static String[] getAltList()
    {

        hec.client.ClientWorkspace wksp = hec.client.ClientApp.Workspace();
        Vector idlist = wksp.getManagerIDList ("cavi", wcds.cavi.model.ForecastRun.class.getName());

        String[] altNames = new String[idlist.size()];
        if(idlist.size() >0)
        {
            for(int i=0; i<idlist.size(); i++)
            {

                hec.io.Identifier id = (hec.io.Identifier)idlist.elementAt(i);
                if(id != null)
                {
                    altNames[i]= id.getName();
                }
            }
        }

        return altNames;
    }

    /**
     * Only sets the compute-all flag on the selected forecast; nothing is computed here.
     */
    public static boolean recomputeAll()
    {
        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return false;

        wcds.cavi.model.Forecast forecast = mode.getForecast();
        if(forecast == null) return false;

        forecast.setComputeAll(true);

        return true;
    }

    public static rma.awt.RMAJDialog displayCreateForecastDialog()
    {
        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return null;

        return null;
    }

    /**
     * Returns whatever dialog the mode opens, or null outside CAVI mode.
     */
    public static ForecastRunCtrlJDialog displayRunForecastDialog()
    {
        CaviAltConfigMode mode = getModelingMode();
        if(mode == null) return null;

        return mode.displayForecastRunDialog();
    }

    /**
     * Creates and saves a new forecast whose name comes from the start time. It returns null on
     * any validation failure or when a forecast with that name or directory already exists. It
     * throws NullPointerException for an empty start and IllegalArgumentException when a given
     * time has no comma.
     */
    public static wcds.cavi.model.Forecast createForecast(String startDateTime, String lookbackDateTime, String endDateTime)
    {

        hec.client.ClientWorkspace wksp = hec.client.ClientApp.Workspace();
        if(wksp == null)
        {
            System.out.println("createForecast:ERROR No workspace opened. Please open a workspace");
            return null;
        }

         CaviRmiWorkspace data=null;
         TimeWindow timeWindow=null;
         // The time window is read from the "cavi" child workspace; a failure to read it is only
         // logged here and matters only when a lookback or end date is left out.
         data = (CaviRmiWorkspace)hec.client.ClientApp.Workspace().getChildWorkspace("cavi");
         if(data == null)
         {
             System.out.println("createForecast: ERROR failed to find CAVI childworkspace");
             return null;
         }
         try
         {
             timeWindow = data.getTimeWindow();
         }
         catch(Exception e)
         {
             System.out.println("createForecast:Error With Getting Time Window" + e);
             e.printStackTrace(System.out);
         }

        // timeStep is fixed at 1, so the switch always takes the case block and the default branch
        // is reached only if this value is changed.
        int timeStep = 1;

        switch(timeStep)
        {
        case 1:
        case 3:
        case 6:
        case 12:
        case 24:
            {
                // The start date and time are required.
                if (startDateTime == null || startDateTime.length() == 0) throw new NullPointerException("createForecast: StartDate and Time can not be null or empty");

                String watershedName = wksp.getTitleName().replace(' ', '_');

                // getTime throws IllegalArgumentException for text without a comma, so only
                // comma-separated values reach the isDefined check.
                HecTime time = getTime(startDateTime);
                if(!time.isDefined())
                {
                    System.out.println("createForecastecast: ERROR invalid Forecast dateTime '" + startDateTime + "'");
                    return null;
                }

                // Without a lookback date/time, the lookback comes from the time window.

                HecTime lookback=null;
                if(lookbackDateTime == null || lookbackDateTime.trim().length()==0)
                {
                    lookback = new HecTime(time);
                    // The time window's lookback count is subtracted in steps of increment type 3
                    // set here, not in getTime's closing increment.
                    lookback.setTimeIncrement(3);
                    // A lookback that is not an integer string throws NumberFormatException here;
                    // a failed time window read above ends the creation.
                    if(timeWindow == null) return null;
                    lookback.subtract(Integer.parseInt(timeWindow.getLookback()));
                }
                else
                {
                    lookback = getTime(lookbackDateTime);
                }

                if(!lookback.isDefined())
                {
                    System.out.println("createForecast: ERROR invalid lookback dateTime '" + lookbackDateTime +"'");
                    return null;
                }

                HecTime endtime=null;
                // Without an end date/time, the end is the start moved forward by the same
                // time-window lookback count, again in increment type 3 steps.
                if(endDateTime == null || endDateTime.trim().length()==0)
                {
                    endtime = new HecTime(time);
                    endtime.setTimeIncrement(3);
                    if(timeWindow == null) return null;
                    endtime.add(Integer.parseInt(timeWindow.getLookback()));
                }
                else
                {
                    endtime = getTime(endDateTime);
                }

                if(!endtime.isDefined())
                {
                    System.out.println("createForecast: ERROR invalid end datetime '" + endDateTime + "'");
                    return null;
                }

                // Required order is lookback <= start <= end; greaterThan is strict, so equal
                // times pass both checks.
                if( lookback.greaterThan(time) )
                {
                    System.out.println("createForecast: ERROR start (" + time + ") before lookback (" + lookback +")");
                    return null;
                }

                if( time.greaterThan(endtime)) // error
                {
                    System.out.println("createForecast: ERROR endtime (" + endtime + ") before start (" + time +")");
                    return null;
                }

                System.out.println("createForecast: start=" + time + " lookback=" + lookback + " end=" + endtime);

                // The name has the form year.MM.DD-HHmm, so a start in month 3 at 07:05 yields
                // ".03." in the date part and "-0705" at the end.
                String forecastName = hecTimeToForecastString(time);
                System.out.println("createForecast: new forecast name is " + forecastName);

                // The directory is the forecast name plus the workspace title converted to a file
                // name, relative to the application start directory.
                String forecastDir = forecastName + "/" +
                            rma.util.RMAIO.userNameToFileName
                            (hec.client.ClientApp.Workspace().getTitleName());
                // A directory that already exists stops creation; doesForecastDirExist prints the
                // explanation, so nothing more is logged here.
                if(doesForecastDirExist(forecastDir))
                {
                    return null;
                }

                wcds.cavi.model.Forecast forecast = (wcds.cavi.model.Forecast)(hec.client.ClientApp.Workspace().openManagerByName("cavi", wcds.cavi.model.Forecast.class.getName(), forecastName));

                        // if forecast exists
                if(forecast != null)
                {
                    System.out.println("createForecast: WARNING forecast " + forecastName + " already exists");
                    return null;
                }

                // else, we need to create a new Forecast

                hec.io.Identifier id = hec.client.ClientApp.Workspace().getManagerIdentifier("cavi",
                        wcds.cavi.model.Forecast.class.getName(), forecastName,
                        "forecast");

                wcds.cavi.model.Forecast newForecast = (wcds.cavi.model.Forecast) hec.client.ClientApp.Workspace().newManager("cavi", "wcds.cavi.model.Forecast");

                if (newForecast == null) return null;

                boolean success = hec.client.ClientApp.Workspace().saveManagerAs("cavi", newForecast, id);

                if (!success)
                {
                    System.out.println("createForecast: ERROR Unable to save Forecast " + forecastName);
                    return null;
                }

                // The dates are set only after a successful save, and setModified marks the
                // forecast as changed after that save.
                newForecast.setStartDate(time.dateAndTime(4));
                newForecast.setLookbackDate(lookback.dateAndTime(4));
                newForecast.setEndDate(endtime.dateAndTime(4));
                newForecast.setForecastDirectory(forecastDir);
                newForecast.setModified(true);
                newForecast.setTimestep(timeStep);

                // A standalone client continues after a RemoteException because loadWorkspace then
                // receives null instead of a binding site; only a networked client stops.
                String[] stringArrayBindingSites=null;
                try{
                    stringArrayBindingSites = hec.client.ClientApp.app().getAppServer().getBindingSites();
                } catch(java.rmi.RemoteException re){
                    // A networked client cannot load the forecast's workspace without them.
                    System.out.println("createForecast: ERROR Unable to get the binding sites " + re);
                    if(hec.client.ClientApp.app().networked) return null;
                }

                // A networked client loads the forecast's workspace from the first binding site; a
                // standalone one passes null.
                newForecast.loadWorkspace((!hec.client.ClientApp.app().networked ?
                    null : stringArrayBindingSites[0]),
                    hec.client.ClientApp.app().getAppStartDir());
                // The file is written after loadWorkspace so that it uses the identifier the saved
                // forecast now carries.
                newForecast.writeFile(newForecast.getIdentifier());

                // Outside CAVI mode the forecast is still returned but is not added to the mode's
                // list and gets no user interface.
                CaviAltConfigMode mode = getModelingMode();
                if(mode != null)
                {
                    id = newForecast.getIdentifier();
                    mode.addForecastId(id);
                    newForecast.setUserInterface(hec.client.ClientApp.frame());
                }

                return newForecast;
            }
        // The message lists the time steps accepted by the case labels above.
        default:
            System.out.println("createForecast: ERROR illegal timeStep " + timeStep +
                            " must be 1,3,6,12, or 24");
                    return null;
                }
            }
    /**
     * Checks the existence of a directory using an RmiFileManager.
     *
     * @return true if directory exists
     */
    public static boolean doesForecastDirExist(String forecastDir)
    {
       // A null or empty directory counts as not existing.
       if (forecastDir == null || forecastDir.length() == 0)
        {
                return false;
        }

        // The directory is resolved under the application start directory, adding a slash unless
        // it already begins with one: "a/b" becomes startDir + "/a/b".
        String forecastPath = hec.client.ClientApp.app().getAppStartDir() +
                                ((forecastDir.charAt(0) == '/') ? "" : "/") + forecastDir;

        hec.io.Identifier id = new hec.io.Identifier(forecastPath);
        // The identifier must be marked as a directory before fileExists is asked about it.
        id._directory = true; //must set directory boolean
        RmiFileManager fm = (RmiFileManager)hec.client.ClientApp.app().getFileManager().getRemote();

        try
        {
            if (fm.fileExists(id))
            {
                System.out.println("Directory Structure\n" + forecastPath + "\n" +
                   " already exists.\nUse either Forecast Open or Forecast Restore functions\nif you want use this Forecast date/time again.");
                return true;
            }
            return false;
        }
        catch (java.rmi.RemoteException re)
        {
            System.out.println("checkForExistingForecastDir: RMI Error checking existence of directory " +
                        id.getPath());
            return false;
        }
    }

    /**
     * Returns null for a null or empty name or when no workspace is open; otherwise it returns
     * whatever openManagerByName gives for that Forecast name.
     */
    public static wcds.cavi.model.Forecast openForecast(String  forecastName)
    {
        if(forecastName == null || forecastName.length() < 1)
        {
            System.out.println("executeForecast: ERROR null or empty forecast name recieved");
            return null;
        }

        hec.client.ClientWorkspace wksp = hec.client.ClientApp.Workspace();
        if(wksp == null)
        {
            System.out.println("executeForecast: ERROR No watershed opened. Open a watershed first");
            return null;
        }

        wksp = hec.client.ClientApp.Workspace();

        return (wcds.cavi.model.Forecast)(wksp.openManagerByName("cavi",
                                        wcds.cavi.model.Forecast.class.getName(),
                                        forecastName) );
    }

    /**
     * The single gate for the mode-based methods: null when there is no frame or when its current
     * mode is not a CaviAltConfigMode.
     */
    private static CaviAltConfigMode getModelingMode()
    {

        if(hec.client.ClientApp.frame() == null) return null;

        hec.client.ClientMode mode = hec.client.ClientApp.frame().getCurrentMode();
        if(mode instanceof CaviAltConfigMode)
        {
            return (CaviAltConfigMode)mode;
        }
        return null;
    }

    /**
     * The year is written unpadded, while month, day, hour and minute are padded to two digits
     * with no separator between hour and minute.
     */
    private static String hecTimeToForecastString(HecTime time)
    {
        StringBuffer buf = new StringBuffer();

        buf.append(time.year());
        buf.append(".");
        String s = "" + time.month();
        buf.append(s.length() == 1 ? "0" + s : s);
        buf.append(".");
        s = "" + time.day();
        buf.append(s.length() == 1 ? "0" + s : s);
        buf.append("-");
        s = "" + time.hour();
        buf.append(s.length() == 1 ? "0" + s : s);
        s = "" + time.minute();
        buf.append(s.length() == 1 ? "0" + s : s);

        return buf.toString();
    }

    /**
     * Accepts "date,time" with date either an HEC date or today, today+N or today-N, where N is a
     * count of increments of type 3. A missing comma throws IllegalArgumentException; "today" with
     * text but no sign is reported and gives an undefined time.
     */
    private static HecTime getTime(String dateTime)
    {
        // Null or empty input returns a default-constructed HecTime without throwing.
        if(dateTime == null || dateTime.length()==0) return new HecTime();

        // Lower-casing lets "TODAY" and "Today" match the prefix test below.
        dateTime = dateTime.toLowerCase();

        HecTime time;
        int idx = dateTime.indexOf(",");

        if(idx ==-1)
        {
            throw new IllegalArgumentException( "getTime: invalid DateTime format " + dateTime);
        }

        String date = dateTime.substring(0, idx);// may be today()

        if(date.startsWith("today"))
        {
            if(!date.equals("today"))
            {
                // getRawOffset is in milliseconds, so dividing by 60000 gives minutes; a raw
                // offset of -28800000 ms becomes -480.
                time = new HecTime(new Date(),
                      hec.client.ClientApp.app().Workspace().getTimeZone().getRawOffset()/60000);
                time.setTimeIncrement(3);

                // Dropping the five letters of "today" leaves the sign part: "today+2" gives "+2",
                // and 2 increments of type 3 are added.
                date = date.substring(5).trim();
                int idx2 = date.indexOf("+");
                if(idx2 != -1)
                {
                    // num2add is the number of time increments
                    // to be added to the 'today' date
                    String num2add = date.substring(idx2+1).trim();
                    time.add(Integer.parseInt(num2add));
                }
                else
                {
                    idx2 = date.indexOf("-");
                    if(idx2 == -1)
                    {
                        System.out.println("getTime: invalid date/time " + dateTime);
                        return new HecTime();
                    }

                    String num2sub = date.substring(idx2+1).trim();
                    time.subtract(Integer.parseInt(num2sub));
                }
            }
            else
            {
                time = new HecTime(new Date(),
                      hec.client.ClientApp.app().Workspace().getTimeZone().getRawOffset()/60000);
            }

            // The text after the comma sets the time of day on the "today" date, replacing the
            // clock time.
            time.setTime(dateTime.substring(idx+1).trim());
        }
        else
        {
            // A date that is not "today" passes the whole lower-cased string, comma included, to
            // the HecTime constructor.
            time = new HecTime(dateTime);
        }
        // The increment is reset to type 2 on every returned time, so callers that add or subtract
        // must set their own increment first.
        time.setTimeIncrement(2);
        return time;
    }
}
