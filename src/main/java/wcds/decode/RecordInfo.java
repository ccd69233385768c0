package wcds.decode;

import java.io.Serializable;

/**
 * What the decoder knows of a series it decoded: its description and the time of its most recent
 * value.
 */
public class RecordInfo implements Serializable
{
    String _key = null;
    /**
     * Serializable because the decoder returns it through ProcessShefitIF.getRecentDataInfo.
     */
    long _mostRecentRecordTime = Long.MIN_VALUE;

    public RecordInfo(String key, long mostRecentRecordTime)
    {
        _key = key;
        _mostRecentRecordTime = mostRecentRecordTime;
    }

    /** The description of the series (Location.Parameter.Type.Interval.Duration.Version). */
    public String getKey()
    {
        return _key;
    }

    public long getMostRecentRecordTime()
    {
        return _mostRecentRecordTime;
    }
}
