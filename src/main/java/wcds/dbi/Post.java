package wcds.dbi;

import hec.data.tx.DescriptionTx;

import java.io.Serializable;
import java.util.TimeZone;

/** One entry of a post list: the DSS record whose values, in a time window, the DBI stores in a
 *  time series of the database.
 */
public class Post implements Serializable
{
    String _dssPath = null;
    DescriptionTx _desc = null;
    /**
     * Long.MIN_VALUE until setTimeWindow is called.
     */
    long _startTime = Long.MIN_VALUE;
    long _endTime = Long.MIN_VALUE;
    TimeZone _tz = null;

    public Post(String dssPath, DescriptionTx desc)
    {
        _dssPath = dssPath;
        _desc = desc;
    }

    public Post(Post post)
    {
        // The copy shares the original's DescriptionTx object.
        this(post._dssPath, post._desc);
        setTimeWindow(post._startTime, post._endTime, post._tz);
    }

    public void setTimeWindow(long start, long end, TimeZone tz)
    {
        _startTime = start;
        _endTime = end;
        _tz = tz;
    }

    /** The description of the series stored, as the list names it. */
    public String getParameter()
    {
        // The name find matches, ignoring case, when a post line is looked up.
        return _desc.toString();
    }

    public DescriptionTx getDescriptionTx()
    {
        return _desc;
    }

    public String getDssPathname()
    {
        return _dssPath;
    }

    public long getStartTime()
    {
        return _startTime;
    }

    public long getEndTime()
    {
        return _endTime;
    }

    /** The list line. */
    public String toString()
    {
        // Written in the form PostModel.parse reads: the DSS path, '=', then the description.
        return _dssPath + "=" + _desc;
    }
}
