package wcds.lang;

import hec.lang.Transaction;

import java.io.Serializable;

import rma.util.Timer;

/** An Action is a message to a WCDS service.
 */
public class Action implements Serializable, Transaction
{
    /** Provides a holder for the return value.
     */
    protected String _returnValue = new String();

    /** Defines the type of <code>Action</code>.
     */
    protected int _transactionType = Integer.MIN_VALUE;

    /** Provides additional information on the <code>Action</code>.
     *  Options are specific to the <code>_transactionType</code>.
     */
    protected int _option = Integer.MIN_VALUE;

    /** Specifies a key for this <code>Action</code>.
     */
    protected Serializable _key = null;

    /** Data associated with this <code>Action</code>, depending on the <code>_transactionType</code> and <code>_option</code>.
     */
    protected Serializable _dataObj = null;

    /** Specifies who the <code>Action</code> is for. */
    protected String _to = null;
    /** Specifies who the <code>Action</code> is from. */
    protected String _from = null;


    /** Meant to provide a description of the <code>Action</code> for "brief" use only. */
    protected String _description = null;
    /** States whether or not the receiving service should override write protection,
     *  in case overwrite, delete or some other transaction is not allowed without override.
     */
    protected boolean _overrideProtection = false;
    /** Specifies whether or not the <code>Action</code> has been processed by WCDS yet.
     */
    protected boolean _processed = false;
    /** Specifies the ident of the WCDS service that processed this <code>Action</code>.
     */
    protected String _processedBy = null;
    /** Optional timer associated with the processing of this <code>Action</code>.
     */
    protected Timer _timer = null;

    /** Constructs an action; the key, if given, also becomes the description.
     *  @param dataObj data associated with the action, such as the data to be stored.
     */
    public Action(Serializable dataObj, Serializable key, int action, int option, String to, String from)
    {
        // The no-argument constructor runs first so that field defaults, such as the empty return
        // value and Integer.MIN_VALUE codes, are in place before the arguments overwrite them.
        this();
        _dataObj = dataObj;
        _key = key;
        setAction(action);
        setOption(option);
        setTo(to);
        setFrom(from);
        // The description is taken from the key only when a key is given; with a null key the
        // description stays null.
        if (key != null) setDescription(key.toString());
    }

    /** Use this constructor if there is no option or other transaction related parameter.
     *  @param dataObj data associated with the action, such as the data to be stored.
     */
    public Action(Serializable dataObj, Serializable key, int action, String to, String from)
    {
        // Integer.MIN_VALUE is the value used throughout this class for "no option".
        this(dataObj, key, action, Integer.MIN_VALUE, to, from);
    }

    /**
     * Left protected so that subclasses can build an empty action and fill in its fields with the
     * setters.
     */
    protected Action()
    {
    }

    public void setTimer(Timer timer)
    {
        _timer = timer;
    }

    /** States whether or not the receiving service should override write protection,
     *  in case overwrite, delete or some other transaction is not allowed w/o override.
     *  @param tf <code>true</code> if write protection should be overridden.
     */
    public void setOverrideProtection(boolean tf)
    {
        _overrideProtection = tf;
    }

    /** specifies who the <code>Action</code> is for.
     *  @param to an ident for the service that this <code>Action</code> is for.
     */
    public void setTo(String to)
    {
        _to = to;
    }

    /** specifies who the <code>Action</code> is from.
     *  @param from an ident for the service that this <code>Action</code> is from.
     */
    public void setFrom(String from)
    {
        _from = from;
    }

    /** This sets the action code for this <code>Action</code>.
     *  @param num an encoded value specifying what this action is.
     */
    public void setAction(int num)
    {
        _transactionType = num;
    }

    /** Provides additional information on the <code>Action</code>.
     *  Options are specific to the <code>_transactionType</code>.
     *  @param num an encoded value specifying more information about the <code>Action</code> type.
     */
    public void setOption(int num)
    {
        _option = num;
    }

    /** Sets a return value.
     *  This is to be done by the current receiving object.
     *  @param str a String description of the return value.
     */
    public void setReturnValue(String str)
    {
        // A null is kept as given, and getReturnValue then returns null rather than an empty
        // string.
        _returnValue = str;
    }

    /** Sets the data associated with this <code>Action</code>.
     *  @param dataObj the data object.
     */
    public void setData(Serializable dataObj)
    {
        _dataObj = dataObj;
    }

    /** States whether or not the <code>Action</code> has been processed by WCDS yet.
     */
    public void setProcessed(boolean tf)
    {
        _processed = tf;
    }

    /** Specifies the ident of the WCDS service that processed this <code>Action</code>.
     */
    public void setProcessedBy(String who)
    {
        _processedBy = who;
    }

    /** Meant to provide a description of the <code>Action</code> for "brief" use only.
    */
    public void setDescription(String str)
    {
        _description = str;
    }

    public Timer getTimer()
    {
        return _timer;
    }

    /** States whether or not the receiving service should override write protection,
     *  in case overwrite, delete or some other transaction is not allowed w/o override.
     *  @return <code>true</code> if write protection should be overridden.
     */
    public boolean getOverrideProtection()
    {
        return _overrideProtection;
    }

    /** Gets the "to" field for an <code>Action</code>.
     *  @return an ident for the object that this message is for, or <code>null</code> if not specified.
     */
    public String getTo()
    {
        return _to;
    }

    /** Gets the "from" field for an <code>Action</code>.
     *  @return an ident for the object that this message is from, or <code>null</code> if not specified.
     */
    public String getFrom()
    {
        return _from;
    }

    /** Gets the "from" field for an <code>Action</code>.
     *  @return an ident for the object that this message is from, or <code>null</code> if not specified.
     */
    public String getSource()
    {
        // Returns the same field as getFrom.
        return _from;
    }

    /** Gets the action key for this <code>Action</code>.
     *  @return Serializable key of this Action.
     */
    public Serializable getKey()
    {
        return _key;
    }

    /** Provides the action code for this <code>Action</code>.
     */
    public int getAction()
    {
        return _transactionType;
    }

    /** Provides the action code for this <code>Action</code>.
     */
    public int getTransactionType()
    {
        // Returns the same field as getAction.
        return _transactionType;
    }

    /** Provides additional information on the <code>Action</code>.
     *  Options are specific to the <code>_transactionType</code>.
     */
    public int getOption()
    {
        return _option;
    }

    /** Gets the return value.
     * @return the trimmed return value, or <code>null</code> if it was set to <code>null</code>.
     */
    public String getReturnValue()
    {
        // The stored string is left untrimmed; only the copy that is returned gets trimmed.
        if (_returnValue != null)
            return _returnValue.trim();
        else
            return _returnValue;
    }

    /** Gets the data associated with this <code>Action</code>.
     *  @return the data object.
     */
    public Serializable getData()
    {
        return _dataObj;
    }

    /** Determines whether or not the <code>Action</code> has been processed by WCDS yet.
     */
    public boolean getProcessed()
    {
        return _processed;
    }

    /** Specifies the ident of the WCDS service that processed this <code>Action</code>.
     */
    public String getProcessedBy()
    {
        return _processedBy;
    }

    /** Gets a brief description of this Action.
     * @return a one line String with minimal details about the <code>Action</code>.
     */
    public String getDescription()
    {
        return _description;
    }
}
