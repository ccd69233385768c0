package wcds.dbi;

import hec.csinterface.RmiFileManager;
import hec.data.tx.DescriptionTx;

import java.util.TimeZone;

import rma.util.RMAIO;

/** The list of the DSS records a post request has the DBI store, a Post a line:
 *  <code>/A/B/C/D/E/F/=tsId</code>.
 */
public class PostModel extends ListFileModel
{
    public PostModel(RmiFileManager fm, String path, long start, long end, TimeZone tz)
    {
        super(fm, path, start, end, tz, new PostStatisticsModel());
    }

    protected Object parse(String line) throws Exception
    {
        String path = RMAIO.getType(line, "=");
        // "/A/B/C/D/E/F/=X" passes; a bare path with no '=' fails, as does a path not starting and
        // ending with '/'.
        if (!path.startsWith("/") || !path.endsWith("/") || line.indexOf('=') < 0)
            throw new Exception("not a post (/A/B/C/D/E/F/=tsId)");
        // The text after the '=' names the series stored.
        return new Post(path, new DescriptionTx(RMAIO.getParam(line, "=")));
    }

    protected String getParameter(Object entry)
    {
        return ((Post)entry).getParameter();
    }

    protected Object newStatistic(Object entry)
    {
        return new PostStatistic((Post)entry);
    }

    /** The Post of the list for the series of a post line; null when there is none. */
    public Post get(String line)
    {
        return (Post)find(line);
    }
}
