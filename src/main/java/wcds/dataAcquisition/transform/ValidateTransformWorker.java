/*
 * Drives one worker thread that takes batches of incoming data-set descriptions from the reader
 * and passes each batch through three stages. First the DBI extracts the mapped data to DSS, then
 * an external validation/transformation script runs over the batch's time window, and last the DBI
 * posts the results. The constructor reads all system properties, looks up the RMI file managers,
 * loads the dependencies model and exports a DBI callback. If any required setting is missing, it
 * stops the JVM. run() then loops, keeping a batch in _data for timed replays when the extract is
 * incomplete, until a FATAL result or exception ends it with a server shutdown. Extract and post
 * share one callback object and the _transactionDone flag, which update() sets and
 * waitForTransaction() waits on, so only one DBI transaction can be in flight at a time.
 */
package wcds.dataAcquisition.transform;

import hec.csinterface.RmiFileManager;
import hec.data.statistic.Extract;
import hec.data.statistic.ExtractStatistic;
import hec.lang.Const;
import hec.msgsystem.ObservableActionCallbackImpl;
import hec.server.RemoteWrapper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import rma.util.RMAIO;
import rma.util.TimeInterval;

import wcds.dbi.ExtractModel;
import wcds.dbi.ListError;
import wcds.dbi.ListStatisticsModel;
import wcds.dbi.PostModel;
import wcds.dbi.RmiDbiWrapper;
import wcds.lang.DssAction;
import wcds.lang.WcdsProperties;

//////////////////////////////////////////////////////////////////////////////
// Worker thread that reads incoming data sets, extracts them to DSS through
// the DBI, runs the validation/transformation script and posts the results.
////////////////////////////////////////////////////////////////////////////
public class ValidateTransformWorker implements Observer, Runnable
{
  /////////////////////////////////////////////////////////////////
  // Static String Declarations
  /////////////////////////////////////////////////////////////////
  final static String DATE_FORMAT = "ddMMMyyyy";
  /**
   * TIME_FORMAT and DATE_FORMAT shape the four date and time arguments that processData passes to
   * the script: start day, start hour-minute, end day, end hour-minute, all rendered in _tz.
   */
  final static String TIME_FORMAT = "HHmm";
  /**
   * EQUALS is used only to build the debug line key=path in getPath.
   */
  final static String EQUALS = "=";
  final static String SEMI_COLON = ";";
  final static String ASTERIX = "*";

  /////////////////////////////////////////////////////////////////
  // Static Return Code Values
  /////////////////////////////////////////////////////////////////
  final static int FATAL = -1;
  /**
   * processData returns the script's exit code unchanged, and run compares that code against these
   * same constants. A script exit of 0 therefore reads as ERROR, 1 as SUCCESS and -1 as FATAL,
   * while any other code falls through to posting with no message.
   */
  final static int ERROR = 0;
  /**
   * NO_DATA means the DBI accepted the extract but reported nothing written. run keeps the batch
   * and its input files so the batch is replayed at the next interval.
   */
  final static int NO_DATA = 2;
  /**
   * Returned when the batch maps to no extract dependencies. run then drops the batch and removes
   * its input files, so it is not replayed.
   */
  final static int NO_DATA_TO_EXTRACT = 4;
  /**
   * Returned only by postData, when the processed data maps to no post dependencies.
   */
  final static int NO_DATA_TO_POST = 5;
  /**
   * Some but not all primary extracts were written. run still runs the script and the post, but
   * keeps _data so the batch is replayed later.
   */
  final static int PARTIAL_DATA = 3;
  /**
   * In extract, this means every primary extract was written. It is the only result that clears
   * _data, so the input files are removed after the post.
   */
  final static int SUCCESS = 1;

  /////////////////////////////////////////////////////////////////
  // Static  Job Defintions
  /////////////////////////////////////////////////////////////////
  final static String RUNNING = "Running";
  /**
   * These strings are stored in _job as the thread moves between stages, and getCurrentJob reports
   * them. They are status text only and take no part in control flow.
   */
  final static String PAUSED = "Paused";
  final static String WAITING_FOR_DATA = "Waiting for new data";
  final static String EXTRACTING_DATA = "Performing Extract";
  final static String POSTING_DATA = "Performing Post";
  final static String RUNNING_SCRIPT = "Executing Validation/Transformation Script";
  final static String WAITING_TO_REPLAY_DATA = "Waiting to replay data";

  /**
   * Supplies each new batch through getData and the file paths behind it through
   * getCurrentFilePaths. removeData discards those files once the batch is finished or skipped.
   */
  ValidateTransformReader _reader = null;
  ServerValidateTransformControl _control = null;
  /**
   * Set true while a batch is inside the extract/script/post sequence and reset on every exit path
   * from it, so isProcessing reflects whether a batch is mid-flight.
   */
  boolean _processing = false;
  /**
   * _to is the sender and _from the receiver identity stamped on every DssAction. Each can be
   * overridden by a system property and otherwise defaults to DBI and VT.
   */
  String _to = System.getProperty("wcds.process.ID.dbi", "DBI");
  String _from = System.getProperty("wcds.process.ID", "VT");
  String _extractDssUrl = null;
  String _extractListPath = null;
  String _extractListUrl = null;
  /**
   * The RMI file manager on the host of the extract list URL. The constructor exits if it cannot
   * be found, so it is non-null once construction completes.
   */
  RmiFileManager _extractFm = null;
  String _revisedExtractListUrl = null;
  String _revisedListPath = null;
  /**
   * This stays null when the revised-list property is absent or the lookup fails.
   * writeRevisedExtractList then silently writes nothing.
   */
  RmiFileManager _revisedFm = null;
  String _postDssUrl = null;
  String _postListPath = null;
  String _postListUrl = null;
  RmiFileManager _postFm = null;
  /**
   * Cleared when either post URL property is missing. postData then returns SUCCESS without
   * contacting the DBI, on the assumption that the script posts for itself.
   */
  boolean _performPost = true;
  /**
   * Holds the current batch. Left non-null after a pass, it marks the batch for replay on the next
   * loop iteration; null means the loop fetches fresh data.
   */
  ValidateTransformData _data = null;
  /**
   * Both statistics fields are replaced by the DssAction statistics after each accepted extract or
   * post, and stay null until the first one completes.
   */
  ListStatisticsModel _lastExtractStatistics = null;
  ListStatisticsModel _lastPostStatistics = null;
  /**
   * Both script fields use MIN_VALUE as a sentinel meaning the script has not run yet. processData
   * overwrites them after every completed script run.
   */
  int _scriptReturnCode = Integer.MIN_VALUE;
  long _scriptExecutionDuration = Long.MIN_VALUE;
  DependenciesModel _depModel = null;
  ObservableActionCallbackImpl _dbiCallBack = null;
  RmiDbiWrapper _dbiWrapper = null;
  /**
   * Counts replays of the current batch and is reset whenever a batch is fetched or skipped. With
   * a threshold of 10, the batch gets one first attempt plus 10 replays. When the count reaches 11
   * it exceeds 10, and the batch is dropped.
   */
  int _replayCount = 0;
  /**
   * The default of 10 is always overwritten by the required replay threshold property, which the
   * constructor checks is present and non-negative.
   */
  int _replayThreshold = 10;
  /**
   * Despite the name, this value is also the poll period for the pause loop in run, which rechecks
   * isPaused every 15 seconds.
   */
  long _msReplayWait = 15000;
  TimeInterval _timeInterval = new TimeInterval();
  /**
   * Starts at Long.MIN_VALUE, so readyToLaunch is true until calcNextLaunch sets a real time.
   */
  long _nextLaunch = Long.MIN_VALUE;
  /**
   * Used for formatting script arguments and for building extract, post and revised lists. Every
   * time handed to the dependencies model is interpreted in this zone.
   */
  TimeZone _tz = TimeZone.getTimeZone("UTC");
  /**
   * Delete Insert is the fallback rule. It is used when the property is absent or
   * Const.getRuleNumber rejects it.
   */
  int _storeRule = Const.DELETE_INSERT;
  /**
   * Holds Initializing only until run starts and sets RUNNING.
   */
  String _job = "Initializing";
  /**
   * Cleared just before each DBI send and set by update when the reply arrives. waitForTransaction
   * loops on it, so the clear must come before the send.
   */
  private boolean _transactionDone = false;
  ///////////////////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////////////////

