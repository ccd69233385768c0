package wcds.decode;

import java.util.Vector;

/** A decoder criteria record as the transform chain uses it: its transform steps, in the order
 *  they are applied (wcds.dataAcquisition.transform.AbsMagnitude, Register, Store, Lookup and
 *  rma.util.RpnFunction), and whether the transform of its last value went through.
 */
public class CriteriaRecord
{
	private Vector _transformList = null;
	/**
	 * True until set, so a record never transformed counts as ok.
	 */
	private boolean _transformOk = true;

	/**
	 * @param transformList	Vector - the transform steps, or null when the record has none
	 */
	public CriteriaRecord(Vector transformList)
	{
		// Kept as given, not copied, so later changes to the list show here.
		_transformList = transformList;
	}

	/**
	 * true when the record has at least one transform step
	 */
	public boolean hasTransformation()
	{
		return _transformList != null && _transformList.size() > 0;
	}

	public Vector getTransformList()
	{
		// May be null; hasTransformation checks for that.
		return _transformList;
	}

	public void setTransformOk(boolean ok)
	{
		_transformOk = ok;
	}

	public boolean isTransformOk()
	{
		return _transformOk;
	}
}
