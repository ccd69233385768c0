/*
 * Parses and carries a data-stream request to extract data into a DSS file or post DSS data
 * onward, built from a Msg body of key=value pairs separated by ';'. The parsing constructor
 * passes each pair to a validating setter. On the first failure it records a reason in
 * _fatalError, clears _set and stops; a final check then requires the resolved start time to come
 * before the end time. Times are kept as strings and parsed on demand, in either the local zone or
 * its fixed standard-offset form. Server fields start as lookup-name strings built from URLs and
 * are replaced by RMI stubs the first time a Remote getter resolves them.
 */
package wcds.lang;

import hec.lang.Const;
import hec.lang.Transaction;
import hec.msgsystem.Msg;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import rma.util.RMAIO;
import rma.util.Timer;

import wcds.dbi.ListFileModel;
import wcds.dbi.ListStatisticsModel;

public class DssAction implements Serializable, Transaction
{
    /**
     * Separator between key=value pairs in the message body; the constructor matches each key
     * constant below case-insensitively.
     */
    public final static String DELIM = ";";
    public final static String KEY_FUNCTION = "Function";
    public final static String FUNCTION_EXTRACT = "ExtractToDss";
    public final static String FUNCTION_POST = "PostToOracle";
    public final static String KEY_REQUEST = "RequestType";
    /**
     * Accepted RequestType values; setRequest stores these exact constants whatever the case of
     * the input, and setFunction does the same with the two function constants above.
     */
    public final static String REQUEST_DO_FUNCTION = "DoFunction";
    public final static String REQUEST_CONFIRMATION = "Confirmation";
    public final static String KEY_START_TIME_STANDARD = "StartTimeStandard";
    public final static String KEY_START_TIME = "StartTime";
    public final static String KEY_END_TIME_STANDARD = "EndTimeStandard";
    public final static String KEY_END_TIME = "EndTime";
    public final static String KEY_TZ = "TZ";
    /**
     * Both the destination and source DSS keys go to setDssUrl, so they fill the same server and
     * path fields and whichever appears last in the body wins.
     */
    public final static String KEY_EXTRACT_DSS_FILE = "DestinationDss";
    public final static String KEY_POST_DSS_FILE = "SourceDss";
    public final static String KEY_LIST_FILE = "ListFile";
    public final static String KEY_RULE = "ReplaceRule";

    /**
     * Zone from the TZ pair; stays null when none was given, which also makes
     * getStandardTimeZoneObject return null.
     */
    protected TimeZone _timeZone = null;
    /**
     * Each bound is held as an unparsed string in at most one of its local or standard fields,
     * because each setter nulls out the other, so the last of StartTime or StartTimeStandard in
     * the body decides how the start is read.
     */
    protected String _startTime = null;
    protected String _endTime = null;
    protected String _startTimeStandard = null;
    protected String _endTimeStandard = null;
    /**
     * Holds either a lookup name of the form host + "/DssFileManager" or, once getDssServerRemote
     * succeeds, the resolved Remote stub.
     */
    protected Serializable _dssServer = null;
    protected String _dssFilePath = null;
    /**
     * Holds either a lookup name of the form host + "/FileManager" or, after getFileServerRemote
     * succeeds, the resolved Remote stub.
     */
    protected Serializable _fileServer = null;
    //The file path is the path to the list file on the server (not necessarily as the user sees it).
    protected String _listFilePath = null;
    protected ListFileModel _listModel = null;
    /**
     * Starts true; only the failure paths in the message constructor clear it.
     */
    protected boolean _set = true;
    protected String _request = null;
    protected String _function = null;
    /**
     * Stays at the int default of 0 unless a ReplaceRule pair or setRule supplies a value.
     */
    protected int _rule;
    protected boolean _overrideProtection = false;
    protected Msg _msg = null;
    protected String _body = null;
    protected ListStatisticsModel _statisticsModel = null;
    /**
     * Each parse failure sets this to a message string, and any non-null value makes
     * fatalErrorOccurred return true.
     */
    protected Serializable _fatalError = null;
    protected Timer _timer = null;

    /**
     * Builds an action with a fresh Msg and an empty body and does no parsing, so _set stays true
     * and _body, request, function, times and servers remain null until set.
     */
    public DssAction(String to, String from)
    {
        _msg = new Msg(to, from, "", 5);
    }

