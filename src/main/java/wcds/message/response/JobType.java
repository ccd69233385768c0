package wcds.message.response;

public abstract class JobType extends Thread implements Cloneable {
    protected ActionToDo actionToDo = null;

    //--------------------------------------------------------
    // This constructor sets the priority of the job *thread*
    //   one below that of the creating thread.
    //--------------------------------------------------------
    JobType(ActionToDo actionToDo) {
        // Job threads run one priority step below their creator, so polling jobs yield to the
        // server thread.
        setPriority(Thread.currentThread().getPriority()-1);
        this.actionToDo = actionToDo;
    }

    //-------------------------------------------
    // Methods that each JobType must implement.
    //-------------------------------------------
    protected abstract Object getClone();
    protected abstract void terminate();

    //-------------------------------------------
    // Members for any job type.
    //-------------------------------------------   
    protected int triggeredJobNumber = 0;
    protected String messageSource = null;
    protected String messageType   = null;
    protected String messageBody   = null;
    protected String wholeMessage  = null;
    protected String alarmID       = null;
    protected String name          = null;
    protected long startTime       = 0;
    protected long endTime         = Long.MAX_VALUE;
    protected long finishTime      = 0;
    protected boolean canceled     = false;
    protected boolean terminated   = false;  // async command to stop job.

    //-------------------------------------------
    // part of launching process for all jobs.
    // Returns false if the job wasn't launched,
    //  true if all things have a go.
    //-------------------------------------------
    protected boolean preLaunch(String jobDesc) {
        // addJob counts the job and gives its number in one step, so two jobs never share one.
        triggeredJobNumber =
            actionToDo.messageServer.getProcessWatcher().addJob(this);
        name = "Pending job #" + triggeredJobNumber + jobDesc;

        //---------------------------------
        // wait the period assigned for it
        //---------------------------------
        int secs = actionToDo.waitRunMinutes * 60;
        // Sleeps in one-second steps so a cancel during the delay is seen within about a second.
        while (!canceled && --secs >= 0) {
            try { sleep(1000); }
            catch (Exception e) {}
        }
        if (!canceled) {
            startTime = System.currentTimeMillis();
            // A max life of 0 or less leaves endTime at Long.MAX_VALUE, so the job is never late.
            if (actionToDo.maxRunMinutes > 0)
                endTime = startTime + 60000L * actionToDo.maxRunMinutes;
            actionToDo.messageServer.getProcessWatcher().countJobRun();
            name = "Running job #" + triggeredJobNumber + " " + jobDesc;
            return true;
        }
        return false;
    }

    //---------------------------------
    // Externally initiated cancel
    //---------------------------------
    public void cancelJob() {
        canceled = true;
    }

    //----------------------------------------------
    // Indicates whether this object is just
    // that, used as a model, never launched.
    // There, it has no name, and no start time.
    //----------------------------------------------
    public boolean isTemplate() {
        // Only preLaunch sets name, so a never-launched clone or template reports true.
        if (name == null)
            return true;
        return false;
    }

    //-------------------------------------------------
    // Indicates whether this object is "pending", or
    // still waiting for its trigger time to start.
    //-------------------------------------------------
    public boolean isPending() {
        if (name != null && startTime == 0)
            return true;
        return false;
    }

    //----------------------------------------------
    // Indicates whether this thread is running -
    // if it hasn't started, or has finished, it's
    // not.  Note that this will be true even if
    // the thread has exceeded its life and has been
    // killed.
    //----------------------------------------------
    public boolean isRunning() {
        if (startTime > 0 && finishTime == 0)
            return true;
        return false;
    }
    
    //------------------------------------------------
    // Indicates whether this job has started and is
    // past its end time.
    //------------------------------------------------
    public boolean isJobLate() {
        if (startTime > 0 && System.currentTimeMillis() > endTime)
            return true;
        else
            return false;
    }

    //--------------------------------------------------
    // Provide an estimate of how many seconds left.
    // If the job is complete or not seconds left,
    //  return -1L
    //--------------------------------------------------
    public long secondsLeft() {
        if (startTime > 0 && System.currentTimeMillis() < endTime)
            return (endTime - System.currentTimeMillis() + 500L)/1000L;
        return -1L;
    }

    //-----------------------------------------
    // Simple pass-along to message server
    //   output/log file routine.
    //-----------------------------------------
    protected void saveInfoLine(String str, boolean addToVector) {
        actionToDo.messageServer.saveInfoLine(str, addToVector);
    }
    protected void saveInfoLine(String str) {
        saveInfoLine(str, false);
    }
    
    protected int getOutputLevel() {
        return actionToDo.messageServer.outputLevel;
    }
    
    //---------------------------------------
    // Short status word for this job.
    //---------------------------------------
    String getStatus() {
        // The order matters: canceled and terminated win over any time-based state.
        if (canceled)
            return "canceled";
        else if (terminated)
            return "terminated";
        else if (isTemplate())
            return "template";
        else if (isPending())
            return "pending";
        else if (isRunning())
            return "running";
        else if (finishTime > 0)
            return "completed";
        return "status unknown";
    }
    
    protected void initiate(String alarmID, String messageSource, String messageType, String messageBody, String wholeMessage) {
        this.alarmID = alarmID;
        this.messageSource = messageSource;
        this.messageType = messageType;
        this.messageBody = messageBody;
        this.wholeMessage = wholeMessage;
        
        // Fields are set before start() so run() sees the triggering message.
        this.start();
    }
}
