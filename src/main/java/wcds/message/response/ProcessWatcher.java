package wcds.message.response;

import java.util.Date;
import java.util.Vector;

import wcds.message.MessageServer;

/**
 * A class that monitors all threads of type JobType that are launched by the Message Server to take some action
 * defined in its config file when the MessageServer receives a certain message type or other criterion is met.
 * <p>
 * The class must be initialized by setting its MessageServer via setMessageServer before it is started.
 * <p>
 * Jobs are added to the jobList Vector of this object via the addJob method of this class.
 * <p>
 * When the run() method is started, its first action is to print a starting message to its log file.
 * It then checks the JobType jobs in the jobList Vector every 10 seconds, removing jobs that have
 * finished or that were terminated for running too long.
 */
public class ProcessWatcher extends Thread {

    /**
     * Reference to the MessageServer that creates this ProcessWatcher
     */
    private MessageServer messageServer = null;
    /**
     * Vector to store all JobType objects that were spun off as Actions triggered as a result of meeting some criterion in
     * the MessageServer's configuration file
     */
    Vector jobList = new Vector();
    /**
     * The total number of jobs triggered.  Incremented each time the addJob method is called.
     */
    int totalJobsTriggered = 0;
    /**
     * The total number of processes initiated.
     */
    int totalJobsRun = 0;

    public void setMessageServer(MessageServer ms) {
        messageServer = ms;
    }

    /**
     * Locks this object for the counter and jobList for the Vector. During shutdown, or once run()
     * has nulled jobList, the job is not stored, but it is still counted and given a number.
     */
    synchronized int addJob(JobType job) {
        if (!messageServer.shuttingDown && jobList != null) {
            synchronized (jobList) {
                jobList.addElement(job);
                jobList.notify();
            }
        }
        // Job numbers start at 1.
        return ++totalJobsTriggered;
    }

    synchronized void countJobRun() {
        totalJobsRun++;
    }

    public int getNumberOfJobsWatched() {
        if (jobList != null) {
            int j;
            synchronized (jobList) {
                j = jobList.size();
                // The notify calls wake one thread waiting on jobList's monitor, if there is one.
                if (j <= 0) {
                    jobList.notify();
                    return 0;
                }
            }
            return j;
        } else {
            return 0;
        }
    }

    /**
     * Loop until the MessageServer shuts down, checking all the JobTypes in the jobList Vector
     * to verify that they are still alive and haven't been taking too long to finish.
     * <p>
     * It waits 10 seconds between each check.  On shutdown, all remaining jobs are terminated.
     */
    @Override
    public void run() {
        JobType job = null;
        messageServer.saveInfoLine("Starting ProcessWatcher");
        while (!messageServer.shuttingDown) {
            try {
                // Sleeps before checking, so the first check comes 10 seconds after start. An
                // interrupt only cuts the wait short.
                Thread.sleep(10000L);
            } catch (Exception e) {
            }
            long currTime = System.currentTimeMillis();
            int j = 0;
            synchronized (jobList) {
                if (messageServer.outputLevel > 8) {
                    messageServer.saveInfoLine("Number of active response threads:" + jobList.size());
                }
                // The index moves on only when a job is kept, because removing a job shifts the
                // next one into slot j.
                while (j < jobList.size()) {
                    job = (JobType) jobList.elementAt(j);
                    if (checkJob(job)) {
                        j++;
                    } else {
                        jobList.removeElementAt(j);
                    }
                }
                jobList.notify();
            }
        }

        messageServer.saveInfoLine("ProcessWatcher shutting down . . .");
        synchronized (jobList) {
            // Walks backwards so removals do not shift the jobs not yet visited.
            for (int j = jobList.size() - 1; j >= 0; j--) {
                job = (JobType) jobList.elementAt(j);
                if (messageServer.outputLevel > 5) {
                    messageServer.saveInfoLine("Terminating job because of server shutdown:" + job);
                }
                job.terminate();
                jobList.removeElementAt(j);
            }
            // After this, addJob stores nothing and getNumberOfJobsWatched returns 0.
            jobList = null;
        }
    }