    /** Constructs a Dss action from a message whose body holds at least 7
     *  <code>key=value</code> pairs delimited by <code>DELIM</code>.
     * @param dssMsg A data stream Msg describing the needed Dss function.
     */
    public DssAction(Msg dssMsg)
    {
        _msg = dssMsg;
        _body = dssMsg.getBody();
        StringTokenizer st = new StringTokenizer(_body, DELIM);
        int tc = st.countTokens();
        // Only the token count is checked: any 7 or more pairs pass even if expected keys are
        // missing, and a key matching no branch below is silently ignored.
        if (tc >= 7)
        {
            boolean tf = true;
            while (st.hasMoreTokens())
            {
                String line = st.nextToken();
                // The type part is compared with the KEY_ constants and the param part is handed
                // to the matching setter.
                String type = RMAIO.getType(line, "=");
                String param = RMAIO.getParam(line, "=");
                if (type.equalsIgnoreCase(KEY_REQUEST))
                {
                    tf = setRequest(param);
                    if (!tf)
                    {
                        _set = false;
                        _fatalError = "Invalid Request: " + param;
                        // Breaking stops at the first bad value, so later pairs are never applied
                        // and only this error is reported.
                        break;
                    }
                }
                else if (type.equalsIgnoreCase(KEY_START_TIME))
                {
                    tf = setStartTime(param);
                    if (!tf)
                    {
                        _set = false;
                        _fatalError = "Invalid Local Start Time: " + param;
                        break;
                    }
                }
                else if (type.equalsIgnoreCase(KEY_START_TIME_STANDARD))
                {
                    tf = setStartTimeStandard(param);
                    if (!tf)
                    {
                        _set = false;
                        _fatalError = "Invalid Standard Start Time: " + param;
                        break;
                    }
                }
                else if (type.equalsIgnoreCase(KEY_END_TIME))
                {
                    tf = setEndTime(param);
                    if (!tf)
                    {
                        _set = false;
                        _fatalError = "Invalid Local End Time: " + param;
                        break;
                    }
                }
                else if (type.equalsIgnoreCase(KEY_END_TIME_STANDARD))
                {
                    tf = setEndTimeStandard(param);
                    if (!tf)
                    {
                        _set = false;
                        _fatalError = "Invalid Standard End Time: " + param;
                        break;
                    }
                }
                else if (type.equalsIgnoreCase(KEY_TZ))
                {
                    // There is no validation here; TimeZone.getTimeZone returns GMT for an unknown
                    // ID instead of failing.
                    setTimeZone(param);
                }
                else if (type.equalsIgnoreCase(KEY_EXTRACT_DSS_FILE))
                {
                    setDssUrl(param);
                }
                else if (type.equalsIgnoreCase(KEY_POST_DSS_FILE))
                {
                    setDssUrl(param);
                }
                else if (type.equalsIgnoreCase(KEY_LIST_FILE))
                {
                    setFileUrl(param);
                }
                else if (type.equalsIgnoreCase(KEY_FUNCTION))
                {
                    tf = setFunction(param);
                    if (!tf)
                    {
                        _set = false;
                        _fatalError = "Invalid Function: " + param;
                        break;
                    }
                }
                else if (type.equalsIgnoreCase(KEY_RULE))
                {
                    tf = setRule(param);
                    if (!tf)
                    {
                        _set = false;
                        _fatalError = "Invalid Storage Option: " + param;
                        break;
                    }
                }
            }
            // These are computed even after a failure but only checked when parsing succeeded; a
            // missing bound gives Long.MIN_VALUE, so with neither start nor end present both are
            // Long.MIN_VALUE and the check below fails.
            long starttime = getStartTime();
            long endtime = getEndTime();
            // Example: a start of 02:00 with an end of 01:00 on the same day, or equal times,
            // gives starttime >= endtime and sets the ordering error.
            if (_set && (starttime >= endtime))
            {
                _fatalError = "Start time must be before End time.";
                _set = false;
            }
        }
        else
        {
            _set = false;
            _fatalError = "DssAction: Only " + tc + " tokens. Should have 7 tokens delimited by '" + DELIM + "'.";
        }
        if (!_set)
        {
            // Every path that clears _set also sets _fatalError first, so this always prints a
            // reason.
            System.out.println(_fatalError);
        }
    }

    public boolean isSet()
    {
        return _set;
    }

    /**
     * Matches case-insensitively and stores the canonical constant, so "dofunction" becomes
     * "DoFunction"; any other value returns false and leaves _request unchanged.
     */
    public boolean setRequest(String s)
    {
        if (s.equalsIgnoreCase(REQUEST_DO_FUNCTION))
        {
            _request = REQUEST_DO_FUNCTION;
        }
        else if (s.equalsIgnoreCase(REQUEST_CONFIRMATION))
        {
            _request = REQUEST_CONFIRMATION;
        }
        else
        {//invalid case
            return false;
        }
        return true;
    }

