package wcds.cavi.model;

/**
 * The time window of the cavi workspace's forecasts: the lookback, a count of days (HecTime
 * increments of type 3) from a forecast's start back to its lookback, and by default on to its end.
 */
public class TimeWindow
{
    String _lookback;

    public TimeWindow(String lookback)
    {
        // The lookback is kept as given, unparsed and unchecked.
        _lookback = lookback;
    }

    public String getLookback()
    {
        return _lookback;
    }
}
