/*
 * Shows a window with one status row for each data stream component (sender, writer, reader,
 * ProcessShefit, Dbi and VTServer) and fills the rows from alarm status replies that arrive
 * through the message server. The constructor builds the menus and panels and replaces default
 * component names with the client IDs the server lists. It then calls updateStatus, which sends
 * one ReportAlarmStatus request per enabled panel and polls the statusProp table for up to ten
 * seconds. Accepted replies are stored by index and painted as coloured panels. The details and
 * alarm controls open lazily built windows or call runAlarmStatus, and Refresh reruns the poll on
 * a new thread.
 */
package wcds.message.dataStream;

import hec.message.MessageClient;
import hec.util.Util;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import wcds.message.response.UpdateCaviClients;
import wcds.message.statusClient.ComponentStatusFrame;
import wcds.message.statusClient.ComponentStatusPanel;
import wcds.message.statusClient.DbiStatus;

public class DataStreamStatus extends ComponentStatusFrame
{
    private String dataStreamName = null;
    private static final int senderIndex = 0;
    private static final int WRITER_INDEX = 1;
    private static final int readerIndex = 2;
    private static final int processShefitIndex = 3;
    private static final int DBI_INDEX = 4;
    private static final int vtServer_INDEX = 5;
    /**
     * Indexes 0 to 5 pick the same component in componentIDNames, doUpdate, componentStatus and
     * componentPanels, so all four arrays must keep this order and length NUM_COMPONENTS.
     */
    private static final int NUM_COMPONENTS = 6;

    private ComponentStatusPanel senderPanel = new ComponentStatusPanel("Sender");
    private ComponentStatusPanel writerPanel = new ComponentStatusPanel("Writer");
    private ComponentStatusPanel readerPanel  = new ComponentStatusPanel("Reader");
    private ComponentStatusPanel processShefitPanel = new ComponentStatusPanel("ProcessShefit");
    private ComponentStatusPanel dbiPanel = new ComponentStatusPanel("Dbi");
    private ComponentStatusPanel vtServerPanel = new ComponentStatusPanel("VTServer");

    private DbiStatus dbiDisplay = null;
    private DCWriterStatus writerDisplay = null;
    /**
     * Set when an accepted reply is stored in componentStatus and cleared once that panel is
     * repainted, so each reply is painted only once.
     */
    private boolean[] doUpdate = { false, false, false, false, false, false };
    /**
     * Default names; setMessageID overwrites an entry with the first matching server client ID,
     * and the overwritten name is what requests and reply lookups then use.
     */
    private String[] componentIDNames= { "StreamSender", "DCWriter", "DCReader", "ProcessShefit", "Dbi", "VTServer" };

    /**
     * Holds the latest accepted reply properties for each index; an entry stays null until a fresh
     * reply for that component is accepted.
     */
    private Properties[] componentStatus = new Properties[NUM_COMPONENTS];

    private ComponentStatusPanel[] componentPanels =
    {
      senderPanel, writerPanel, readerPanel, processShefitPanel, dbiPanel, vtServerPanel
    };

    public DataStreamStatus(String dataStreamName, String msurl)
    {
        this(dataStreamName, msurl, false);
    }

    public DataStreamStatus(String dataStreamName)
    {
        this(dataStreamName, MessageClient.lookUpMessageServerUrl(), false);
    }

    public DataStreamStatus(String dataStreamName, boolean runFromMain)
    {
        this(dataStreamName, MessageClient.lookUpMessageServerUrl(), runFromMain);
    }