    public boolean setFunction(String s)
    {
        if (s.equalsIgnoreCase(FUNCTION_EXTRACT))
        {
            _function = FUNCTION_EXTRACT;
        }
        else if (s.equalsIgnoreCase(FUNCTION_POST))
        {
            _function = FUNCTION_POST;
        }
        else
        {//invalid case
            return false;
        }
        return true;
    }

    /**
     * The string is parsed here only to validate it, with Long.MIN_VALUE meaning unparsable; the
     * zone is applied later in getStartTime, so a TZ pair may come after this one in the body.
     */
    public boolean setStartTime(String startTime)
    {
        long starttime = RMAIO.parseDate(startTime);
        if (starttime == Long.MIN_VALUE)
        {
            return false;
        }
        _startTime = startTime;
        _startTimeStandard = null;
        return true;
    }

    /**
     * Works like setStartTime, but it marks the start as standard time by clearing _startTime.
     */
    public boolean setStartTimeStandard(String startTimeStandard)
    {
        long starttime = RMAIO.parseDate(startTimeStandard);
        if (starttime == Long.MIN_VALUE)
        {
            return false;
        }
        _startTime = null;
        _startTimeStandard = startTimeStandard;
        return true;
    }

    /**
     * The end-time setters follow the same validate-then-store pattern and likewise clear their
     * counterpart field.
     */
    public boolean setEndTime(String endTime)
    {
        long endtime = RMAIO.parseDate(endTime);
        if (endtime == Long.MIN_VALUE)
        {
            return false;
        }
        _endTime = endTime;
        _endTimeStandard = null;
        return true;
    }

    public boolean setEndTimeStandard(String endTimeStandard)
    {
        long endtime = RMAIO.parseDate(endTimeStandard);
        if (endtime == Long.MIN_VALUE)
        {
            return false;
        }
        _endTime = null;
        _endTimeStandard = endTimeStandard;
        return true;
    }

    /**
     * Used only by the parser for the TZ string; outside callers use the public overload that
     * takes a ready TimeZone.
     */
    private void setTimeZone(String s)
    {
        _timeZone = TimeZone.getTimeZone(s);
    }

    public void setTimeZone(TimeZone tz)
    {
        _timeZone = tz;
    }

    public boolean setRule(String s)
    {
        // Const.getRuleNumber signals an unknown rule name with Integer.MIN_VALUE; on success the
        // same string also sets override protection, so one ReplaceRule pair fills both fields.
        int rule = Const.getRuleNumber(s);
        if (rule != Integer.MIN_VALUE)
        {
            _rule = rule;
            _overrideProtection = Const.getOverrideProtection(s);
            return true;
        }
        else
        {
            return false;
        }
    }

    /** States whether or not the receiving service should override write protection,
     *  in case overwrite, delete or some other transaction is not allowed w/o override.
     *  @param tf <code>true</code> if write protection should be overridden.
     */
    public void setOverrideProtection(boolean tf)
    {
        _overrideProtection = tf;
    }

    public void setRule(int num)
    {
        _rule = num;
    }

    public void setTimer(Timer timer)
    {
        _timer = timer;
    }

    public Timer getTimer()
    {
        return _timer;
    }

    public String getBody()
    {
        return _body;
    }

    /**
     * Local strings are parsed in _timeZone and standard strings in the fixed-offset zone from
     * getStandardTimeZoneObject; Long.MIN_VALUE means no start was set.
     */
    public long getStartTime()
    {
        if (_startTime != null)
        {
            return RMAIO.parseDate(_startTime, getLocalTimeZoneObject());
        }
        if (_startTimeStandard != null)
        {
            return RMAIO.parseDate(_startTimeStandard, getStandardTimeZoneObject());
        }
        return Long.MIN_VALUE;
    }

    public long getEndTime()
    {
        if (_endTime != null)
        {
            return RMAIO.parseDate(_endTime, getLocalTimeZoneObject());
        }
        if (_endTimeStandard != null)
        {
            return RMAIO.parseDate(_endTimeStandard, getStandardTimeZoneObject());
        }
        return Long.MIN_VALUE;
    }

    public TimeZone getTimeZone()
    {
        return _timeZone;
    }

    /**
     * Returns the same object as getTimeZone, paired by name with the standard variant below.
     */
    public TimeZone getLocalTimeZoneObject()
    {
        return _timeZone;
    }

    /**
     * A SimpleTimeZone built from only the raw offset and ID has no daylight-saving rules, so a
     * zone with a raw offset of -5 hours stays at -5 hours all year; a new object is created on
     * each call.
     */
    public TimeZone getStandardTimeZoneObject()
    {
        TimeZone tz = null;
        if (_timeZone != null)
        {
            tz = new SimpleTimeZone(_timeZone.getRawOffset(), _timeZone.getID());
        }
        return tz;
    }

