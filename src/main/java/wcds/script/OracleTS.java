package wcds.script;

import java.util.Vector;

/**
 *  This class retrieves data from the oracle.
 */
class OracleTS extends wcds.dbi.DisplayOracleTS
{
    private Vector _data;

    OracleTS(Vector oracleNames, Vector containers, int unitSystem)
    {
        super(oracleNames, containers, unitSystem);
    }

    /**
     * Keeps the containers that were found instead of displaying them,
     * so they can be fetched with getData.
     *
     */
    public void displayData(Vector allTsContainers, Vector tsContainersFound)
    {
        // Only the found containers are kept; the full list is ignored and nothing is shown on
        // screen.
        this._data = tsContainersFound;
    }

    public Vector getData()
    {
        // Null until displayData has been called.
        return _data;
    }

}
