/*
 * Starts the web-edit client. main creates a WebEdit, tries the Windows look and feel, then calls
 * createDBI before building the WebEditFrame. createDBI builds an RmiDbiWrapper for the inherited
 * DBI URL and registers a DbiDataApp around it, replacing any existing one.
 */
package wcds.webedit.client;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import hec.client.ClientApp;
import hec.data.AbstractDataApp;
import hec.lang.ClientAppCheck;
import hec.lang.UserId;
import hec.webedit.client.WebEditFrame;

import java.io.File;

import javax.swing.UIManager;

import wcds.data.DbiDataApp;
import wcds.dbi.RmiDbiWrapper;

/**
 * Entry point for the webedit java client.
 */
public class WebEdit extends hec.webedit.client.WebEdit
{
    /** Instantiate a new WebEdit object.*/
    public WebEdit()
    {
       super();
    }

    //------------------------------------------------
    //  createDBI - user's code to build DBI wrapper
    //------------------------------------------------
    /**
     * Build a RmiDbiWrapper and the DbiDataApp that uses it.
     */
    public static void createDBI( )
    {
        // The URL is loaded only when the inherited field is still unset.
        if (dbiUrl == null)
            loadDbiUrl();
        if (dbiUrl == null)
        {
            System.out.println("DBI Url is undefined.");
            String userHome = System.getProperty("user.home");
            System.out.println("Please define it in the file '"
                                + userHome + File.separator + "webedit.properties' as 'dbi.server=<dbi url>'.");
        }
        UserId.buildUserId( true );
        RmiDbiWrapper wrapper = new RmiDbiWrapper( dbiUrl );
        // The user name comes from the running client application when one exists, otherwise from
        // the JVM's user.name property.
        String userName = (ClientAppCheck.haveClientApp() ) ? ClientApp.app().getUser()
                                                            : System.getProperty("user.name");
        wrapper.setShowSecurityLogin( true );

        // Any existing data app is cleared first so that buildApp registers a new one for this
        // wrapper.
        if ( DbiDataApp.app() != null )
        {
            AbstractDataApp.clearApp();
        }

        // The app name joins the user name and a client label; for example, user "u1" gives
        // "u1-WebEdit".
        DbiDataApp.buildApp( wrapper.getOfficeId(),
            userName + "-" + "WebEdit",
            wrapper);
   }

    //------------------------------------------------
    //  main Mainline method
    //------------------------------------------------
    public static void main( String[] args )
    {
        // Create a WebEdit instance before building the frame.
        new WebEdit();
        // Use the Windows look and feel
        try{
            // Any failure here is swallowed, so the default look and feel stays in place.
            UIManager.setLookAndFeel(new WindowsLookAndFeel());
            // Disabled text fields take the table header's background colour.
            UIManager.put("TextField.disabledBackground", UIManager.get("TableHeader.background"));
        } catch (Exception  e){}
      createDBI();
      WebEditFrame frame = new WebEditFrame();
      // The frame opens at screen position (250, 250) with a size of 500 by 400.
      frame.setLocation( 250, 250 );
      frame.setSize( 500, 400 );
      frame.setVisible( true );
    }
}
