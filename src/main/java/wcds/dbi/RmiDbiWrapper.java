package wcds.dbi;

import hec.msgsystem.ActionCallback;
import hec.msgsystem.ObservableActionCallbackImpl;
import hec.server.RemoteWrapper;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Vector;

import wcds.lang.WcdsProperties;

/** The client of the database interface server (the DBI).  It looks the DBI up by its RMI url,
 *  sends it the action of a callback, and keeps the callbacks sent until they are removed, so
 *  that they can be sent again after a reconnect.  The DBI returns each action, filled, through
 *  its callback.
 */
public class RmiDbiWrapper
{
    /** The setting that names the DBI when no url is given. */
    public final static String URL_PROPERTY = "dbi.server";

    protected String _url = null;
    /** How many times a lookup of the DBI is tried, a second apart. */
    protected int _tries = 1;
    protected RmiDbi _dbi = null;
    protected String _officeId = null;
    /** A DBI that asks for a sign-in would show its login with this set; the DBI interface asks for none. */
    protected boolean _showSecurityLogin = false;
    /**
     * The callbacks sent and not yet removed, for retransmit.
     */
    protected Vector _callbacks = new Vector();

    /** Connects to the DBI named by the <code>dbi.server</code> setting (cwms.properties).
     */
    public RmiDbiWrapper()
    {
        this(WcdsProperties.getProperty(URL_PROPERTY));
    }

    public RmiDbiWrapper(String url)
    {
        this(url, 1);
    }

    /** @param tries how many times a lookup of the DBI is tried, a second apart.
     */
    public RmiDbiWrapper(String url, int tries)
    {
        _url = url;
        _tries = tries;
        // Looked up at once; when the DBI cannot be reached, _dbi stays null instead of throwing.
        reconnect(false);
    }

    /** Looks the DBI up again.
     *  @param verbose print why it cannot be reached.
     */
    public synchronized void reconnect(boolean verbose)
    {
        // Cleared first so a failed lookup leaves no stale reference.
        _dbi = null;
        // With tries at 3 there are up to three lookups and two one-second waits; with tries at 0
        // there is no lookup.
        for (int i = 0; i < _tries && _dbi == null; i++)
        {
            try
            {
                if (i > 0)
                    Thread.sleep(1000);
                RmiDbi dbi = (RmiDbi)Naming.lookup(_url);
                // The office is asked before _dbi is set, so _dbi is only set once the DBI has
                // answered a call.
                _officeId = dbi.getOfficeId();
                _dbi = dbi;
            }
            catch (Exception e)
            {
                if (verbose)
                    System.out.println("DBI not reachable at " + _url + ": " + e);
            }
        }
    }

    /** Asks the DBI whether it is there.
     */
    public synchronized boolean isConnected()
    {
        if (_dbi == null)
            return false;
        try
        {
            _dbi.getOfficeId();
            return true;
        }
        catch (RemoteException e)
        {
            // Marked lost so that the next send looks the DBI up again.
            _dbi = null;
            return false;
        }
    }

    public boolean sendToDbi(ObservableActionCallbackImpl cb)
    {
        return sendToDbi(cb, 1, true);
    }

    public boolean sendToDbi(ObservableActionCallbackImpl cb, boolean verbose)
    {
        return sendToDbi(cb, 1, verbose);
    }

    /** Sends the callback's action to the DBI, looking the DBI up again when it cannot be reached.
     *  @param tries how many times it is sent before giving up.
     *  @param verbose print why it cannot be sent.
     *  @return false when the DBI cannot be reached.
     */
    public boolean sendToDbi(ObservableActionCallbackImpl cb, int tries, boolean verbose)
    {
        // Kept before sending, since the DBI may return the action before the send returns.
        if (!_callbacks.contains(cb))
            _callbacks.addElement(cb);
        for (int i = 0; i < tries; i++)
        {
            // A local copy, since this method is not synchronized and other threads may clear
            // _dbi.
            RmiDbi dbi = _dbi;
            if (dbi == null)
            {
                reconnect(verbose);
                dbi = _dbi;
            }
            if (dbi == null)
                continue;
            try
            {
                ActionCallback stub = (ActionCallback)new RemoteWrapper(cb).export();
                // When the callback cannot be exported, the send gives up without using the
                // remaining tries.
                if (stub == null)
                    break;
                dbi.sendAction((Serializable)cb.getAction(), stub);
                return true;
            }
            catch (Exception e)
            {
                if (verbose)
                    System.out.println("Unable to send to the DBI at " + _url + ": " + e);
                // The next try looks the DBI up again.
                _dbi = null;
            }
        }
        // After every try fails, the callback is forgotten so retransmit does not send it again;
        // with tries at 0 this returns false at once.
        _callbacks.removeElement(cb);
        return false;
    }

    /** Sends again the actions of the callbacks sent and not removed.
     */
    public void retransmit()
    {
        // Worked on a copy, because sendToDbi removes callbacks from _callbacks when sending
        // fails.
        Vector callbacks = (Vector)_callbacks.clone();
        for (int i = 0; i < callbacks.size(); i++)
            sendToDbi((ObservableActionCallbackImpl)callbacks.elementAt(i), 1, true);
    }

    /** Forgets a callback, once its action has been returned or could not be sent.
     */
    public void removeActionCallback(ObservableActionCallbackImpl cb)
    {
        _callbacks.removeElement(cb);
    }

    public boolean isLoggedOn()
    {
        // Only checks the reference; unlike isConnected it makes no remote call.
        return _dbi != null;
    }

    public synchronized void close()
    {
        _dbi = null;
        // After close, retransmit has nothing to send.
        _callbacks.removeAllElements();
    }

    /** The office of the DBI's database, as the DBI gave it when last looked up.
     */
    public String getOfficeId()
    {
        // Kept after the connection is lost; null when the DBI was never reached.
        return _officeId;
    }

    public void setShowSecurityLogin(boolean tf)
    {
        _showSecurityLogin = tf;
    }
}
