package wcds.cavi.client;

import hec.client.ClientApp;
import hec.client.ClientMode;
import hec.client.ClientWorkspace;
import hec.client.HecClientFrame;
import hec.lang.UserId;
import hec.properties.HECGlobalProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import wcds.data.DbiDataApp;
import wcds.dbi.RmiDbiWrapper;
import wcds.lang.WcdsProperties;

/**
 * The client application: its window on a workspace directory, its connection to the DBI named
 * by <code>dbi.server</code> (cwms.properties) with the DbiDataApp on it, its modes (the data
 * acquisition mode, current from the start, and the alternative configuration mode, chosen in
 * the Mode menu) and its server, <code>cavi.appServer.url</code> (cwms.properties).  The user's
 * global properties are kept in $CWMS_HOME/dated/cavi/&lt;user&gt;.properties; it starts in
 * dated/cavi under CWMS_HOME (the server's file manager takes paths under CWMS_HOME too).
 *   java wcds.cavi.client.CAVI &lt;workspace directory&gt;
 */
public class CAVI extends ClientApp
{
    RmiDbiWrapper _dbi = null;
    HECGlobalProperties _globalProperties = null;

    public CAVI(String workspacePath)
    {
        super();
        _user = UserId.getUserId();
        _workspace = new ClientWorkspace(workspacePath);
        // The user id is part of the file name, so each user under one CWMS_HOME keeps separate
        // global properties.
        _globalProperties = new HECGlobalProperties(System.getProperty("CWMS_HOME", ".")
            + "/dated/cavi/" + _user + ".properties");
        String dbiUrl = WcdsProperties.getProperty(RmiDbiWrapper.URL_PROPERTY);
        _dbi = new RmiDbiWrapper(dbiUrl);
        // An unreachable DBI is only printed; the data app is still built on it and the window
        // still opens.
        if (!_dbi.isConnected())
        {
            System.out.println("DBI not reachable at " + dbiUrl);
        }
        // setDbi names the data app "cavi-<workspace title>-<user>".
        DbiDataApp.buildApp("cavi", _dbi).setDbi(_dbi);
        _appServerUrl = WcdsProperties.getProperty("cavi.appServer.url");
        _appStartDir = "dated/cavi";
        _frame = new HecClientFrame("CAVI - " + _workspace.getTitleName());
        // Kept in a variable so the one instance is both listed in the Mode menu and made current.
        CaviDataAcqMode acqMode = new CaviDataAcqMode(_frame);
        JMenu modes = new JMenu("Mode");
        addMode(modes, "Data Acquisition", acqMode);
        addMode(modes, "Alternative Configuration", new CaviAltConfigMode(_frame));
        _frame.getJMenuBar().add(modes);
        _frame.setCurrentMode(acqMode);
    }

    void addMode(JMenu modes, String name, final ClientMode mode)
    {
        JMenuItem item = new JMenuItem(name);
        // The mode is final so the listener can hold it; each item always switches to the same
        // instance.
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                _frame.setCurrentMode(mode);
            }
        });
        modes.add(item);
    }

    public RmiDbiWrapper getDbi()
    {
        return _dbi;
    }

    public HECGlobalProperties getGlobalProperties()
    {
        return _globalProperties;
    }

    public static void main(String[] args)
    {
        // Without an argument the current directory is the workspace.
        new CAVI(args.length > 0 ? args[0] : ".");
        frame().setSize(600, 400);
        frame().setVisible(true);
    }
}
