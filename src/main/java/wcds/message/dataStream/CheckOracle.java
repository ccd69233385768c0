package wcds.message.dataStream;

/**
 * Checks the time series of a list file in the DBI: a TsRetrieve whose retrieval has finished
 * when the constructor returns, so that the latest time of a valid value and whether the DBI
 * was reached can be read at once.
 **/

public class CheckOracle extends TsRetrieve
{
    public CheckOracle(String listFilename, String dbiUrl, int debugLevel)
    {
        super(listFilename, dbiUrl, debugLevel);
        // run is called directly, not in a new thread, so the caller blocks for the whole
        // retrieval.
        run();
    }
}
