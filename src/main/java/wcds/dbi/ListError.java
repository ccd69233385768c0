package wcds.dbi;

import java.io.Serializable;

/** An error of a list: a line that could not be read, or an entry the DBI could not work on.
 */
public class ListError implements Serializable
{
    String _message = null;

    public ListError(String message)
    {
        _message = message;
    }

    /**
     * The message is the whole report line that writeBodyToStream and writeErrorsToStream print.
     */
    public String toString()
    {
        return _message;
    }
}