  public ValidateTransformWorker(ServerValidateTransformControl control)
  {
    //********************************************************* Read in properties
    _control = control;

    // The time zone property is optional. When it is absent, _tz keeps its UTC default.
    String strTimeZone = System.getProperty("validate-transform.time.zone");

    if (strTimeZone != null)
    {
      try
      {
        _tz = TimeZone.getTimeZone(strTimeZone);
      }
      catch (Exception e)
      {
        String err = "Invalid TimeZone specified in property: validate-transform.time.zone=" + strTimeZone;
        System.out.println(err);
        _control.addErrorMessage("Initialization Error", err);
        System.out.println("Using UTC as TimeZone.");
      }
    }
    else
    {
      System.out.println(
              "TimeZone not specified in property: validate-transform.time.zone.");
      System.out.println("Using UTC as TimeZone.");
    }

    // Const.getRuleNumber converts the property text to a rule number. If it throws, the catch
    // logs the error and falls back to the default rule.
    String strStoreRule = System.getProperty("validate-transform.replace.rule");

    if (strStoreRule != null)
    {
      try
      {
        _storeRule = Const.getRuleNumber(strStoreRule);
      }
      catch (Exception e)
      {
        String err = "Invalid Storage Replace Rule specified in property: validate-transform.replace.rule=" +
                strStoreRule;
        System.out.println(err);
        _control.addErrorMessage("Initialization Error", err);
        System.out.println("Using Delete Insert as Storage Replace Rule.");
        _storeRule = Const.DELETE_INSERT;
      }
    }
    else
    {
      System.out.println(
              "Storage Replace Rule not specified in property: validate-transform.replace.rule.");
      System.out.println("Using Delete Insert as Storage Replace Rule.");
      _storeRule = Const.DELETE_INSERT;
    }

    // The code treats Integer.MIN_VALUE from RMAIO.parseInt as an unparsed or missing value. That
    // sentinel, together with a negative threshold or a null interval type, is what the check
    // below rejects.
    _replayThreshold = RMAIO.parseInt(System.getProperty(
            "validate-transform.replay.threshold"));
    String interval = System.getProperty(
            "validate-transform.replay.interval.type");
    int length = RMAIO.parseInt(System.getProperty(
            "validate-transform.replay.interval.length"));

    // Any one of these bad settings is fatal. All three raw property values are echoed so the
    // operator can see which was wrong.
    if ( (_replayThreshold == Integer.MIN_VALUE) || (_replayThreshold < 0) ||
         (interval == null) || (length == Integer.MIN_VALUE))
    {
      StringBuffer sb = new StringBuffer();
      sb.append("ValidateTransform server not starting, one of the following properties was not defined correctly.");
      sb.append("\n");
      sb.append("validate-transform.replay.threshold=");
      sb.append(System.getProperty("validate-transform.replay.threshold", ""));
      sb.append("\n");
      sb.append("validate-transform.replay.interval.type=");
      sb.append(System.getProperty("validate-transform.replay.interval.type",
                                   ""));
      sb.append("\n");
      sb.append("validate-transform.replay.interval.length=");
      sb.append(System.getProperty("validate-transform.replay.interval.length",
                                   ""));
      System.out.println(sb.toString());
      _control.addErrorMessage("Initialization Error", sb.toString());
      // Exits before setInterval runs, so _timeInterval is only configured from values that passed
      // the check above.
      System.exit( -1);
    }

    // Sets the replay spacing that calcNextLaunch uses when a batch must wait before being
    // replayed.
    setInterval(interval, length);

    // getPath exits the JVM when a key is missing, so each of these three paths is non-null after
    // these lines.
    String watchedDirectoryPath =
            getPath("validate-transform.directory.watched");
    String logDirectoryPath = getPath("validate-transform.directory.log");
    String depFile = getPath("validate-transform.file.depfile");
    _extractDssUrl = System.getProperty("validate-transform.url.extract.dss");
    _extractListUrl = System.getProperty("validate-transform.url.extract.list");
    _revisedExtractListUrl = System.getProperty(
            "validate-transform.url.revised.extract.list");

    // The revised extract list is optional. Without its URL, _revisedListPath and _revisedFm stay
    // null.
    if (_revisedExtractListUrl == null)
    {
      System.out.println(
              "Revised Extract List Property is undefined. Revised Extract List will not be written.");
      System.out.println(
              "Property is: 'validate-transform.url.revised.extract.list'");
    }
    else
    {
      // The list path and the file manager host both come from the same URL. The RMI name is host
      // plus /FileManager.
      _revisedListPath = RMAIO.getFilePathFromUrl(_revisedExtractListUrl);
      String revisedFmUrl = RMAIO.getHostFromUrl(_revisedExtractListUrl) +
                            "/FileManager";
      _revisedFm = null;

      // A failed lookup is only logged. It does not stop startup, unlike the extract file manager
      // lookup below.
      try
      {
        _revisedFm = (RmiFileManager)Naming.lookup(revisedFmUrl);
      }
      catch (Exception e)
      {
        System.out.println(
                "Error looking up Revised Extract File Manager. " + e);
        _revisedFm = null;
      }
    }

    _postDssUrl = System.getProperty("validate-transform.url.post.dss");
    _postListUrl = System.getProperty("validate-transform.url.post.list");

    // The two extract URLs are mandatory and each exits on absence. The post pair only disables
    // posting, and that branch is reached only when both extract URLs are present.
    if (_extractDssUrl == null)
    {
      String err = "Property not defined: 'validate-transform.url" +
                   ".extract.dss'. Exiting.";
      System.out.println(err);
      _control.addErrorMessage("Initialization Error", err);
      System.exit( -1);
    }
    else if (_extractListUrl == null)
    {
      String err = "Property not defined: 'validate-transform.url.extract" +
                   ".list'. Exiting.";
      System.out.println(err);
      _control.addErrorMessage("Initialization Error", err);
      System.exit( -1);
    }
    else if ( (_postDssUrl == null) || (_postListUrl == null))
    {
      System.out.println(
              "One or both Post Properties are undefined. Script file will perform DSS Post.");
      System.out.println(
              "Properties are: 'validate-transform.url.post.dss'" +
              " and" +
              " 'validate-transform.url.post.list'");
      // From here on, postData skips the DBI post entirely.
      _performPost = false;
    }

    //********************************************************* Connect to file manager
    _extractListPath = RMAIO.getFilePathFromUrl(_extractListUrl);

    // The file manager is looked up on the same host as the extract list file, and ExtractModel
    // saves the list through it.
    String extractFmUrl = RMAIO.getHostFromUrl(_extractListUrl) +
                          "/FileManager";
    _extractFm = null;

    try
    {
      _extractFm = (RmiFileManager)Naming.lookup(extractFmUrl);
    }
    catch (Exception e)
    {
      System.out.println("Error looking up File Manager. " + e);
      _extractFm = null;
    }

    // A failed lookup and a null result both end here, so startup never continues without an
    // extract file manager.
    if (_extractFm == null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Unable to connect to extract File Manager.\n");
      sb.append("URL is: ");
      sb.append(extractFmUrl);
      sb.append("\n");
      sb.append("Exiting.");
      _control.addErrorMessage("Initialization Error", sb.toString());
      System.out.println(sb.toString());
      System.exit( -1);
    }

    // The post file manager is needed only when posting is enabled, and failing to reach it is
    // then fatal in the same way.
    if (_performPost)
    {
      _postListPath = RMAIO.getFilePathFromUrl(_postListUrl);

      String postFmUrl = RMAIO.getHostFromUrl(_postListUrl) + "/FileManager";
      _postFm = null;

      try
      {
        _postFm = (RmiFileManager)Naming.lookup(postFmUrl);
      }
      catch (Exception e)
      {
        System.out.println("Error looking up File Manager. " + e);
        _postFm = null;
      }

      if (_postFm == null)
      {
        StringBuffer sb = new StringBuffer();
        sb.append("Unable to connect to post File Manager.\n");
        sb.append("URL is: ");
        sb.append(postFmUrl);
        sb.append("\n");
        sb.append("Exiting.");
        _control.addErrorMessage("Initialization Error", sb.toString());
        System.out.println(sb.toString());
        System.exit( -1);
      }
    }

    //********************************************** Initialize reader and model
    _reader = new ValidateTransformReader(watchedDirectoryPath,
                                          logDirectoryPath);

    try
    {
      // Both constructing the model and loading it must succeed. Either failure exits, so
      // _depModel is usable by the time run starts.
      _depModel = new DependenciesModel(depFile, _tz);
    }
    catch (Exception e)
    {
      String err = "Error loading Extract Dependencies file.  " +
                   e.getMessage();
      System.out.println(err);
      _control.addErrorMessage("Initialization Error", err);
      System.out.println("Exiting.");
      System.exit( -1);
    }

    boolean tf = _depModel.loadFromFile();

    if (!tf)
    {
      String err = "Unable to load Extract Dependencies file: " + depFile;
      System.out.println(err);
      _control.addErrorMessage("Initialization Error", err);
      System.out.println("Exiting.");
      System.exit( -1);
    }

    //***************************************************** print any dep file load errors
    ArrayList statList = _depModel.getStatistics();
    Object o;

    // Per-entry problems in the dependencies file do not stop startup. Only the ListError entries
    // in the statistics are printed; other entries are ignored here.
    for (int ii = 0; ii < statList.size(); ii++)
    {
      o = statList.get(ii);

      if (o instanceof ListError)
      {
        System.out.println(o);
      }
    }

    //***************************************************** Start up DBI interface
    _dbiCallBack = new ObservableActionCallbackImpl();
    // Registering this worker as observer is what routes DBI replies to update, which in turn
    // releases waitForTransaction.
    _dbiCallBack.addObserver(this);

    RemoteWrapper wrap = new RemoteWrapper(_dbiCallBack);
    // Exporting makes the callback reachable over RMI, so the DBI process can report back into it.
    wrap.export();
    _dbiWrapper = new RmiDbiWrapper();
  }

