package wcds.cavi.client;

import hec.client.ClientApp;
import hec.client.ClientWorkspace;
import hec.client.HecClientFrame;
import hec.lang.UserId;
import hec.properties.HECGlobalProperties;

import wcds.data.DbiDataApp;
import wcds.dbi.RmiDbiWrapper;
import wcds.lang.WcdsProperties;

/**
 * The client application: its window on a workspace directory, its connection to the DBI named
 * by <code>dbi.server</code> (cwms.properties) with the DbiDataApp on it, and the data
 * acquisition mode, current from the start.  The user's global properties are kept in
 * $CWMS_HOME/dated/cavi/&lt;user&gt;.properties.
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
        _globalProperties = new HECGlobalProperties(System.getProperty("CWMS_HOME", ".")
            + "/dated/cavi/" + _user + ".properties");
        String dbiUrl = WcdsProperties.getProperty(RmiDbiWrapper.URL_PROPERTY);
        _dbi = new RmiDbiWrapper(dbiUrl);
        if (!_dbi.isConnected())
        {
            System.out.println("DBI not reachable at " + dbiUrl);
        }
        // setDbi names the data app "cavi-<workspace title>-<user>".
        DbiDataApp.buildApp("cavi", _dbi).setDbi(_dbi);
        _frame = new HecClientFrame("CAVI - " + _workspace.getTitleName());
        _frame.setCurrentMode(new CaviDataAcqMode(_frame));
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
        new CAVI(args.length > 0 ? args[0] : ".");
        frame().setSize(600, 400);
        frame().setVisible(true);
    }
}
