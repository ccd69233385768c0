package wcds.dataAcquisition.transform;

import hec.data.tx.DescriptionTx;
import hec.io.AsciiSerializable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import rma.util.RMAIO;
import rma.util.TimeInterval;

import wcds.decode.RecordInfo;
import wcds.lang.WcdsProperties;

/**
 *
 * this class encapsulates data validatetransform updater needs to
 * verify data has been updated.
 *
 **/
public class ValidateTransformData implements AsciiSerializable
{
private String _streamName = null;
private long _startTime = Long.MIN_VALUE; 
private long _endTime = Long.MIN_VALUE;
private String[] _descs = null;

/** start time adjustment to back up start times by. **/
private static long _startTimeAdjustment = Long.MIN_VALUE;

/**
 * default constructor. 
 **/
public ValidateTransformData()
{}

/**
 * create a validate transform data object. 
 **/
public ValidateTransformData(String argStreamName, long argStartTime, long argEndTime )
{
	this();
	_streamName = argStreamName;
	_startTime = argStartTime;
	_endTime = argEndTime;
}

public String getStreamName() { return _streamName; }

public long getStartTime() { return _startTime; }
public long getEndTime() { return _endTime; }
public String[] getDescriptions() { return _descs; }

/**
 * Adjust start time by some time difference. 
 **/
public void adjustStartTime()
{
	// Backs up the window relative to the rundates. To use this,
	// set the properties
	// validate-transform.starttimewindow.adjustment.type=weeks
	// validate-transform.starttimewindow.adjustment.length=1
	// which will determine how far back to back up the start time
	// by, i.e. 1x1 weeks.

	if(_startTimeAdjustment == Long.MIN_VALUE)
	{
		String type = System.getProperty("validate-transform.starttimewindow.adjustment.type");
		// The length is compared against Integer.MIN_VALUE, which is how a missing or unparsable
		// length is detected.
		int length = RMAIO.parseInt(System.getProperty("validate-transform.starttimewindow.adjustment.length"));
		// The adjustment is computed once and stored in a static field, so later property changes
		// have no effect until restart; a missing property means no adjustment.
		if(type == null || length == Integer.MIN_VALUE)
		{
			System.out.println(
				"Warning: Validate-Transform Start Time Adjustment not defined, "
				+ "one of the following properties was undefined.");
			System.out.println("validate-transform.starttimewindow.adjustment.type is undefined.");
			System.out.println("validate-transform.starttimewindow.adjustment.length is undefined.");
			System.out.println("Start Time Adjustment set to: 0 mi.");
			_startTimeAdjustment = 0;
		}
		else
		{
			try
			{
				TimeInterval ti = new TimeInterval(type, length);
				_startTimeAdjustment = ti.getInterval();
			}
			catch(Exception e)
			{
				// The MIN_VALUE marker is reused here so a bad interval falls into the warning
				// branch below and becomes zero.
				_startTimeAdjustment = Long.MIN_VALUE;
			}
			if(_startTimeAdjustment == Long.MIN_VALUE)
			{
				System.out.println(
					"Warning: Illegal Validate-Transform Start Time Adjustment.");
				System.out.println("Illegal lookback defined as: " + length
					+ " " + type);
				System.out.println("Start Time Adjustment set to: 0 mi.");
				_startTimeAdjustment = 0;
			}
		}
	}

	// An unset start time stays unset instead of being shifted.
	if(_startTime != Long.MIN_VALUE)
		_startTime -= _startTimeAdjustment;
}

public void addAll(ValidateTransformData data)
{
	// Merging widens the window to the earliest start and latest end; MIN_VALUE marks a bound not
	// yet set.
	if(_startTime == Long.MIN_VALUE || _startTime > data._startTime)
	{
		_startTime = data._startTime;
	}
	if(_endTime == Long.MIN_VALUE || _endTime < data._endTime)
	{
		_endTime = data._endTime;
	}
	if(_streamName == null)
		_streamName = new String(data._streamName);
	else if(("," + _streamName + ",").indexOf("," + data._streamName + ",") == -1)
	{
		StringBuffer sb = new StringBuffer(_streamName.length() + data._streamName.length() + 1);
		sb.append(_streamName);
		sb.append(",");
		sb.append(data._streamName);
		_streamName = sb.toString();
	}
	// The first merge shares the other object's array; later merges build a new array that has no
	// duplicates but no set order. Data without descriptions adds none.
	if(_descs == null) { _descs = data._descs; }
	else if(data._descs != null)
	{
		HashSet hashset = new HashSet(_descs.length + data._descs.length);
		hashset.addAll(Arrays.asList(_descs));
		hashset.addAll(Arrays.asList(data._descs));
		_descs = new String[hashset.size()];
		hashset.toArray(_descs);
	}
}

public void copyFrom(Map datahash)
{
	Collection c = datahash.values();
	Object[] objs = new Object[c.size()];
	c.toArray(objs);
	RecordInfo rec;
	DescriptionTx tsdesc;
	Vector descVec = new Vector();
	long time;

	for(int ii = 0; ii < objs.length; ii ++)
	{
		if(objs[ii] instanceof RecordInfo)
		{
			rec = (RecordInfo)objs[ii];
			time = rec.getMostRecentRecordTime();
			// Only records whose latest time lies within the inclusive window are kept; with the
			// default MIN_VALUE end time nothing passes.
			if(time >= _startTime && time <= _endTime)
			{
				if(time > _endTime)
				{
					/* Should we adjust this record if it's time is greater
					 * than _endTime?  If _endTime is the best available bottom
					 * of interval, and there exists a record with a greater
					 * time stamp, then more data was ready at the transition
					 * between the two intervals.
					 * NOOP right now, so that record is kept.
					 */
				}
				tsdesc = null;
				try
				{
					tsdesc = new DescriptionTx(rec.getKey());
				}
				catch(Exception e)
				{
					// Records whose key cannot be parsed into a description are skipped silently.
					continue;
				}
				descVec.addElement(tsdesc.toString());
			}
		}
	}
	// The previous descriptions are replaced, not merged.
	_descs = new String[descVec.size()];
	descVec.copyInto(_descs);
	if(WcdsProperties.WCDS_DEBUG >= 4)
	System.out.println("ValidateTransformData.copyFrom():" +
		"Copied:" + _descs.length + " out of:" + datahash.size());
}

public Object getFieldObject(Field fld)
{
	try
	{
		return fld.get(this);
	}
	catch(IllegalAccessException e)
	{
		// The fields belong to this class, so access should not fail.
		return null;
	}
}

/**
 * Returns false instead of throwing when the field cannot be set or the value has the wrong type.
 */
public boolean setFieldObject(Field fld, Object fobj)
{
	try
	{
		fld.set(this, fobj);
		return true;
	}
	catch(IllegalAccessException e)
	{
		return false;
	}
	catch(IllegalArgumentException e)
	{
		return false;
	}
}

public String toString()
{
	StringBuffer buf = new StringBuffer();
	buf.append("Start Date:");
	// An unset time is shown as the date for Long.MIN_VALUE milliseconds.
	buf.append(new Date(_startTime).toString());
	buf.append("    ");
	buf.append("End Date:");
	buf.append(new Date(_endTime).toString());
	buf.append("\n");
	if(_descs != null)
	{
		for(int ii = 0; ii < _descs.length; ii ++)
		{
			buf.append(_descs[ii]);
			buf.append("\n");
		}
	}
	return buf.toString();
}

}