    /** States whether or not the receiving service should override write protection,
     *  in case overwrite, delete or some other transaction is not allowed w/o override.
     *  @return <code>true</code> if write protection should be overridden.
     */
    public boolean getOverrideProtection()
    {
        return _overrideProtection;
    }

    public String getTo()
    {
        return _msg.getTo();
    }

    public String getFrom()
    {
        return _msg.getFrom();
    }

    public String getSource()
    {
        return _msg.getFrom();
    }

    public String getFunction()
    {
        return _function;
    }

    /**
     * Maps the stored function to 1000 for extract and 2000 for post; any other value gives
     * Integer.MIN_VALUE.
     */
    public int getTransactionType()
    {
        if (_function.equalsIgnoreCase(FUNCTION_EXTRACT))
        {
            return 1000;
        }
        else if (_function.equalsIgnoreCase(FUNCTION_POST))
        {
            return 2000;
        }
        else
        {
            return Integer.MIN_VALUE;
        }
    }

    public int getRule()
    {
        return _rule;
    }

    public void setListFilePath(String s)
    {
        _listFilePath = s;
    }

    /**
     * Splits a URL into a FileManager lookup name on its host and the file path on that server;
     * the lookup itself waits until getFileServerRemote is called.
     */
    public void setFileUrl(String s)
    {
        // the FileManager is looked up on the host given in the url
        _fileServer = RMAIO.getHostFromUrl(s) + "/FileManager";
        _listFilePath = RMAIO.getFilePathFromUrl(s);
    }

    public void setFileServer(Serializable s)
    {
        _fileServer = s;
    }

    public Serializable getFileServer()
    {
        return _fileServer;
    }

    public String getListFilePath()
    {
        return _listFilePath;
    }

    /**
     * Returns null when no server is set and the stored stub when it is already resolved;
     * otherwise it looks the name up through RMI Naming and stores the result in _fileServer so
     * later calls skip the lookup.
     */
    public Remote getFileServerRemote()
    {
        if (_fileServer == null)
        {
            return null;
        }
        if (_fileServer instanceof Remote)
        {
            return (Remote)_fileServer;
        }
        Remote r = null;
        try
        {
            r = Naming.lookup(_fileServer.toString());//should be url String
            _fileServer = (Serializable)r;
        }
        catch (Exception e)
        {
            // On failure the name string is kept, so a later call retries the lookup, and null is
            // returned.
            System.out.println("Error Looking up File Server @ " +  _fileServer.toString() + ".  " + e);
        }
        return r;
    }

    public void setListFileModel(ListFileModel lm)
    {
        _listModel = lm;
    }

    public ListFileModel getListFileModel()
    {
        return _listModel;
    }

    /**
     * Same split as setFileUrl, but aimed at the DssFileManager on the URL's host.
     */
    public void setDssUrl(String s)
    {
        // the DssFileManager is looked up on the host given in the url
        _dssServer = RMAIO.getHostFromUrl(s) + "/DssFileManager";
        _dssFilePath = RMAIO.getFilePathFromUrl(s);
    }

    public void setDssFilePath(String s)
    {
        _dssFilePath = s;
    }

    public void setDssServer(Serializable s)
    {
        _dssServer = s;
    }

    public String getDssFilePath()
    {
        return _dssFilePath;
    }

    public Serializable getDssServer()
    {
        return _dssServer;
    }

    /**
     * Resolves and stores the DSS server stub the same way getFileServerRemote does for the file
     * server.
     */
    public Remote getDssServerRemote()
    {
        if (_dssServer == null)
        {
            return null;
        }
        if (_dssServer instanceof Remote)
        {
            return (Remote)_dssServer;
        }
        Remote r = null;
        try
        {
            r = Naming.lookup(_dssServer.toString());//should be url String
            _dssServer = (Serializable)r;
        }
        catch (Exception e)
        {
            System.out.println("Error Looking up DSS Server @ " +  _dssServer.toString() + ".  " + e);
        }
        return r;
    }

    /**
     * Drops only the list model; statistics, the fatal error and all other fields are kept.
     */
    public void clearForReturn()
    {
        _listModel = null;
    }

    /**
     * True whenever a fatal error value is present, whether it came from parsing or later from
     * setFatalError.
     */
    public boolean fatalErrorOccurred()
    {
        if (_fatalError != null)
        {
            return true;
        }
        return false;
    }

    public Serializable getFatalError()
    {
        return _fatalError;
    }

    public void setFatalError(Serializable s)
    {
        _fatalError = s;
    }

    public ListStatisticsModel getStatistics()
    {
        return _statisticsModel;
    }

    public void setStatistics(ListStatisticsModel lsm)
    {
        _statisticsModel = lsm;
    }
}
