/*
 * Turns the lines of an extract list into Extract entries, and gives the base list the name each
 * entry is found by and a new ExtractStatistic for it. ListFileModel does the reading, finding and
 * saving, and calls parse for each line that is not blank, a comment or a keyword line.
 */
package wcds.dbi;

import hec.csinterface.RmiFileManager;
import hec.data.statistic.Extract;
import hec.data.statistic.ExtractStatistic;
import hec.data.tx.DescriptionTx;

import java.util.StringTokenizer;
import java.util.TimeZone;

import rma.util.RMAIO;

/** The list of the series a DSS extract request asks the DBI for, an Extract a line:
 *  <code>tsId[=dssPath][;Type=type][;Units=units]</code>.
 */
public class ExtractModel extends ListFileModel
{
    public ExtractModel(RmiFileManager fm, String path, long start, long end, TimeZone tz)
    {
        super(fm, path, start, end, tz, new ExtractStatisticsModel());
    }

    protected Object parse(String line) throws Exception
    {
        // Fields are split on ';' and the first holds the id, which may carry a path after '='.
        // For example, "X.Flow=/A/B/C//1HOUR/F/;Units=cfs" gives id "X.Flow", that path, units
        // "cfs" and a null type.
        StringTokenizer st = new StringTokenizer(line, ";");
        String id = st.nextToken().trim();
        String path = null;
        String type = null;
        String units = null;
        if (id.indexOf('=') >= 0)
        {
            path = RMAIO.getParam(id, "=");
            id = RMAIO.getType(id, "=");
        }
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            String key = RMAIO.getType(token, "=");
            // Keys match in any case. Any other key throws, and loadFromReader keeps the line as a
            // ListError.
            if (key.equalsIgnoreCase("Type"))
                type = RMAIO.getParam(token, "=");
            else if (key.equalsIgnoreCase("Units"))
                units = RMAIO.getParam(token, "=");
            else
                throw new Exception("unknown key " + key);
        }
        return new Extract(new DescriptionTx(id), path, type, units);
    }

    protected String getParameter(Object entry)
    {
        return ((Extract)entry).getParameter();
    }

    protected Object newStatistic(Object entry)
    {
        return new ExtractStatistic((Extract)entry);
    }

    /** The Extract of the list for the series of an extract line; null when there is none. */
    public Extract get(String line)
    {
        // find returns null when the line does not parse, instead of throwing.
        return (Extract)find(line);
    }

    public void add(Extract extract, ExtractStatistic statistic)
    {
        // Takes a statistic that already exists rather than making one, and appends both so the
        // entries and statistics stay in the same order.
        addEntry(extract, statistic);
    }
}
