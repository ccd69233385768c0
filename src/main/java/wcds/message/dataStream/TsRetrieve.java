package wcds.message.dataStream;

import hec.data.Interval;
import hec.data.Units;
import hec.data.location.Location;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.msgsystem.ObservableActionCallbackImpl;
import hec.server.RemoteWrapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.TimeZone;

import wcds.dbi.RmiDbiWrapper;
import wcds.lang.Action;

/**
 * The TsRetrieve requests data from the DBI for a list of time series when started
 * and records the latest time of a valid value among the returned data.
 **/

public class TsRetrieve extends Thread implements Observer
{
    /**
     * Counts are touched both by the run thread and by callbacks in update, so the flag and
     * counters are guarded by this object's monitor where it matters.
     */
    int valueCount = 0;
    /**
     * Stays at Long.MIN_VALUE when no valid value was returned by any request.
     */
    long latestTime = Long.MIN_VALUE;
    int _actionCount = 0;
    int _returnActionCount = 0;
    int debugLevel = -1;
    String listFilename = null;
    String dbiUrl = null;
    protected boolean _dbiProcessFlag = false;
    RmiDbiWrapper _dbiWrapper = null;
    /**
     * Holds the result of the last send only, not of all sends.
     */
    boolean sentRequestToDbi = true;
    /**
     * After the first failed send, all later lines skip the DBI and are marked unsent.
     */
    int dbiFailedCount = 0;

    public int getNumberValues()
    {
        return valueCount;
    }

    public long getLatestTime()
    {
        return latestTime;
    }

    public boolean getSentRequestToDbi()
    {
        return sentRequestToDbi;
    }

    public TsRetrieve(String listFilename, String dbiUrl, int debugLevel)
    {
        this.listFilename = listFilename;
        this.dbiUrl = dbiUrl;
        this.debugLevel = debugLevel;
        _dbiWrapper = new RmiDbiWrapper(dbiUrl, 6);
    }

