package wcds.lang;

import java.io.Serializable;

/**  An action carrying both the "From" and the "To" key and data of an update.
 */
public class UpdateAction extends Action implements Serializable
{
    /** The key for the "From" object.
     */
    protected Serializable _fromKey = null;
    /** The data of the "From" object.
     */
    protected Serializable _fromObj = null;

    public UpdateAction(Serializable fromObj, Serializable fromKey, Serializable toObj, Serializable toKey, String to, String from)
    {
        // 4000 is the update action code; the "To" key and object become the base key and data, so
        // getKey and getData refer to the new values.
        super(toObj, toKey, 4000, to, from);
        _fromObj = fromObj;
        _fromKey = fromKey;
    }

    /**
     * Leaves all fields at their defaults, for subclasses that fill them in later.
     */
    protected UpdateAction()
    {
    }

    //** Set the "To" data object stored as data in the update action.
    public void setToData(Serializable dataObj)
    {
        setData(dataObj);
    }

    //** Set the "From" data object stored in the update action.
    public void setFromData(Serializable dataObj)
    {
        _fromObj = dataObj;
    }

    //** Get the "To" key.  This is the same as getKey()
    public Serializable getToKey()
    {
        return getKey();
    }

    //** Get the "To" data object stored as data in the update action.
    //* @return the "To" data object stored as data in the update action.
    public Serializable getToData()
    {
        return getData();
    }

    //** Get the "From" key.
    public Serializable getFromKey()
    {
        return _fromKey;
    }

    //** Get the "From" data object stored in the update action.
    //* @return the "From" data object stored in the update action.
    public Serializable getFromData()
    {
        return _fromObj;
    }
}