    public DataStreamStatus(String dataStreamName, String messageServerURL, boolean runFromMain)
    {
        // With stream SHEF this gives compStatusName SHEFStatus, the title passed to the info
        // dialogs, and the window title SHEF Data Stream Status.
        compStatusName=dataStreamName + "Status";
        setTitle(dataStreamName + " Data Stream Status");
        set(messageServerURL, runFromMain);
        //-------------------------------------------------------
        // add a Tools menu to the menu bar
        //-------------------------------------------------------
        JMenu toolsMenu = new JMenu();
        toolsMenu.setBackground(backgroundColor);
        toolsMenu.setText("Tools");
        toolsMenu.setActionCommand("Tools");
        toolsMenu.setMnemonic((int)'T');
        menuBar.add(toolsMenu);

        JMenuItem traceItem = new JMenuItem();
        traceItem.setBackground(backgroundColor);
        traceItem.setText("Trace data through pipeline . . .");
        traceItem.setActionCommand("Trace");
        traceItem.setMnemonic((int)'T');
        traceItem.setEnabled(false);
        toolsMenu.add(traceItem);

        // Six rows in one column with 10 pixel gaps; adding the panels in index order stacks them
        // top to bottom in the same order as the arrays.
        componentPanel.setLayout(new GridLayout(NUM_COMPONENTS,1,10,10));
        componentPanel.add(senderPanel);
        componentPanel.add(writerPanel);
        componentPanel.add(readerPanel);
        componentPanel.add(processShefitPanel);
        componentPanel.add(dbiPanel);
        componentPanel.add(vtServerPanel);

        // add listeners for all interactive objects
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        writerPanel.detailsButton.addActionListener(lSymAction);
        writerPanel.alarmCount.addActionListener(lSymAction);
        processShefitPanel.detailsButton.addActionListener(lSymAction);
        processShefitPanel.alarmCount.addActionListener(lSymAction);
        dbiPanel.detailsButton.addActionListener(lSymAction);
        dbiPanel.alarmCount.addActionListener(lSymAction);
        vtServerPanel.detailsButton.addActionListener(lSymAction);
        vtServerPanel.alarmCount.addActionListener(lSymAction);
        closeItem.addActionListener(lSymAction);
        refreshItem.addActionListener(lSymAction);
        traceItem.addActionListener(lSymAction);
        closeButton.addActionListener(lSymAction);

        // The stream name is upper-cased, so stream shef looks for PROCESSSHEFITSHEF@* and
        // SHEFDCWRITER@*. These calls must come before updateStatus because they rename the
        // components that requests are sent for and replies are matched against; sender and reader
        // keep their default names.
        setMessageID("PROCESSSHEFIT" + dataStreamName.toUpperCase() + "@*", processShefitIndex);
        setMessageID(dataStreamName.toUpperCase() + "DCWRITER@*", WRITER_INDEX);
        setMessageID("DBIHANDLER@*", DBI_INDEX);
        setMessageID("VALIDATETRANSFORM@*", vtServer_INDEX);

        // presently these two aren't implemented
        processShefitPanel.detailsButton.setEnabled(false);
        // These disables come after setMessageID, which re-enables a details button whenever its
        // mask matches.
        vtServerPanel.detailsButton.setEnabled(false);
        // Called directly, so the constructor blocks until every reply is accepted or about ten
        // seconds have passed.
        updateStatus();
    }

    private static class SymWindow extends WindowAdapter
    {

        private final DataStreamStatus owner;

        private SymWindow( DataStreamStatus o )
        {
            owner = o;
        }

