package wcds.dbi;

import java.io.Serializable;

/** What the DBI did for one post: how many values it stored.
 */
public class PostStatistic implements Serializable
{
    Post _post = null;
    /**
     * Stays 0 until the DBI sets it.
     */
    int _valuesStored = 0;

    public PostStatistic(Post post)
    {
        _post = post;
    }

    public Post getPost()
    {
        return _post;
    }

    public void setValuesStored(int n)
    {
        _valuesStored = n;
    }

    public String toString()
    {
        // As in "/A/B/C/D/E/F/ -> X: 0 values stored".
        return _post.getDssPathname() + " -> " + _post.getParameter() + ": " + _valuesStored + " values stored";
    }
}
