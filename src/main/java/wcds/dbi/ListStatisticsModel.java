package wcds.dbi;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/** What the DBI reports, list entry by list entry, on a DSS extract or post request: a statistic
 *  for each entry, and a ListError for each line or entry in error.
 */
public class ListStatisticsModel implements Serializable
{
    protected String _title = null;
    /**
     * Entry statistics and ListErrors, in the order they were added.
     */
    protected ArrayList _statistics = new ArrayList();

    protected ListStatisticsModel(String title)
    {
        _title = title;
    }

    public void add(Object statistic)
    {
        _statistics.add(statistic);
    }

    public int size()
    {
        return _statistics.size();
    }

    public Object get(int i)
    {
        return _statistics.get(i);
    }

    public ArrayList getStatisticsList()
    {
        // The list itself, not a copy; changes to it change the model.
        return _statistics;
    }

    int countErrors()
    {
        int n = 0;
        for (int i = 0; i < _statistics.size(); i++)
        {
            if (_statistics.get(i) instanceof ListError)
                n++;
        }
        return n;
    }

    public void writeHeaderToStream(BufferedWriter bw) throws IOException
    {
        int errors = countErrors();
        // Everything that is not a ListError counts as an entry: five items with two errors give
        // "Post statistics: 3 entries, 2 errors".
        bw.write(_title + " statistics: " + (_statistics.size() - errors) + " entries, " + errors + " errors");
        bw.newLine();
    }

    /** A line for each statistic and error. */
    public void writeBodyToStream(BufferedWriter bw) throws IOException
    {
        for (int i = 0; i < _statistics.size(); i++)
        {
            // Each item's toString is its report line.
            bw.write(_statistics.get(i).toString());
            bw.newLine();
        }
    }

    /** A line for each error. */
    public void writeErrorsToStream(BufferedWriter bw) throws IOException
    {
        for (int i = 0; i < _statistics.size(); i++)
        {
            if (_statistics.get(i) instanceof ListError)
            {
                bw.write(_statistics.get(i).toString());
                bw.newLine();
            }
        }
    }
}