        /**
         * Only a close on this frame itself exits; events from other sources are ignored.
         */
        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();
            if (object == owner)
                owner.exitApplication();
        }  
    }

    private class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            // Dispatch is by source identity; each alarm count control passes the component's
            // current, possibly server-matched, name to runAlarmStatus.
            if (object == closeButton || object == closeItem)
            {
                exitApplication();
            }
            else if (object == writerPanel.detailsButton) launchWriterDisplay();
            else if (object == writerPanel.alarmCount) runAlarmStatus(componentIDNames[WRITER_INDEX]);
            else if (object == processShefitPanel.detailsButton) launchProcessShefitDisplay();
            else if (object == processShefitPanel.alarmCount) runAlarmStatus(componentIDNames[processShefitIndex]);
            else if (object == dbiPanel.detailsButton) launchDbiDisplay();
            else if (object == dbiPanel.alarmCount) runAlarmStatus(componentIDNames[DBI_INDEX]);
            else if (object == vtServerPanel.alarmCount) runAlarmStatus(componentIDNames[vtServer_INDEX]);
            else if (object == vtServerPanel.detailsButton) launchVTServerDisplay();
            else if (object == refreshItem) new Thread() {      // The wait for the replies stays off the event thread
                public void run() { updateStatus(); } }.start();
        }
    }

    private void launchProcessShefitDisplay()
    {
        infoDialog.displayInfo(compStatusName, "Feature not implemented.");
        // After the notice the button is disabled, so the notice can appear only once per enable.
        processShefitPanel.detailsButton.setEnabled(false);
    }

    private void launchVTServerDisplay()
    {
        infoDialog.displayInfo(compStatusName, "Feature not implemented.");
        vtServerPanel.detailsButton.setEnabled(false);
    }

    private void launchSenderDisplay()
    {
        infoDialog.displayInfo(compStatusName, "Feature not implemented.");
    }

    private void launchWriterDisplay()
    {
        // The first click only builds the writer window from the server URL and the matched writer
        // ID; later clicks reuse that instance and make it visible again.
        if (writerDisplay == null) writerDisplay = new DCWriterStatus(messageServerURL, componentIDNames[WRITER_INDEX], 24, false);
        else { displayUserText("setting writer visible"); writerDisplay.setVisible(true); }
    }
    private void launchReaderDisplay()
    {
        infoDialog.displayInfo(compStatusName, "Feature not implemented.");
    }
    private void launchDbiDisplay()
    {
        // Same lazy pattern as the writer window, keyed by the matched Dbi ID.
        if (dbiDisplay == null) dbiDisplay = new DbiStatus(messageServerURL, componentIDNames[DBI_INDEX], 24, false);
        else { displayUserText("setting dbi status visible"); dbiDisplay.setVisible(true); }
    }

    /**
     * Blocks the calling thread while it waits for replies, and relies on setMessageID having run
     * so that names match the reply keys.
     */
    protected void updateStatus()
    {
        int componentsToUpdate = 0;
        // Only replies stamped after the requests are sent count, each component's once.
        long checkTime = System.currentTimeMillis();
        // Marks the components already accepted in this call, since statusProp is rescanned in
        // full every second and still holds earlier entries.
        boolean[] counted = new boolean[componentIDNames.length];
        // Only enabled panels get a request and count as outstanding; with none enabled the wait
        // loop below is skipped.
        for (int i=0; i<componentIDNames.length; i++)
            if (componentPanels[i].isEnabled())
            {
                // The reply goes to myURL and is looked up in statusProp under the component name
                // sent here.
                messageClient.sendMessage("ReportAlarmStatus",
                    "ListenerURL=" + myURL + ";" +
                    "ComponentName=" + componentIDNames[i] + ";");
                componentsToUpdate++;
            }

        // The deadline is set after all requests have gone out: at most ten seconds, checked about
        // once a second.
        long quitTime = System.currentTimeMillis() + 10000;
        Enumeration e;
        String componentID;
        Properties prop = null;
        while (componentsToUpdate > 0 && quitTime > System.currentTimeMillis())
        {
            synchronized (statusProp)
            {
                try
                {
                    // wait releases the statusProp lock for up to one second, and the table is
                    // scanned whether or not a notify woke it. Any exception in the wait or the
                    // scan is swallowed by the catch below, leaving the rest of this scan for the
                    // next pass.
                    statusProp.wait(1000);
                    componentID = null;
                    e = statusProp.propertyNames();
                    while (e.hasMoreElements())
                    {
                        componentID = (String)e.nextElement();
                        // Linear search for the key: DCReader stops at i = 2, while a key not in
                        // componentIDNames leaves i at 6 and is skipped.
                        int i = -1; do { i++; } while (i<doUpdate.length && !componentID.equals(componentIDNames[i]));
                        if (i<doUpdate.length)
                        {
                            // A reply counts only if its timestamp is later than checkTime; with
                            // checkTime 1000, an entry stamped 1500 is accepted and one stamped
                            // 900 from an earlier round is ignored.
                            prop = (Properties)statusProp.get(componentID);
                            // Each new entry decrements the outstanding count.
                            if ( !counted[i] && ((Long)prop.get(TIMESTAMP_KEY)).longValue() > checkTime)
                            {
                                 counted[i] = true;
                                 doUpdate[i] = true;
                                 componentsToUpdate--;
                                 componentStatus[i] = prop;
                            }
                        }
                    }
                }
                catch (Exception ex) {}
            }

            // Update all systems so far
            for (int i=0; i< doUpdate.length; i++)
              if (doUpdate[i])
              {
                String str = null;
                // Light gray is kept only for components the server does not recognise.
                Color bc = Color.lightGray;

                // A reply that lacks componentRecognized is treated as unrecognised.
                if (componentStatus[i].getProperty("componentRecognized", "false").equals("false"))
                {
                    str = componentIDNames[i] + " (not on this server)";
                    componentPanels[i].setComponentName(str);
                    componentPanels[i].setComponentBackgroundColor(bc);
                    // No count or heartbeat is known for it, so the earlier ones are cleared.
                    componentPanels[i].alarmCount.setText("");
                    componentPanels[i].setLastHeartbeatTime("");
                }
                else
                {
                    // Absent fields become -1, which is not positive in the tests below, so a
                    // reply with no counts shows green.
                    int alarmsRunning = Util.parseInt(componentStatus[i].getProperty("alarmsRunning", "-1"), -1);
                    int alarmsDisabled = Util.parseInt(componentStatus[i].getProperty("alarmsDisabled", "-1"), -1);
                    int heartBeatLateMins = Util.parseInt(componentStatus[i].getProperty("heartBeatLateMins", "-1"), -1);
                    // A late heartbeat outranks alarms: late 5 gives red even with 0 alarms, late
                    // 0 with 2 running gives amber, and all zero gives green.
                    if (heartBeatLateMins > 0)
                        bc = UpdateCaviClients.ragRed;
                    else if (alarmsDisabled > 0 || alarmsRunning > 0)
                        bc = UpdateCaviClients.ragAmber;
                    else
                        bc = UpdateCaviClients.ragGreen;
                    str = "<html><b>" + componentIDNames[i] + "</b><p>" +
                        "Last heartbeat at " +
                        componentStatus[i].getProperty("timeOfLastStatus", "unknown") +
                        ", " + alarmsRunning + " alarms running" +
                        "</html>";

                    // A recognised component's panel shows its name, colour, count and heartbeat;
                    // the built string is not displayed.
                    componentPanels[i].setComponentName(componentIDNames[i]);
                    componentPanels[i].setComponentBackgroundColor(bc);
                    componentPanels[i].setAlarmCount(alarmsRunning);
                    componentPanels[i].setLastHeartbeatTime(
                        componentStatus[i].getProperty("timeOfLastStatus", "unknown"));
                }
                // Cleared so later passes skip this panel; counted keeps the same component from
                // being accepted twice in one call.
                doUpdate[i] = false;
              }
        }

        // Non-zero here means the deadline passed first; four requests with three replies report 1
        // component.
        if (componentsToUpdate != 0)
        {
            String s = "Unable to get update data for " + componentsToUpdate + " components.";
            displayUserText(s);
            infoDialog.displayInfo(compStatusName, s);
        }
    }

    /**
     * Adopts the first entry of messageServerAParts that matches the mask as the component's name
     * and enables its details and alarm controls. With no match the default name stays and only
     * console messages are printed.
     */
    private void setMessageID(String idMask, int componentIndex)
    {
        // Built in advance but printed only when no entry matches.
        String es = "Unable to check status of " + componentIDNames[componentIndex] + " component (idMask=" + idMask + ")";
        for (int i=0; i<messageServerAParts.length; i++)
            if (Util.matchesMask(messageServerAParts[i], idMask, false))
            {
                // Later requests, reply matching and the detail windows use this server-side ID.
                componentIDNames[componentIndex] = messageServerAParts[i];
                componentPanels[componentIndex].setComponentName(componentIDNames[componentIndex]);
                componentPanels[componentIndex].detailsButton.setEnabled(true);
                componentPanels[componentIndex].alarmCount.setEnabled(true);
                return;
            }
        System.out.println("Message Server has no client IDs of the form ==>" + idMask + "<==");
        System.out.println(es);
    }

   /**
    * Prints help and exits with status 1, so it never returns to main.
    */
   private static void usage()
   {
      System.out.println("");
      System.out.println("Usage:");
      System.out.println("   java DataStreamStatus dataStream messageServer.Url");
      System.out.println("where");
      System.out.println("   dataStream  ==> string identifying message source");
      System.out.println("");
      System.out.println("Example:");
      System.out.println("    java DataStreamStatus SHEF");
      System.out.println("");

      System.exit(1);
   }

   public static void main(String[] args)
   {
      // Display a usage message if help was requested
      for (int i=0; i<args.length; i++)
          if (args[i].startsWith("-?") || args[i].startsWith("/?") ||
              args[i].startsWith("-h") || args[i].startsWith("/h") ||
              args[i].startsWith("-H") || args[i].startsWith("/H"))
              usage();

      // Reached only when no help flag was given; usage exits, so no frame is built when there are
      // no arguments.
      if (args.length == 0)
      {
          System.out.println("No data stream specified - must be first argument on command line.");
          usage();
      }

      // One argument looks up the message server URL and two use the second as the URL; any
      // failure in construction prints its trace and exits with status 1.
      if (args.length == 1)
      {
          try { new DataStreamStatus(args[0], true); }
          catch (Throwable t) { t.printStackTrace(); System.exit(1); }
      }

      else if (args.length == 2)
      {
          try { new DataStreamStatus(args[0], args[1], true); }
          catch (Throwable t) { t.printStackTrace(); System.exit(1); }
      }
   }
}
