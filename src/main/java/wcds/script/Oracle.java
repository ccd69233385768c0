package wcds.script;

import hec.hecmath.HecMath;

import java.util.Vector;

/**
 * Reads time series from the Oracle database for scripts.
 *
 */
public class Oracle
{
    /**
     * Shared by all callers; the window stays set until changed and applies to every read.
     */
    private static String _startTime;
    private static String _endTime;

    private Oracle()
    {

    }

    public static void setTimeWindow(String startTime, String endTime)
    {
        _startTime = startTime;
        _endTime = endTime;
    }

    /**
     * Retrieves one time series from the oracle
     * for the time window set with setTimeWindow.
     *
     * @param path A string representing the oracle pathName in a text format
     *      that the OracleTS class could understand(It is msutly just a string split by ; characters).
     * @return the data read, or null if nothing was returned
     */
    public static HecMath read(String path)
    {
        if (!hec.lang.ClientAppCheck.haveClientApp())
        {
            throw new IllegalStateException("Oracle.read is only available in the CWMS environment");
        }

        // The single path is wrapped so the same vector read handles one or many names.
        Vector oracleName = new Vector(1); // guess at initial size
        oracleName.add(path);

        HecMath[] returnMath = read(oracleName);

        // An empty result gives null, not an exception.
        if (returnMath.length > 0)
        {
            return returnMath[0];
        }
        else
        {
            return null;
        }
    }

    /**
     * Retrieves one or more time series from the oracle
     * for the time window set with setTimeWindow.
     *
     * @param oracleNames An array of strings representing the oracle pathName in a text format
     *      that the OracleTS class could understand(It is msutly just a string split by ; characters).
     * @return the data read
     */
    public static HecMath[] read(String[] oracleNames)
    {
        if (oracleNames == null)
        {
            return new HecMath[0];
        }

        Vector oracleNamesVector = new Vector(oracleNames.length);
        for (int i = 0; i < oracleNames.length; i++)
        {
            oracleNamesVector.add(oracleNames[i]);
        }

        return read(oracleNamesVector);

    }

    /**
     * Retrieves one or more time series from the oracle
     * for the time window set with setTimeWindow.
     *
     * @param oracleNames A vector of strings representing the oracle pathName in a text format
     *      that the OracleTS class could understand(It is msutly just a string split by ; characters).
     * @return the data read
     */
    public static HecMath[] read(Vector oracleNames)
    {
        if (oracleNames == null)
        {
            return new HecMath[0];
        }
        // The window is added to a copy, so the caller's names stay as they were.
        oracleNames = new Vector(oracleNames);

        // The window is checked only after a null vector returns early, so a null argument never
        // throws.
        if (_startTime == null || _startTime.length() == 0)
        {
            throw new NullPointerException("Oracle.read: Start time is null. Please set the TimeWindow using setTimeWindow(String start, String end)");
        }

        if (_endTime == null || _endTime.length() == 0)
        {
            throw new NullPointerException("Oracle.read: End time is null. Please set the TimeWindow using setTimeWindow(String start, String end)");
        }

        StringBuffer buf = new StringBuffer();

        //pathNames will be of the following format
        //PathName;StartDate StartTime;EndDate EndTime
        //Eg. PathName Gunnison-Crystal.CFS;18JUL1999 00:00;18JUL1999 01:00
        for (int i = 0; i < oracleNames.size(); i++)
        {
            String path = (String) oracleNames.get(i);
            if (path != null)
            {
                // Each non-null path gains ";start;end".
                path = path.concat(";").concat(_startTime).concat(";").concat(_endTime);
                oracleNames.set(i, path);
            }
        }

        Vector container = new Vector (oracleNames.size());
        int unitSys = hec.client.ClientApp.app().getClientUnitSystem();

        OracleTS oracleGuy = new OracleTS(oracleNames, container, unitSys);
        // waitForReturns blocks until the query completes, so getData is read only after results
        // arrive.
        oracleGuy.start();
        oracleGuy.waitForReturns();

        Vector data = oracleGuy.getData();
        System.out.println("Oracle.read: got " + (data != null ? String.valueOf(data.size()) : "null") + " results back");

        if (data == null || data.size() == 0)
        {
            return new HecMath[0];
        }

        //convert vector of DataContainers to an array of HecMath
        HecMath[] mathGuys = new HecMath[data.size()];
        // A container that cannot become HecMath leaves a null entry, keeping result positions
        // aligned with the returned containers.
        for (int i = 0; i < data.size(); i++)
        {
            try
            {
                mathGuys[i] = HecMath.createInstance((hec.io.DataContainer) data.get(i));
            }
            catch (Exception e)
            {
                System.out.println("Oracle.read: error creating HecMath object " + e);
                mathGuys[i] = null;
            }
        }

        return mathGuys;
    }

}