    /**
     * Check whether the given JobType is still alive and, if it is running, whether it has run for too long.
     * <p>
     * A late running job is terminated.
     *
     * @return true if the job is alive and pending or still within its allowed time; false if it is dead or was terminated
     */
    private boolean checkJob(JobType job) {
        if (messageServer.outputLevel > 5) {
            messageServer.saveInfoLine("Checking job " + job);
        }
        if (job.isAlive()) {
            if (messageServer.outputLevel > 5) {
                messageServer.saveInfoLine(" . . . alive . . . ");
            }

            // Pending jobs are never checked for lateness.
            if (job.isPending()) {
                if (messageServer.outputLevel > 5) {
                    messageServer.saveInfoLine("  . . . and is pending.");
                }
            } else {
                // A late job is dropped from the list as soon as terminate() is called, even if
                // its thread is still alive.
                if (job.isJobLate()) {
                    messageServer.saveInfoLine("Job #" + job.triggeredJobNumber + " is late; terminating it now.");
                    job.terminate();
                    return false;
                } else {
                    if (messageServer.outputLevel > 5) {
                        messageServer.saveInfoLine("  . . . and is allowed " + job.secondsLeft() + " seconds to complete.");
                    }
                }
            }
            return true;
        } else {
            if (messageServer.outputLevel > 5) {
                messageServer.saveInfoLine(" . . . dead, ending at " + new Date(job.finishTime));
            }
            return false;
        }
    }

    /**
     * Return all the threads that are running for the specified Alarm ID.
     *
     * @return a reference to a JobType[] containing references to all of the JobTypes that were spawned
     * for this alarm, or null if there are none.
     */
    public JobType[] getJobsRunningForAlarm(String alarmID) {
        JobType job = null;
        Vector v = new Vector();
        synchronized (jobList) {
            for (int j = 0; j < jobList.size(); j++) {
                job = (JobType) jobList.elementAt(j);
                if (alarmID.equals(job.alarmID)) {
                    v.addElement(job);
                }
            }
            jobList.notify();
        }
        // Returns null rather than an empty array.
        if (v.size() == 0) {
            return null;
        } else {
            JobType[] jta = new JobType[v.size()];
            v.copyInto(jta);
            return jta;
        }
    }

    /**
     * If possible, stop the threads associated with a given AlarmID and return the number of jobs that were stopped.
     *
     * @return number of Threads stopped
     */
    public int stopJobsForAlarm(String alarmID) {
        if (messageServer.outputLevel > 3) {
            // The size is read outside the lock and is used only for this log line.
            messageServer.saveInfoLine("Trying to stop jobs for Alarm " + alarmID + " total job count: " + jobList.size());
        }
        JobType job = null;
        int jobsStopped = 0;
        synchronized (jobList) {
            for (int j = 0; j < jobList.size(); j++) {
                job = (JobType) jobList.elementAt(j);
                // An exception from one job is logged, and the loop goes on with the rest.
                try {
                    if (alarmID.equals(job.alarmID)) {
                        job.terminate();
                        jobsStopped++;
                    }
                } catch (Exception e) {
                    if (messageServer.outputLevel > 1) {
                        messageServer.saveInfoLine("Got exception trying to kill job " + job + ": " + e);
                    }
                }
            }
            jobList.notify();
        }
        return jobsStopped;
    }

    /**
     * Stop all threads that are currently processing NotifyCaviClients actions.
     */
    public void killNotifyCaviClientsJobs() {
        JobType job = null;

        //  Check all jobs for all alarms
        synchronized (jobList) {
            for (int j = 0; j < jobList.size(); j++) {
                job = (JobType) jobList.elementAt(j);
                if (job instanceof NotifyCaviClientsJob) {
                    job.terminate();
                }
            }
            jobList.notify();
        }
    }

    /**
     * Return a String array representing the running and pending jobs across all Alarm IDs
     *
     * @return String[] with the job totals followed by one line per watched job
     */
    public String[] getJobs() {
        String[] returnList = null;
        synchronized (jobList) {
            // Two totals lines, plus one line per job or a single placeholder line. For example, 4
            // jobs give 6 lines and 0 jobs give 3.
            int nl = 3;
            if (jobList.size() > 1) {
                nl += jobList.size() - 1;
            }
            returnList = new String[nl];
            returnList[0] = "Total actions triggered: " + totalJobsTriggered;
            returnList[1] = "Total processes initiated: " + totalJobsRun;
            if (jobList.size() == 0) {
                returnList[2] = "     <no jobs running or pending>";
            } else {
                for (int j = 2; j < jobList.size() + 2; j++) {
                    returnList[j] = "     " + jobList.elementAt(j - 2);
                }
            }
            jobList.notify();
        }
        return returnList;
    }
}