  //////////////////////////////////////////////////////////////////////
  // Set Interval to updates from reader
  ///////////////////////////////////////////////////////////////////////

  public boolean setInterval(String interval, int length)
  {
    try
    {
      // Applies the type and then the length. Any exception from either is printed and reported as
      // false, not thrown.
      _timeInterval.setIntervalType(interval);
      _timeInterval.setLength(length);
      return true;
    }
    catch (Exception e)
    {
      System.out.println(e);
      return false;
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Get Current Job
  ///////////////////////////////////////////////////////////////////////
  public String getCurrentJob()
  {
    // Read by the control from another thread, so the value is a best-effort snapshot of the
    // loop's current stage.
    return _job;
  }

  //////////////////////////////////////////////////////////////////////
  // Get Last Extract Statistics - Set during extract
  ///////////////////////////////////////////////////////////////////////
  public ListStatisticsModel getLastExtractStatistics()
  {
    return _lastExtractStatistics;
  }

  //////////////////////////////////////////////////////////////////////
  // Get Last Script Return Code
  ///////////////////////////////////////////////////////////////////////
  public int getLastScriptReturnCode()
  {
    return _scriptReturnCode;
  }

  //////////////////////////////////////////////////////////////////////
  // Get Last Script Run Duration
  ///////////////////////////////////////////////////////////////////////
  public long getLastScriptExecutionDuration()
  {
    return _scriptExecutionDuration;
  }

  //////////////////////////////////////////////////////////////////////
  // Get File Creation Rate
  ///////////////////////////////////////////////////////////////////////
  public String getFileCreationRate()
  {
    // Delegates to the reader; the worker keeps no rate of its own.
    return _reader.getFileCreationRate();
  }

  //////////////////////////////////////////////////////////////////////
  // Get Last Post Statistics
  ///////////////////////////////////////////////////////////////////////
  public ListStatisticsModel getLastPostStatistics()
  {
    return _lastPostStatistics;
  }

  //////////////////////////////////////////////////////////////////////
  // Get Post DSS Url
  ///////////////////////////////////////////////////////////////////////
  public String getPostDssUrl()
  {
    return _postDssUrl;
  }

  //////////////////////////////////////////////////////////////////////
  // Get Reader Interval
  ///////////////////////////////////////////////////////////////////////
  public TimeInterval getInterval()
  {
    return _timeInterval;
  }

  //////////////////////////////////////////////////////////////////////
  // Get Reader Next Launch
  ///////////////////////////////////////////////////////////////////////
  public long getNextLaunch()
  {
    return _nextLaunch;
  }

  //////////////////////////////////////////////////////////////////////
  // Check if worker is still processing data
  ///////////////////////////////////////////////////////////////////////
  public boolean isProcessing()
  {
    return _processing;
  }

  //////////////////////////////////////////////////////////////////////
  // Calulate next launch time
  ///////////////////////////////////////////////////////////////////////

  public void calcNextLaunch()
  {
    // Asks the interval for its next boundary after the current clock, and stores the result as
    // the time the pending replay may start.
    _nextLaunch = _timeInterval.getNextInterval(System.currentTimeMillis());

    if (WcdsProperties.WCDS_DEBUG >= 1)
    {
      System.out.println("ValidateTransformWorker:Next Launch At:" +
                         (new Date(_nextLaunch)).toString());
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Check if ready to launch
  ///////////////////////////////////////////////////////////////////////
  public boolean readyToLaunch()
  {
    boolean tf = false;

    // The comparison is strict, so a call made exactly at _nextLaunch still reports not ready and
    // waits again.
    if (System.currentTimeMillis() > _nextLaunch)
    {
      tf = true;
    }

    return tf;
  }

  //////////////////////////////////////////////////////////////////////
  // Implement Observer.update: notify as DSS actions are processed
  ///////////////////////////////////////////////////////////////////////

  public synchronized void update(Observable o, Object arg)
  {
    // Runs on the RMI callback thread. Because the method is synchronized, its notifyAll wakes any
    // thread blocked in waitForTransaction or waitForLaunch on this object.
    if (WcdsProperties.WCDS_DEBUG >= 2)
    {
      System.out.println("Process: Observer.update:  " + o + "  " + arg);
    }

    if (o instanceof ObservableActionCallbackImpl)
    {
      //**************************************************************** Remove Callback
      ObservableActionCallbackImpl ac = (ObservableActionCallbackImpl)o;
      // The callback is detached as soon as a reply arrives. extractData and postData detach it
      // again after the wait, so both removals happen on every transaction.
      _dbiWrapper.removeActionCallback(ac);

      try
      {
        //********************************************************** Handle DSS Actions
        Object obj = ac.getAction();

        // Only a DssAction reply marks the transaction done. Any other payload still triggers
        // notifyAll, but the waiter sees the flag unchanged and keeps waiting.
        if (obj instanceof DssAction)
        {
          //*************************************************** get result
          _transactionDone = true;
        }
      }
      catch (Exception re)
      {
        System.out.println("Error getting DSS Action Return  " + re);
      }
    }

    // notifyAll sits outside the instanceof checks, so every update wakes waiters. Each waiter
    // then rechecks its own condition in its loop.
    notifyAll();
  }

  //////////////////////////////////////////////////////////////////////////
  // write Revised Extract List
  ///////////////////////////////////////////////////////////////////////////

  private void writeRevisedExtractList()
  {
    ExtractModel em;

    //************************************************** make sure writer is initialized
    if ( (_revisedExtractListUrl != null) && (_revisedFm != null) &&
        (_revisedListPath != null))
    {
      try
      {
        // The two Long.MIN_VALUE arguments leave the list's time window unset. Each revised
        // extract is paired with a fresh ExtractStatistic so that both lists passed to addAll have
        // equal length.
        em = new ExtractModel(_revisedFm, _revisedListPath,
                              Long.MIN_VALUE, Long.MIN_VALUE,_tz);
        Extract[] extracts = _depModel.getRevisedExtracts();
        ExtractStatistic[] stats = new ExtractStatistic[extracts.length];

        for (int ii = 0; ii < extracts.length; ii++)
        {
          stats[ii] = new ExtractStatistic(extracts[ii]);
        }

        em.addAll(Arrays.asList(extracts),
                  Arrays.asList(stats));
        // Any failure while building or saving the list is only logged. A missing revised list
        // never stops the worker from starting.
        em.saveToFile();
      }
      catch (Exception e)
      {
        System.out.println("Error writing Revised Extract List.  " +
                           e.getMessage());
      }
    }

    return;
  }

  //////////////////////////////////////////////////////////////////////
  // Implement thread interface
  ///////////////////////////////////////////////////////////////////////
  public void run()
  {
    // Any exception escaping the loop, including one thrown by the pause sleep, is caught by the
    // outer handler, which shuts the server down.
    try
    {
      if (WcdsProperties.WCDS_DEBUG >= 1)
      {
        System.out.println("Starting Worker Thread.");
      }

      //*************************************************** declare control variables
      int err = 0;
      long startTime = 0;
      long endTime = 0;
      String[] descs = null;
      String[] filepaths = null;
      // The revised list is written once per run call, before the first batch is read.
      _replayCount = 0;

      //**************************************************** update when running starts
      writeRevisedExtractList();

      //**************************************************** Run until a fatal error
      while (true)
      {
        //******************************************************** Check if running
        _job = RUNNING;

        // Pausing only takes effect between batches. A batch already in extract, script or post
        // completes before the pause is seen.
        while (_control.isPaused())
        {
          _job = PAUSED;
          // Thread.sleep is static, so this sleeps the worker thread itself for the full 15
          // seconds between checks of isPaused.
          Thread.currentThread().sleep(_msReplayWait);
        }

        //******************************************************** Get Data
        if (_data == null)
        {
          //******************************************************* Get Data, if we have none
          _job = WAITING_FOR_DATA;
          // When this returns null, nothing further happens in this pass and the loop simply asks
          // again.
          _data = _reader.getData();

          if (_data != null)
          {
            //*************************************************** adjust start time
            _data.adjustStartTime();
          }

          // A fresh batch, or no batch at all, always starts with zero replays.
          _replayCount = 0;
        }
        else // reprocess data
        {
          _replayCount++;

          // The threshold is checked before waiting, so a threshold of 0 drops a batch the first
          // time it comes up for replay, without waiting.
          if (_replayCount > _replayThreshold)
          {
            //******************************************** Swallow this data
            System.out.println("Validate Transform: Skipping data files:");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              System.out.println("    " + filepaths[ii]);
            }

            System.out.println(
                    "Validate Transform: Replay count exceeded threshold value of: " +
                    _replayThreshold);
            // Clearing _data before continue makes the next pass fetch new data instead of
            // replaying this batch.
            _data = null;
            _reader.removeData();
            _replayCount = 0;
            continue;
          }

          //******************************************** Pause
          _job = WAITING_TO_REPLAY_DATA;
          // A replay always waits for the next interval boundary after now, which spaces retries
          // of the same batch by the configured interval.
          calcNextLaunch();
          waitForLaunch();
        }

        if (WcdsProperties.WCDS_DEBUG >= 7)
        {
          System.out.println(
                  "ValidateTransformWorker:_reader.getData():" + _data);
        }

        // Reached either with a fresh batch or after the replay wait. A null here means the reader
        // had nothing to give.
        if (_data != null)
        {
          _processing = true;

          //******************************************* get time data
          startTime = _data.getStartTime();
          endTime = _data.getEndTime();
          descs = _data.getDescriptions();

          //******************************************* extract data
          _job = EXTRACTING_DATA;
          // The outcome of the extract decides whether the script and post run and whether the
          // batch stays queued for replay.
          err = extractData();

          if (WcdsProperties.WCDS_DEBUG >= 3)
          {
            System.out.println(
                    "ValidateTransformWorker:" + "extractData():" +
                    err);
          }

          if (err == FATAL)
          {
            //*************************************************** Fatal error, shut down
            StringBuffer sb = new StringBuffer(
                    "Fatal Error during extract for files:\n");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            // Trims the trailing newline left by the last appended path.
            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            System.out.println(sb.toString());
            _control.addErrorMessage("DBI Extract Error", sb.toString());
            _processing = false;
            break;
          }
          else if (err == ERROR)
          {
            //************************************************* Non-Fatal Error, continue
            StringBuffer sb = new StringBuffer(
                    "Non-Fatal Error during extract for files:");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            if (WcdsProperties.WCDS_DEBUG >= 1)
            {
              System.out.println(sb.toString());
            }

            _control.addErrorMessage("DBI Extract Error", sb.toString());
            _processing = false;
            // _data is kept, so a non-fatal extract error leads to a replay on the next pass,
            // counted against the threshold.
            continue;
          }
          else if (err == NO_DATA_TO_EXTRACT)
          {
            //************************************************* No Extracts, do another read
            //************************************************* But delete VT log first
            StringBuffer sb = new StringBuffer(
                    "Incoming data did not map to any Extract Dependencies for files:");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            if (WcdsProperties.WCDS_DEBUG >= 1)
            {
              System.out.println(sb.toString());
            }

            _control.addInformationMessage(sb.toString());
            _processing = false;
            // Unmappable data cannot succeed on a replay, so the batch is dropped and its files
            // removed.
            _data = null;
            _reader.removeData();
            continue;
          }
          else if (err == NO_DATA)
          {
            //************************************************* Do another read, but don't delete
            //************************************************* VT log so data gets replayed
            _processing = false;
            // Keeps _data and skips the script and post. The next pass counts a replay and waits
            // for the interval.
            continue;
          }
          else if (err == PARTIAL_DATA)
          {
            //************************************************* Process partially extracted data anyway
          }
          else if (err == SUCCESS)
          {
            //************************************************* All data extracted, no replay needed
            _data = null;
          }

          //******************************************* do validate/transform
          _job = RUNNING_SCRIPT;

          // The script runs over the same window given to the extract. Its exit code comes back as
          // err and is matched against the status constants.
          err = processData(startTime, endTime);

          if (WcdsProperties.WCDS_DEBUG >= 3)
          {
            System.out.println(
                    "ValidateTransformWorker:" + "processData():" + err);
          }

          // FATAL here also covers a missing script path and an I/O or interrupt failure while
          // launching or awaiting the script.
          if (err == FATAL)
          {
            //*************************************************** Fatal error, shut down
            StringBuffer sb = new StringBuffer(
                    "Fatal Error during processing of data for files:\n");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            System.out.println(sb.toString());
            _control.addErrorMessage("Runtime Exec Error", sb.toString());
            _processing = false;
            break;
          }
          else if (err == ERROR)
          {
            //************************************************* Non-Fatal Error, continue
            StringBuffer sb = new StringBuffer(
                    "Non-Fatal Error during processing of data for files:\n");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            // A non-fatal script result is reported, but the post still runs afterwards.
            System.out.println(sb.toString());
            _control.addErrorMessage("Runtime Exec Error", sb.toString());
          }

          //******************************************* push data back to DSS using post list
          _job = POSTING_DATA;
          // Posting uses the original descriptions and window, read before _data could be cleared.
          err = postData(descs, startTime, endTime);

          if (WcdsProperties.WCDS_DEBUG >= 3)
          {
            System.out.println(
                    "ValidateTransformWorker:" + "postData():" + err);
          }

          // postData never returns FATAL, so this branch is not taken with the shown postData.
          if (err == FATAL)
          {
            //*************************************************** Fatal error, shut down
            StringBuffer sb = new StringBuffer(
                    "Fatal Error during posting of data for files:\n");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            System.out.println(sb.toString());
            _control.addErrorMessage("DBI Post Error", sb.toString());
            _processing = false;
            break;
          }
          else if (err == NO_DATA_TO_POST)
          {
            //************************************************* No Post Dependencies just continue, but log data set
            StringBuffer sb = new StringBuffer(
                    "Processed data did not map to any Post Dependencies for files:\n");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            System.out.println(sb.toString());
            // Reported through the error channel with the same title as a post failure. The
            // batch's files are still removed if the extract succeeded.
            _control.addErrorMessage("DBI Post Error", sb.toString());
            _processing = false;
          }
          else if (err == ERROR)
          {
            //************************************************* Non-Fatal Error, continue, but log data set
            StringBuffer sb = new StringBuffer(
                    "Non-Fatal Error during posting of data for files:\n");
            filepaths = _reader.getCurrentFilePaths();

            for (int ii = 0; ii < filepaths.length; ii++)
            {
              sb.append("    ");
              sb.append(filepaths[ii]);
              sb.append("\n");
            }

            if (sb.length() >= 1)
            {
              sb.setLength(sb.length() - 1);
            }

            System.out.println(sb.toString());
            _control.addErrorMessage("DBI Post Error", sb.toString());
            _processing = false;
          }
          else if (err == SUCCESS)
          {
            //************************************************* Just continue
            _processing = false;
          }

          //******************************************* Data is not replayed, so remove its input files
          if (_data == null)
          {
            // Files are removed only when the extract reported SUCCESS. After PARTIAL_DATA the
            // batch stays queued for replay even though it was already processed and posted.
            _reader.removeData();
          }
        }
      }

      //************************************************************* Shut down if fatal error
      System.out.println("ValidateTransformWorker.run(): FATAL ERROR. " +
                         "SHUTTING DOWN.");

      // Reached only through a break on a FATAL result. If the orderly shutdown itself throws, the
      // JVM is killed.
      try
      {
        _control.addInformationMessage("Terminated");
        _control.shutdown(-1, 0);
      }
      catch (Exception e)
      {
        StringBuffer sb = new StringBuffer(
                "Error shutting down the server.  ");
        sb.append(e.getMessage());
        sb.append("\nKilling the JVM.");
        System.out.println(sb.toString());
        _control.addErrorMessage("Exception Thrown", sb.toString());
        System.exit( -1);
      }
    }
    catch (Exception e)
    {
      // Every unexpected exception from the loop ends the worker the same way a FATAL result does.
      _control.addErrorMessage("Exception Thrown", e.getMessage());
      System.out.println("Exception in ValidateTransformWorker.run()  " + e);
      e.printStackTrace();
      System.out.println("ValidateTransformWorker.run(): " +
                         "FATAL ERROR. SHUTTING DOWN.");

      try
      {
        _control.addInformationMessage("Terminated");
        _control.shutdown(-1, 0);
      }
      catch (Exception ee)
      {
        StringBuffer sb = new StringBuffer(
                "Error shutting down the server.  ");
        sb.append(ee.getMessage());
        sb.append("\nKilling the JVM.");
        System.out.println(sb.toString());
        _control.addErrorMessage("Exception Thrown", sb.toString());
        System.exit( -1);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Get Dependencies Model
  ///////////////////////////////////////////////////////////////////////
  public DependenciesModel getDependencies()
  {
    return _depModel;
  }

  //////////////////////////////////////////////////////////////////////
  // Get Time Zone
  ///////////////////////////////////////////////////////////////////////
  public TimeZone getTimeZone()
  {
    return _tz;
  }

  //////////////////////////////////////////////////////////////////////
  // Get path property
  ///////////////////////////////////////////////////////////////////////
  private String getPath(String key)
  {
    // A missing property exits the JVM, so the method returns only when the property is set.
    String path = System.getProperty(key);

    if (path == null)
    {
      String err = "Property not defined:" + key + ". Exiting.";
      System.out.println(err);
      _control.addErrorMessage("Initialization Error", err);
      System.exit( -1);
    }

    // RMAIO.parsePathName normalises the raw property value before it is returned and logged.
    path = RMAIO.parsePathName(path);

    if (WcdsProperties.WCDS_DEBUG >= 1)
    {
      System.out.println("Property:" + key + EQUALS + path);
    }

    return path;
  }

  //////////////////////////////////////////////////////////////////////
  // Wait for launch time or something queued
  ///////////////////////////////////////////////////////////////////////
  private synchronized void waitForLaunch()
  {
    long diff;
    long nextLaunch;
    boolean launch = false;

    // The loop rechecks the clock after every wake, so a notifyAll from update, or a spurious
    // wakeup, cannot start the replay early.
    while (! launch)
    {
      launch = readyToLaunch();

      if ( ! launch)
      {
        nextLaunch = getNextLaunch();

        diff = nextLaunch - System.currentTimeMillis();

        // The wait is clamped to at least 1 ms because wait(0) would block until notified, with no
        // time limit.
        if (diff < 1)
        {
          diff = 1;
        }

        try
        {
          // For example, with the launch 500 ms away this waits 500 ms and then rechecks. wait
          // releases this object's monitor, so update can run during it.
          wait(diff);
        }
        catch (Exception e)
        {
          System.out.println("Error waiting thread  " + e);
        }
      }
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Wait for transaction complete
  ///////////////////////////////////////////////////////////////////////
  private synchronized void waitForTransaction()
  {
    // The loop has no overall limit. It ends only when update sets _transactionDone for this
    // transaction.
    while (! _transactionDone)
    {
      try
      {
        //********************* wait for thread.notifyAll, max wait time 10 seconds
        wait(10000);

        // Each 10-second slice, or each early wake, is also used to check the DBI link. After a
        // successful reconnect, retransmit resends the pending request so that a reply can still
        // arrive.
        if ( ! _dbiWrapper.isConnected())
        {
          _dbiWrapper.reconnect(true);

          if (_dbiWrapper.isConnected())
          {
            _dbiWrapper.retransmit();
          }
        }
      }
      catch (Exception e)
      {
        System.out.println("Error waiting thread  " + e);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////
  // extract data
  ///////////////////////////////////////////////////////////////////////
  private int extractData()
  {
    //******************************************** get data descriptions from ReadData
    String[] descs = _data.getDescriptions();

    //****************************************** build the extract list
    ExtractModel extractModel = null;

    // The model maps the batch's descriptions, through the dependencies, to the extract entries
    // for this window. Any failure counts as non-fatal, so the batch is replayed.
    try
    {
      extractModel = _depModel.buildExtractList(descs, _extractFm,
              _extractListPath, _data.getStartTime(), _data.getEndTime(),
              _tz);
    }
    catch (Exception e)
    {
      System.out.println("Error: Unable to create extract list. " + e);
      e.printStackTrace();
      return ERROR;
    }

    //******************************************** print stats
    StringBuffer sb = new StringBuffer();

    sb.append("Read in ");
    sb.append(descs.length);
    sb.append(
            " dataset descriptions from Watched directory. Descriptions map to ");
    // totalExtracts counts every entry in the list. Below, primary counts only incoming
    // descriptions with a direct dependency entry. For example, three descriptions where two have
    // dependencies give 2 primary extracts.
    int totalExtracts = extractModel.size();
    sb.append(totalExtracts);
    sb.append(" total Extracts containing ");

    // Get number of primary extracts
    Dependency dependency;
    int primaryExtracts = 0;

    for (int ii = 0; ii < descs.length; ii++)
    {
      dependency = _depModel.get(descs[ii]);

      if (dependency != null)
      {
        primaryExtracts++;
      }
    }

    sb.append(primaryExtracts);
    sb.append(" primary Extracts.");
    System.out.println(sb.toString());

    //****************************************** check for error
    if ( (extractModel == null) || (extractModel.size() < 1))
    {
      System.out.println(
              "Warning: Incoming data does not map to any Extract Dependencies.");
      return NO_DATA_TO_EXTRACT;
    }

    // The list is saved through the extract file manager before the request goes out, so the file
    // is in place when the DBI is told to use it.
    extractModel.saveToFile();

    //****************************************** build the dss action request
    DssAction dssAction = new DssAction(_to, _from);

    // The request names the ExtractToDss function, the configured store rule, the list file and
    // target DSS URLs, and carries the list model itself.
    dssAction.setRequest("DoFunction");
    dssAction.setFunction("ExtractToDss");
    dssAction.setRule(_storeRule);
    dssAction.setFileUrl(_extractListUrl);
    dssAction.setDssUrl(_extractDssUrl);
    dssAction.setListFileModel(extractModel);

    //****************************************** send dss action messsage to DBI
    try
    {
      _dbiCallBack.setAction(dssAction);
      // The flag is cleared after setAction and before the send. A reply arriving while sendToDbi
      // is still returning then cannot be wiped out by a later clear.
      _transactionDone = false;

      // A false result and a thrown exception are handled alike. The callback is detached so that
      // a stray later reply is not routed to this worker, and the batch is replayed.
      boolean tf = _dbiWrapper.sendToDbi(_dbiCallBack);

      if (tf == false)
      {
        _dbiWrapper.removeActionCallback(_dbiCallBack);
        System.out.println(
                "Error: Unable to send extract transaction to DBI.");
        return ERROR;
      }
    }
    catch (Exception e)
    {
      _dbiWrapper.removeActionCallback(_dbiCallBack);
      System.out.println(
              "Error: Unable to send extract transaction to DBI.");
      e.printStackTrace();
      return ERROR;
    }

    //****************************************** wait for response from DBI
    waitForTransaction();
    // Blocks until the DBI answers. After this, the callback holds the reply DssAction in place of
    // the request.
    _dbiWrapper.removeActionCallback(_dbiCallBack);

    //****************************************** get response from callback
    try
    {
      Object obj = _dbiCallBack.getAction();

      if (obj instanceof DssAction)
      {
        dssAction = (DssAction)obj;

        // A fatal error reported by the DBI counts as a non-fatal ERROR here, so the batch is
        // replayed and the worker keeps running.
        if (dssAction.fatalErrorOccurred())
        {
          //************************************** report error and return
          System.out.println("Error: DBI extract failed: " +
                             dssAction.getFatalError());
          return ERROR;
        }
        else
        {
          //************************************** DBI extract transaction was accepted okay
          // but still must determine how many extracts were
          // sent, then how many were extracted into DSS vs. void

          int dataWritten = 0;
          int primaryWritten = 0;
          int primaryCount = 0;
          HashMap sentMap = new HashMap();
          Object o;

          //******************** find out how many extracts were primary extracts
          for (int ii = 0; ii < descs.length; ii++)
          {
            // Rebuilds the primary set as a map keyed by description, so that written statistics
            // can be matched back to the descriptions sent.
            dependency = _depModel.get(descs[ii]);

            if (dependency != null)
            {
              sentMap.put(descs[ii], dependency);
              primaryCount++;
            }
          }

          //******************** get return stats from dss action
          _lastExtractStatistics = dssAction.getStatistics();

          //******************** write header to screen
          BufferedWriter bw = new BufferedWriter(
                  new OutputStreamWriter(System.out));
          // The statistics header goes to standard output. The BufferedWriter is flushed but left
          // open, so System.out stays usable.
          _lastExtractStatistics.writeHeaderToStream(bw);
          bw.flush();
          Object stat;
          ExtractStatistic es;

          for (int ii = 0; ii < _lastExtractStatistics.size(); ii++)
          {
            stat = _lastExtractStatistics.get(ii);

            if (stat instanceof ExtractStatistic)
            {
              es = (ExtractStatistic)stat;

              // Only statistics that report data written are counted. Entries that are not
              // ExtractStatistic objects are printed as diagnostics.
              if (es.dataWritten())
              {
                dataWritten++;

                String oracledesc = es.getOracleDescription();

                if (oracledesc != null)
                {
                  // A written extract counts as primary only when its Oracle description is one of
                  // the incoming descriptions that had a dependency.
                  o = sentMap.get(oracledesc);

                  if (o != null)
                  {
                    primaryWritten++;
                  }
                }
              }
            }
            else if (stat != null)
            {
              System.out.println(stat);
            }
          }

          // For example, with primaryCount 2: nothing written gives NO_DATA, 4 written with 1
          // primary gives PARTIAL_DATA, and both primaries written gives SUCCESS.
          if (dataWritten == 0)
          {
            return NO_DATA;
          }
          else if (dataWritten > 0)
          {
            if (primaryWritten < primaryCount)
            {
              return PARTIAL_DATA;
            }
            else if (primaryWritten == primaryCount)
            {
              return SUCCESS;
            }
            else if (primaryWritten < primaryCount)
            {
              return ERROR;
            }
            else // primaryWritten > primaryCount
            {
              System.out.println(
                      "Extract return indicates that more" +
                      " primary Extracts were written, " +
                      primaryWritten +
                      ", than were sent. " + primaryCount);
              // More primaries written than were sent is logged but still counts as full success.
              return SUCCESS;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("Error: Unable to extract data.  " + e);
      return ERROR;
    }

    // Reached when the reply is not a DssAction; the batch is then handled as a non-fatal error.
    return ERROR;
  }

  //////////////////////////////////////////////////////////////////////
  // Process Data in Validation/Transformation script
  ///////////////////////////////////////////////////////////////////////
  private int processData(long start, long end)
  {
    try
    {
      // The script path is fetched from the control on every run, so the value current at that
      // moment is the one used.
      String scriptfilepath = _control.getScriptFilePath();

      if (scriptfilepath != null)
      {
        // The arguments are the script path, then the start day and time, then the end day and
        // time, each formatted in _tz.
        String[] cmdarray = new String[5];
        //****************************************** build array of script arguments
        cmdarray[0] = scriptfilepath;
        cmdarray[1] = RMAIO.formatDate(start, DATE_FORMAT, _tz);
        cmdarray[2] = RMAIO.formatDate(start, TIME_FORMAT, _tz);
        cmdarray[3] = RMAIO.formatDate(end, DATE_FORMAT, _tz);
        cmdarray[4] = RMAIO.formatDate(end, TIME_FORMAT, _tz);

        long startTime = System.currentTimeMillis();

        //****************************************** run script; its output is discarded, so it never
        //****************************************** fills a pipe and blocks, and it reads no input
        Process p = new ProcessBuilder(cmdarray).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing the script's standard input right after start gives any read end-of-file at
        // once.
        p.getOutputStream().close();

        // Blocks this worker until the script exits. The duration measured below therefore covers
        // the whole script run, from just before launch to exit.
        _scriptReturnCode = p.waitFor();
        _scriptExecutionDuration = System.currentTimeMillis() - startTime;

        // The raw exit code is returned unchanged and is interpreted against the class's status
        // constants.
        return _scriptReturnCode;
      }
      else
      {
        System.out.println("Error: VT script is undefined.");
        // A missing script path is fatal and ends the worker once run sees the result.
        return FATAL;
      }
    }
    catch (IOException ioe)
    {
      System.out.println("Error: VT script failed. " + ioe);
      return FATAL;
    }
    catch (InterruptedException ie)
    {
      System.out.println("Error: VT script failed. " + ie);
      return FATAL;
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Post Data
  ///////////////////////////////////////////////////////////////////////
  private int postData(String[] descs, long startTime, long endTime)
  {
    //******************************************** if perform post is false, return success
    // ASSUMING VT SCRIPT HANDLES POST
    if (_performPost == false)
    {
      // Skips the post list and DBI call entirely when posting is disabled, and leaves
      // _lastPostStatistics as it was.
      return SUCCESS;
    }

    //******************************************** build the post action request
    DssAction dssAction = new DssAction(_to, _from);

    dssAction.setRequest("DoFunction");
    dssAction.setFunction("PostToOracle");
    dssAction.setRule(_storeRule);
    dssAction.setFileUrl(_postListUrl);
    dssAction.setDssUrl(_postDssUrl);

    //****************************************** build the post list
    PostModel postModel = null;

    try
    {
      // The post list covers the same descriptions and window as the extract, saved through the
      // post file manager. Build failures count as a non-fatal ERROR.
      postModel = _depModel.buildPostList(descs, _postFm, _postListPath,
                                          startTime,
                                          endTime,_tz);
    }
    catch (Exception e)
    {
      System.out.println("Error: Unable to create post list.");
      e.printStackTrace();
      return ERROR;
    }

    //****************************************** check for error
    if ( (postModel == null) || (postModel.size() < 1))
    {
      // An empty post list is reported as NO_DATA_TO_POST rather than as an error code, and run
      // logs it separately.
      System.out.println(
              "Error: Processed data does not map to any Post Dependencies.");
      return NO_DATA_TO_POST;
    }

    // The list file must be saved before the DBI is asked to read it through the URL set on the
    // action.
    postModel.saveToFile();
    dssAction.setListFileModel(postModel);

    //****************************************** send dss action messsage to DBI
    try
    {
      _dbiCallBack.setAction(dssAction);
      // The same shared callback and flag are reused from the extract. This is possible only
      // because extractData has fully finished with them before postData runs.
      _transactionDone = false;

      boolean tf = _dbiWrapper.sendToDbi(_dbiCallBack);

      if (tf == false)
      {
        _dbiWrapper.removeActionCallback(_dbiCallBack);
        System.out.println(
                "Error: Unable to send post transaction to DBI.");
        return ERROR;
      }
    }
    catch (Exception e)
    {
      _dbiWrapper.removeActionCallback(_dbiCallBack);
      System.out.println(
              "Error: Unable to send post transaction to DBI.");
      e.printStackTrace();
      return ERROR;
    }

    //****************************************** wait for response from DBI
    waitForTransaction();
    // Waits for the DBI reply exactly as the extract does, then detaches the callback.
    _dbiWrapper.removeActionCallback(_dbiCallBack);

    //****************************************** get response from callback
    try
    {
      Object obj = _dbiCallBack.getAction();

      if (obj instanceof DssAction)
      {
        dssAction = (DssAction)obj;

        // A fatal DBI error counts as a non-fatal ERROR, so it is logged but the worker carries
        // on.
        if (dssAction.fatalErrorOccurred())
        {
          //************************************** report error and return
          System.out.println("Error: DBI post failed: " +
                             dssAction.getFatalError());
          return ERROR;
        }
        else
        {
          //************************************** DBI post transaction was accepted
          //******************** get return stats from dss action
          _lastPostStatistics = dssAction.getStatistics();

          //******************** write header to screen
          BufferedWriter bw = new BufferedWriter(
                  new OutputStreamWriter(System.out));
          // Only ListError entries in the post statistics are printed. The post's result does not
          // depend on them.
          _lastPostStatistics.writeHeaderToStream(bw);
          bw.flush();
          Object stat;

          for (int ii = 0; ii < _lastPostStatistics.size(); ii++)
          {
            stat = _lastPostStatistics.get(ii);

            if (stat instanceof ListError)
            {
              System.out.println(stat);
            }
          }

          // Any reply without a fatal error counts as success, even when individual entries
          // failed.
          return SUCCESS;
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("Error: Unable to post data.");
      e.printStackTrace();
      return ERROR;
    }

    // Reached only when the reply is not a DssAction.
    return ERROR;
  }
}
