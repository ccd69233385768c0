package wcds.dataAcquisition.transform;

import hec.data.Interval;
import hec.data.Units;
import hec.data.Version;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxIntervalException;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.lang.Const;
import hec.message.MessageSender;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RpnFunction;

import wcds.decode.CriteriaRecord;
import wcds.decode.ProcessMessageConst;

/**
 * This class does the bulk of the work. It traverses the Vector of Transform
 * elements applying the actions of each to the data element currently certified
 * as its own.
 */
public class Transformer implements ProcessMessageConst
{

// Attributes
private CriteriaRecord _rec = null;
private byte[] _quality = null;
private double _value = 0.0;
private long _time = 0;
private StorageRegister _register = null;
private Hashtable _newTSList = new Hashtable();

// Constructors

/**
 * constructor that takes a CriteriaRecord
 */
public Transformer(CriteriaRecord rec)
{
	this._rec = rec;
}

/**
 * constructor that takes a CriteriaRecord and data
 * @param rec	CriteriaRecord - the records transformation data
 * @param quality	byte[] - the data's quality
 * @param value	double - the data's value
 * @param time	long - the data's time in milliseconds since 1970
 */
public Transformer(CriteriaRecord rec, byte[] quality, double value,
	long time)
{
	this._rec = rec;
	this.set(quality, value, time);
}

/**
 * Sets the contained data fields to those passed
 * @param quality	byte[]
 * @param value	double
 * @param time	long
 */
public void set(byte[] quality, double value, long time)
{
	this._quality = quality;
	this._value = value;
	this._time = time;
}

/**
 * run the transformations defined in the CriteriaRecord on the currently
 * certified data
 */
public void transform(MessageSender messageSender)
{
	Vector transList;

	// A null record or one without transformations leaves value, quality and time untouched; a
	// null transform list does the same.
	if(_rec == null || !_rec.hasTransformation())
	{ return; }
	else if((transList = _rec.getTransformList()) != null)
	{ runTransformation(transList, messageSender); }
}

/**
 * private method that traverses the Vector of transformation objects
 */
private void runTransformation(Vector tlist, MessageSender messageSender)
{
	// An empty list is a no-op and does not mark the record as failed.
	if(tlist == null || tlist.size() <= 0) { return; }

	double[] darr = new double[1];
	Object obj;
	Class c;
	boolean initialQualitySet = false;

	for(int i = 0; i < tlist.size(); i ++)
	{
		// A null element aborts the whole chain and marks the record not ok; steps already
		// applied, including earlier Store calls, are kept.
		if((obj = tlist.elementAt(i)) == null)
		{
			_rec.setTransformOk(false);
			return;
		}
		c = obj.getClass();

		if(c == AbsMagnitude.class)
		{
			// Quality is reset to screened and okay only once, at the first AbsMagnitude check, so
			// a later check cannot clear a flag set by an earlier one.
			if(!initialQualitySet)
			{
				// A missing or wrongly sized quality array is replaced with a fresh four-byte
				// array before flags are set.
				if(_quality == null || _quality.length != 4) 
				{ _quality = new byte[4]; }
				QualityTx.setScreened(_quality);
				QualityTx.setOkay(_quality);
				initialQualitySet = true;
			}

			if(!((AbsMagnitude)obj).isValueOk(_value))
			{
				QualityTx.setAbsoluteMagnitude(_quality);
				if(((AbsMagnitude)obj).isReject())
				{
					QualityTx.clearOkay(_quality);
					QualityTx.setReject(_quality);
				}
				else
				{
					try
					{
						// A non-rejecting check only downgrades okay data to questionable; data
						// already rejected stays rejected.
						if(QualityTx.isNotReject(_quality))
						{
							QualityTx.clearOkay(_quality);
							QualityTx.setQuestion(_quality);
						}
					}
					catch(Exception e)
					{
						StringBuffer sb = new StringBuffer(
							"Error testing and setting quality. ");
						sb.append(e.getMessage());
						if(messageSender != null)
							messageSender.addErrorMessage(
								"Transform Absolute Magnitude Error",
								sb.toString());
						System.out.println(sb.toString());
					}
				}
			}
		}
		else if(c == RpnFunction.class)
		{
			// The RPN function takes its input as an array, so the current value is passed as its
			// single element.
			darr[0] = _value;
			_value = ((RpnFunction)obj).calc(darr);
			if(RMAConst.isUndefinedValue(_value))
			{
				StringBuffer sb = new StringBuffer(
					"RPN Function calculation error. Function is: ");
				sb.append(((RpnFunction)obj).getFunctionString());
				if(messageSender != null)
					messageSender.addErrorMessage("RPN Function Error", sb.toString());
				System.out.println(sb.toString());
				// An undefined result is replaced by this fixed value so later steps still get a
				// number and the chain continues.
				_value = RMAConst.UNDEFINED_DOUBLE;
			}
		}
		else if(c == Register.class)
		{
			// a SAVE register saves the current data, a RESTORE register puts it back
			if(((Register)obj).getType() == Register.SAVE)
			{ saveRegister(); }
			else if(((Register)obj).getType() == Register.RESTORE)
			{
				// Restoring with nothing saved aborts the chain and marks the record not ok.
				if(!restoreRegister())
				{
					_rec.setTransformOk(false);
					return;
				}
			}
		}
		else if(c == Store.class)
		{
			DescriptionTx desctxObj = ((Store)obj).getDescTx();
			String desctx = desctxObj.toString();
			String unitType = ((Store)obj).getUnitType();
			// Data sets are keyed by the description string, so several Store steps to the same
			// description add to one data set.
			DataSetTx dstx = (DataSetTx)_newTSList.get(desctx);
			Units units = null;
			try
			{
				if(unitType != null)
					units = new Units(unitType);
				else
					units = new Units();
			}
			catch(Exception e)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("Error with unit: ");
				sb.append(unitType);
				sb.append(" for transformed description: ");
				sb.append(desctx);
				sb.append(". Error is: ");
				sb.append(e.getMessage());
				if(messageSender != null)
					messageSender.addErrorMessage("Transform Store Error", sb.toString());
				System.out.println(sb.toString());
				// A bad unit string falls back to default units instead of skipping the store.
				units = new Units();
			}
			
			if(dstx == null)
			{
				try
				{
					dstx = new DataSetTx(desctxObj, units);
					_newTSList.put(desctx, dstx);
				}
				catch(Exception e)
				{
					StringBuffer sb = new StringBuffer();
					sb.append("Unable to create time series data set for: ");
					sb.append(desctx);
					sb.append(". Error is: ");
					sb.append(e.getMessage());
					if(messageSender != null)
						messageSender.addErrorMessage("Transform Store Error", sb.toString());
					System.out.println(sb.toString());
					// Failing to create the data set ends the whole chain, not just this step.
					return;
				}
			}
			try
			{
				dstx.combine(_time, _value, _quality, Const.REPLACE_ALL, false);
			}
			catch(DataSetTxIntervalException e)
			{
				// value is off the regular interval; store it in an irregular data set instead
				DataSetTx irregdstx = null;
				try
				{
					// The irregular data set copies the description with interval 0 and a version
					// prefixed with "NotTopofInterval", so off-interval values are kept apart from
					// the regular series.
					DescriptionTx irregDesc =
						new DescriptionTx(desctxObj.getLocationID(),
							desctxObj.getParameter(),
							desctxObj.getParameterType(),
							new Interval(0),
							desctxObj.getDuration(),
							new Version("NotTopofInterval" +
								desctxObj.getVersion()));
					String strIrregDesc = irregDesc.toString();
					irregdstx = (DataSetTx)_newTSList.get(strIrregDesc);
					if(irregdstx == null)
					{
						irregdstx = new DataSetTx(irregDesc, units);
						_newTSList.put(strIrregDesc, irregdstx);
					}
					irregdstx.combine(_time, _value, _quality,
						Const.REPLACE_ALL, false);
				}
				catch(Exception ee)
				{
					StringBuffer sb = new StringBuffer();
					if(irregdstx == null)
					{
						sb.append(
							"Unable to create irregular time series description data set "
							+ "data set description: ");
						sb.append(desctx);
					}
					else
					{
						sb.append(
							"Error combining data into irregular time series data "
							+ "set for: ");
						sb.append(irregdstx.getDescriptionTx().toString());
					}
					sb.append(". Error is: ");
					sb.append(ee.getMessage());
					if(messageSender != null)
						messageSender.addErrorMessage("Transform Store Error",
							sb.toString());
					System.out.println(sb.toString());
				}
			}
			catch(Exception e)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("Error combining data into time series data set for: ");
				sb.append(desctx);
				sb.append(". Error is: ");
				sb.append(e.getMessage());
				if(messageSender != null)
					messageSender.addErrorMessage("Transform Store Error", sb.toString());
				System.out.println(sb.toString());
			}
		}
		else if(c == Lookup.class)
		{
			// The lookup receives the message sender so it can report its own errors.
			_value = ((Lookup)obj).interpolateValue(_value, messageSender);
		}
	}
}