    /**
     * Each list line has the form description;minutes. Lines starting with // or # are skipped; a
     * blank line throws from nextToken and ends reading of the whole list.
     */
    public void run()
    {
        //--------------------------------------
        // read in list of retreivals
        //--------------------------------------
        BufferedReader buffread = null;
        try {
            buffread = new BufferedReader(new FileReader(listFilename));
        } catch (Exception e) {
            System.out.println("Exception while reading file: " + listFilename + "\n" + e);
            // An unreadable list file ends the whole JVM with status 0, not just this thread.
            System.exit(0);
        }

        valueCount = 0;
        String line = null;
        try
        {
            while( (line = buffread.readLine()) != null)
            {
                line = line.trim();
                if (line.startsWith("//") || line.startsWith("#"))
                    continue;

                StringTokenizer st = new StringTokenizer(line, ";");
                String strDesc = st.nextToken();
                int mins = 0;
                try {
                    mins = Integer.parseInt(st.nextToken());
                }
                catch (RuntimeException e) {
                    // A minutes field that is missing or not an integer falls back to a 15 minute window.
                    mins = 15;
                }

                //--------------------------------------
                // contruct request for data
                //--------------------------------------
                // extract the given number of minutes of data ending at the top of the next hour
                DescriptionTx tsdesc = new DescriptionTx(strDesc);

                long end = new Date().getTime();
                // Example: 12:34:56.789 becomes 12:34:56.000, then the top of the hour on or after
                // gives 13:00.
                end = (end/(1000)) * 1000;	// truncate milliseconds
                Interval oneHour = new Interval(60); // 60 minute interval
                end = Interval.getTimeAtTopOfIntervalOnOrAfter(end,
                                                               oneHour.toString(),
                                                               TimeZone.getDefault());
                // With mins 15 and end 13:00, begin is 12:45, rounded down to 12:00, so the window
                // always spans whole hours.
                long begin = end - (mins * 60L * 1000L);
                begin = Interval.getTimeAtTopOfIntervalOnOrBefore(begin,
                                                                  oneHour.toString(),
                                                                  TimeZone.getDefault());
                Units units = new Units();
                DataSetTxTemplate dataset = new DataSetTxTemplate(tsdesc, begin, end, units);
                Action action = new Action(dataset, tsdesc, 1000,
                                           "DBI",
                                           "AlarmManager");
                action.setDescription(line);

                //--------------------------------------
                // send rt request to DBI
                //--------------------------------------
                ObservableActionCallbackImpl ac = new ObservableActionCallbackImpl();
                RemoteWrapper rw = new RemoteWrapper(ac);
                rw.export();
                ac.setAction(action);
                // The observer is attached before sending so a fast reply is not missed.
                ac.addObserver(this);

                _actionCount++;
                // Cleared for every request so waitForReturns blocks until the last callback has
                // arrived.
                setTransactionDone(false);
                if (debugLevel >= 5)
                    System.out.println("Ready to send request to DBI #: " + _actionCount);
                if (dbiFailedCount <= 0)
                {
                    sentRequestToDbi = _dbiWrapper.sendToDbi(ac, 1, false);
                }
                else sentRequestToDbi = false;
                if (!sentRequestToDbi)
                {
                    // The callback is dropped so a failed request never reaches update.
                    _dbiWrapper.removeActionCallback(ac);
                    dbiFailedCount++;
                    // Only the first failure is reported, to avoid one message per remaining line.
                    if (debugLevel >= 1 && dbiFailedCount <= 1)
                        System.out.println("DBI not available[" + dbiUrl + "] " + new Date());
                    // Marks done so a run where nothing was sent does not wait forever; a reply
                    // from an earlier successful request can still arrive afterwards.
                    setTransactionDone(true);
                }
                else
                {
                    if (debugLevel >= 4)
                        System.out.println("#" + _actionCount + " " + line + " sent.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            buffread.close();
        } catch (Exception e) {}
        //-----------------------------------------------------------------
        // wait for all actions to return
        //-----------------------------------------------------------------
        waitForReturns();
    }


    /**
     * This method processes returned data
     *
     * @param o    Observable that received notification
     * @param arg  Object that was passed via notifyObservers method
     *
     */
    public synchronized void update( Observable o, Object arg )
    {
        if( o instanceof ObservableActionCallbackImpl )
        {
            ObservableActionCallbackImpl ac = (ObservableActionCallbackImpl) o;
            try
            {
                _returnActionCount++;
                _dbiWrapper.removeActionCallback(ac);
                ac.deleteObserver(this);    // we don't want any more notification from this one

                Object obj = ac.getAction();
                if (obj != null)
                {
                    if (obj instanceof Action)
                    {
                        Action returnAction = (Action)obj;
                        try
                        {
                            Object returnObj = returnAction.getData();
                            if (returnObj instanceof DataSetTx)
                            {
                                DataSetTx tsDataSet = (DataSetTx)returnObj;
                                int indexOfLatestValidValue = -1;

                                if (tsDataSet != null)
                                {
                                    //tabulate statistics
                                    if (debugLevel >= 4) tsDataSet.tabulateStatistics();

                                    long[] times = tsDataSet.getTimes();
                                    if (times != null)
                                    {
                                        valueCount += times.length;
                                        indexOfLatestValidValue = tsDataSet.getIndexOfLatestValidValue();
                                        // The index is bounds-checked against times, since -1
                                        // means no valid value.
                                        if (indexOfLatestValidValue > -1 && indexOfLatestValidValue < times.length)
                                            latestTime = Math.max(latestTime, times[indexOfLatestValidValue]);
                                    }

                                    if (debugLevel >= 3) System.out.println( tsDataSet.toString() );
                                }
                            }
                            else if (returnObj instanceof Location)
                            {
                                System.out.println("LOCATION  " + ((Location)returnObj).toStringBig());
                            }
                        }
                        catch (Exception e) { e.printStackTrace();}
                    }
                }
                // Done once every request sent has had a return; counts include requests that were
                // never sent, so this may only be reached after a failed send.
                if( _returnActionCount >= _actionCount)
                    setTransactionDone(true);
            }
            catch (Exception re)
            {
              System.out.println("Process: Error getting timer  " + re);
            }
        }
        notifyAll();
    }


   /**
    * This method is responsible for setting the DBI_PROCESS done flag;
    * after setting the flag, it notifies all things waiting
    *
    * @param tf   true if all transactions are done
    *
    */
   private synchronized void setTransactionDone(boolean tf)
   {

       _dbiProcessFlag = tf;
       notifyAll();
   }


   /**
    * This method waits for all the returns to transaction requests
    * before continuing.
    *
    *
    */

   private synchronized void waitForReturns()
   {
       // nothing to wait for if no request was made
       while( !_dbiProcessFlag && _actionCount > 0 )
       {
           try
           {
       	    wait();
           }
           catch( Exception e )
           {
               System.out.println( "Error waiting for DBI Extract to finish  " + e );
           }
       }
       notifyAll();
   }

}
