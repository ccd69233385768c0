package wcds.lang;

/** Designed for requesting a status from a server.  Can be set and returned with the boolean status field.
 */
public class StatusAction extends Action
{
    /** the status of the server.
     */
    private boolean _status;
    
    public StatusAction(String from)
    {
        // 5000 is the action code for a status request; there is no key, data or recipient.
        super(null, null, 5000, Integer.MIN_VALUE, null, from);
    }
    
    public boolean getStatus()
    {
        return _status;
    }
    
    public void setStatus(boolean status)
    {
        _status = status;
    }
}
