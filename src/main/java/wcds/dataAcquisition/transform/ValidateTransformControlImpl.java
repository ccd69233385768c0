package wcds.dataAcquisition.transform;

import hec.data.statistic.Extract;
import hec.util.Util;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import rma.util.RMAIO;

import wcds.lang.WcdsProperties;
import wcds.util.LogPrintWriter;

/**
 * The remote control of the validate/transform server, made by name by ValidateTransformServer
 * and bound as "ValidateTransform".  It loads the settings, runs a ValidateTransformWorker on its
 * own thread, answers the remote calls from the worker's state and gives the worker its callbacks:
 * messages go to the day log under $CWMS_HOME/dated/validate-transform/logs, and the script is the
 * one the validate-transform.file.script setting names.  The update is the script: listeners are
 * told when it starts and finishes, for the worker's runs and for runUpdate.
 **/
public class ValidateTransformControlImpl implements ValidateTransformControl, ServerValidateTransformControl
{
  /** Name of the system property that holds the path of the validation/transformation script. */
  public static final String SCRIPT_PROPERTY = "validate-transform.file.script";

  ValidateTransformWorker _worker = null;
  LogPrintWriter _log = null;
  Vector _listeners = new Vector();
  boolean _scriptRunning = false;

  public ValidateTransformControlImpl()
  {
    // The worker reads its settings from the system properties, so cwms.properties is merged in first.
    WcdsProperties.load();
    _log = new LogPrintWriter(System.getProperty("CWMS_HOME", ".") + "/dated/validate-transform/logs",
                              "ValidateTransform", ".log", "dy", false, false);
    _worker = new ValidateTransformWorker(this);
    // The worker starts before the constructor returns and may call back at once, so _log is made
    // before it.
    new Thread(_worker, "ValidateTransformWorker").start();
  }

  //////////////////////////////////////////////////////////////////////
  // Remote calls
  ///////////////////////////////////////////////////////////////////////
  public boolean isProcessing()
  {
    return _worker.isProcessing();
  }

  public Extract getRevisedExtract(String desc)
  {
    if (_worker.isProcessing())
      return null;
    return _worker.getDependencies().getRevisedExtract(desc);
  }

  public String getRevisedDssFileUrl()
  {
    return _worker.getPostDssUrl();
  }

  public TimeZone getTimeZone()
  {
    return _worker.getTimeZone();
  }

  public boolean isUpdateDefined()
  {
    return System.getProperty(SCRIPT_PROPERTY) != null;
  }

  /**
   * Synchronized like runUpdate's check, so no caller sees the update runnable while another is
   * marking it running.
   */
  public synchronized boolean isUpdateRunnable()
  {
    return isUpdateDefined() && !_scriptRunning && !_worker.isProcessing();
  }

  /**
   * Runs the script on its own thread over the time back from now by the start time adjustment
   * (validate-transform.starttimewindow.adjustment.*).
   **/
  public boolean runUpdate()
  {
    // The check and the flag are set under one lock so only one caller starts the script; the
    // listeners are told outside it, as remote calls can be slow.
    synchronized (this)
    {
      if (!isUpdateRunnable())
        return false;
      _scriptRunning = true;
    }
    fireUpdateScript(true);
    final String[] cmdarray = new String[5];
    long now = System.currentTimeMillis();
    // The window starts and ends at now; adjustStartTime then moves the start back by the
    // configured adjustment.
    ValidateTransformData window = new ValidateTransformData(null, now, now);
    window.adjustStartTime();
    // The script gets start date, start time, end date and end time as four arguments, in the
    // worker's formats and time zone.
    cmdarray[0] = System.getProperty(SCRIPT_PROPERTY);
    cmdarray[1] = RMAIO.formatDate(window.getStartTime(), ValidateTransformWorker.DATE_FORMAT, getTimeZone());
    cmdarray[2] = RMAIO.formatDate(window.getStartTime(), ValidateTransformWorker.TIME_FORMAT, getTimeZone());
    cmdarray[3] = RMAIO.formatDate(now, ValidateTransformWorker.DATE_FORMAT, getTimeZone());
    cmdarray[4] = RMAIO.formatDate(now, ValidateTransformWorker.TIME_FORMAT, getTimeZone());
    new Thread()
    {
      public void run()
      {
        try
        {
          // waitFor blocks this thread until the script exits; its exit code goes to the log.
          addInformationMessage("Update script returned " + Runtime.getRuntime().exec(cmdarray).waitFor());
        }
        catch (Exception e)
        {
          addErrorMessage("Update Script Error", e.toString());
        }
        // Runs whether the script ran or threw, so the running flag is always cleared and the
        // listeners told.
        scriptFinished();
      }
    }.start();
    return true;
  }