// Hold a Register to save the current quality, value and time.
private void saveRegister()
{
	if(_register == null) { _register = new StorageRegister(); }
	// The quality array is stored by reference, so later in-place quality changes also show in the
	// saved copy.
	_register._quality = _quality;
	_register._value = _value;
	_register._time = _time;
}

// Put stored data back into the quality, value and time.
private boolean restoreRegister()
{
	// Returns false when no save has happened since construction or the last clear.
	if(_register == null) { return false; }
	_quality = _register._quality;
	_value = _register._value;
	_time = _register._time;
	return true;
}

/**
 * Holds a saved quality, value and time.
 */
public class StorageRegister
{
	public byte[] _quality = null;
	public double _value = 0.0;
	public long _time = 0;
}

/**
 * Runs the transformations, and then reinstates the prior values of quality,
 * value and time.
 */
public void test()
{
	// The quality is copied because the transform changes the array in place.
	double currentVal = _value;
	long currentTime = _time;
	byte[] currentQuality = null;
	if(_quality != null)
	{
		currentQuality = new byte[_quality.length];
		System.arraycopy(_quality, 0, currentQuality, 0, _quality.length);
	}
	
	transform(null);
	// The data sets built by this dry run are discarded along with the register.
	clearAll();
	set(currentQuality, currentVal, currentTime);
}

/**
 * Resets the classes attributes to default values
 */
public void clear()
{
	_quality = null;
	_value = 0.0;
	_time = 0;
	_register = null;
}

/**
 * Resets the classes attributes to default values, including the list of
 * new DataSetTx's.
 */
public void clearAll()
{
	this.clear();
	_newTSList.clear();
}

/**
 * Returns an array of DataSetTx of new data used by the Store function.
 */
public DataSetTx[] getDataSets()
{
	int size = _newTSList.size();
	// Returns null, not an empty array, when no Store step has produced data.
	if(size < 1) { return null; }
	DataSetTx[] dstx = new DataSetTx[size];

	Enumeration e = _newTSList.elements();
	for(int idx = 0; e.hasMoreElements();)
		dstx[idx ++] = (DataSetTx)e.nextElement();
	return dstx;
}

}
