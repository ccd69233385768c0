package wcds.dbi;

import hec.csinterface.RmiFileManager;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import rma.util.RMAIO;

/** The list file of a DSS extract or post request, carried to the DBI by a wcds.lang.DssAction:
 *  its entries, each with the statistic the DBI fills, its time window and time zone, and the
 *  file it is saved to.  A list file holds an entry a line and the keyword lines
 *  <code>TimeZone=</code>, <code>StartTime=</code> and <code>EndTime=</code> (ddMMMyyyy HHmm in
 *  the time zone); blank lines and lines starting with '#' are skipped.
 */
public abstract class ListFileModel implements Serializable
{
    public final static String KEY_TIME_ZONE = "TimeZone";
    public final static String KEY_START_TIME = "StartTime";
    public final static String KEY_END_TIME = "EndTime";
    final static String DATE_FORMAT = "ddMMMyyyy HHmm";

    protected RmiFileManager _fm = null;
    protected String _path = null;
    /**
     * Long.MIN_VALUE means no time is set; saveToFile then writes no StartTime or EndTime line.
     */
    protected long _startTime = Long.MIN_VALUE;
    protected long _endTime = Long.MIN_VALUE;
    protected TimeZone _tz = null;
    protected ArrayList _entries = new ArrayList();
    protected ListStatisticsModel _statistics = null;

    /** @param fm the file server the list is saved through; null to save it to a local file.
     *  @param path the list file; null when the list is not saved.
     */
    protected ListFileModel(RmiFileManager fm, String path, long start, long end, TimeZone tz, ListStatisticsModel statistics)
    {
        _fm = fm;
        _path = path;
        _startTime = start;
        _endTime = end;
        _tz = tz;
        _statistics = statistics;
    }

    /** The entry of a list line; throws with the reason when the line is none. */
    protected abstract Object parse(String line) throws Exception;

    /** The name an entry is found by. */
    protected abstract String getParameter(Object entry);

    /** A new statistic of an entry. */
    protected abstract Object newStatistic(Object entry);

    /** Whether the line is a keyword line of a list file. */
    public static boolean containsKeyWord(String line)
    {
        String upper = line.toUpperCase();
        // Matched upper-cased, so keywords are found in any case; the '=' is part of each prefix,
        // so a line that only starts with the word is read as an entry.
        return upper.startsWith(KEY_TIME_ZONE.toUpperCase() + "=") || upper.startsWith(KEY_START_TIME.toUpperCase() + "=")
            || upper.startsWith(KEY_END_TIME.toUpperCase() + "=");
    }

    /** Reads the lines of a list; each line in error is kept as a ListError in the statistics.
     *  @return false when lines were in error and none was an entry.
     */
    public boolean loadFromReader(BufferedReader in) throws IOException
    {
        int errors = 0;
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;
            try
            {
                // Keyword lines may come anywhere, but a time is read in the zone set so far, so a
                // TimeZone line must come before the times it applies to.
                if (containsKeyWord(line))
                    setKeyWord(RMAIO.getType(line, "="), RMAIO.getParam(line, "="));
                else
                    addEntry(parse(line));
            }
            catch (Exception e)
            {
                // Errors go into the same statistics as the entries, in line order, so statistics
                // and entries no longer line up index for index.
                _statistics.add(new ListError(line + ": " + e.getMessage()));
                errors++;
            }
        }
        // Three bad lines and no entry give false; three bad lines and one entry give true; an
        // empty file gives true.
        return errors == 0 || size() > 0;
    }

    void setKeyWord(String key, String value) throws Exception
    {
        if (key.equalsIgnoreCase(KEY_TIME_ZONE))
        {
            // TimeZone.getTimeZone gives GMT for an ID it does not know, so a misspelt zone is not
            // reported.
            _tz = TimeZone.getTimeZone(value);
            return;
        }
        long time = RMAIO.parseDate(value, _tz);
        // A result of Long.MIN_VALUE is taken as an unreadable time.
        if (time == Long.MIN_VALUE)
            throw new Exception("not a time (" + DATE_FORMAT + ")");
        // Only the three keywords of containsKeyWord reach here, so anything that is not StartTime
        // is EndTime.
        if (key.equalsIgnoreCase(KEY_START_TIME))
            _startTime = time;
        else
            _endTime = time;
    }

    /** The entry of the list with the name of the line's entry; null when there is none or the line is no entry. */
    protected Object find(String line)
    {
        try
        {
            // The line is parsed as on loading, so only the series name counts; a line that does
            // not parse falls to the empty catch and gives null.
            String name = getParameter(parse(line.trim()));
            for (int i = 0; i < _entries.size(); i++)
            {
                // Entries are not kept unique, so with duplicates the first added is found.
                if (getParameter(_entries.get(i)).equalsIgnoreCase(name))
                    return _entries.get(i);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    protected void addEntry(Object entry)
    {
        addEntry(entry, newStatistic(entry));
    }

    protected void addEntry(Object entry, Object statistic)
    {
        // An entry and its statistic are always added together.
        _entries.add(entry);
        _statistics.add(statistic);
    }

    /** Adds the entries with their statistics, the two lists in the same order. */
    public void addAll(List entries, List statistics)
    {
        // statistics must be at least as long as entries, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < entries.size(); i++)
            addEntry(entries.get(i), statistics.get(i));
    }

    public int size()
    {
        return _entries.size();
    }

    /** The statistics of the entries, and the errors of the lines read. */
    public ListStatisticsModel getStatistics()
    {
        return _statistics;
    }

    /** Writes the list file, through the file server when there is one; a list without a path is not saved.
     */
    public void saveToFile()
    {
        if (_path == null)
            return;
        StringBuffer sb = new StringBuffer();
        if (_tz != null)
            sb.append(KEY_TIME_ZONE + "=" + _tz.getID() + "\n");
        if (_startTime != Long.MIN_VALUE)
            sb.append(KEY_START_TIME + "=" + RMAIO.formatDate(_startTime, DATE_FORMAT, _tz) + "\n");
        if (_endTime != Long.MIN_VALUE)
            sb.append(KEY_END_TIME + "=" + RMAIO.formatDate(_endTime, DATE_FORMAT, _tz) + "\n");
        for (int i = 0; i < _entries.size(); i++)
            sb.append(_entries.get(i) + "\n");
        try
        {
            if (_fm != null)
            {
                // A failed write is only printed; the caller is never told.
                if (!_fm.writeFile(_path, sb.toString()))
                    System.out.println("Unable to save the list " + _path);
                return;
            }
            // FileWriter replaces any file already at the path.
            FileWriter out = new FileWriter(_path);
            out.write(sb.toString());
            out.close();
        }
        catch (Exception e)
        {
            System.out.println("Unable to save the list " + _path + ": " + e);
        }
    }
}