  public void addUpdateScriptListener(UpdateScriptListener lis)
  {
    _listeners.addElement(lis);
  }

  public void removeUpdateScriptListener(UpdateScriptListener lis)
  {
    _listeners.removeElement(lis);
  }

  void fireUpdateScript(boolean started)
  {
    // A snapshot is walked, so removing an unreachable listener inside the loop does not skip the
    // next one.
    Object[] listeners = _listeners.toArray();
    for (int ii = 0; ii < listeners.length; ii++)
    {
      try
      {
        if (started)
          ((UpdateScriptListener)listeners[ii]).updateScriptStarted();
        else
          ((UpdateScriptListener)listeners[ii]).updateScriptFinished();
      }
      catch (RemoteException e)
      {
        // A listener that cannot be reached is dropped and not tried again.
        _listeners.removeElement(listeners[ii]);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Callbacks of the worker
  ///////////////////////////////////////////////////////////////////////
  public synchronized void addErrorMessage(Object title, Object message)
  {
    // Synchronized so lines from the worker and the script thread do not interleave; flushed at
    // once so the log is current.
    _log.println(Util.msgTimeSec() + " Error: " + title + ": " + message);
    _log.flush();
  }

  public synchronized void addInformationMessage(Object message)
  {
    _log.println(Util.msgTimeSec() + " " + message);
    _log.flush();
  }

  /** The worker asks at the top of each pass, so a script it ran before has finished. */
  public boolean isPaused()
  {
    // Never pauses. Clears the flag getScriptFilePath set for a worker's run, so its finish is
    // announced here.
    scriptFinished();
    return false;
  }

  void scriptFinished()
  {
    boolean finished;
    synchronized (this)
    {
      // Reading and clearing under one lock means the finish is announced only once per run,
      // whichever of isPaused and the script thread comes first.
      finished = _scriptRunning;
      _scriptRunning = false;
    }
    if (finished)
      fireUpdateScript(false);
  }

  /** Unbinds the server from validate-transform.server.url, then exits with exitCode. */
  public boolean shutdown(int exitCode, int haltCode)
  {
    addInformationMessage("Shutting down, exit code " + exitCode);
    try
    {
      if (System.getProperty(URL_PROPERTY) != null)
        Naming.unbind(System.getProperty(URL_PROPERTY));
      // true unexports even with calls in progress, as the process exits next.
      UnicastRemoteObject.unexportObject(this, true);
    }
    catch (Exception e)
    {
      // A failed unbind or unexport is only printed; the exit still follows.
      System.out.println("ValidateTransformControlImpl.shutdown(): " + e);
    }
    System.exit(exitCode);
    return true;
  }

  /** The worker asks just before it runs the script, so the script starts. */
  public String getScriptFilePath()
  {
    String path = System.getProperty(SCRIPT_PROPERTY);
    if (path != null)
    {
      synchronized (this)
      {
        // Any call with a script set marks it running and tells the listeners; the next isPaused
        // or scriptFinished clears it.
        _scriptRunning = true;
      }
      fireUpdateScript(true);
    }
    return path;
  }

  /** The status the server reports to the message server. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("Job=");
    sb.append(_worker.getCurrentJob());
    sb.append(";FileCreationRate=");
    sb.append(_worker.getFileCreationRate());
    // Integer.MIN_VALUE and Long.MIN_VALUE are taken as not set and their fields left out, e.g.
    // only Job and FileCreationRate before any script has run.
    if (_worker.getLastScriptReturnCode() != Integer.MIN_VALUE)
    {
      sb.append(";LastScriptReturnCode=");
      sb.append(_worker.getLastScriptReturnCode());
      sb.append(";LastScriptDuration=");
      sb.append(_worker.getLastScriptExecutionDuration());
    }
    if (_worker.getNextLaunch() != Long.MIN_VALUE)
    {
      sb.append(";NextLaunch=");
      sb.append(new Date(_worker.getNextLaunch()));
    }
    return sb.toString();
  }
}
