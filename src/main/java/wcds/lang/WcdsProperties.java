/*
 * Loads cwms.properties into the JVM system properties once, when the class initializes, and
 * derives the debug level and the unit/time-zone conversion flag from them. Lookups go through
 * System.getProperty, so values from the file, the command line and other code share one table.
 * saveToFile rewrites the file from entries supplied by addPropertiesTo merged with the file's
 * current contents.
 */
package wcds.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import rma.util.RMAIO;

public class WcdsProperties
{
    public static int WCDS_DEBUG = 0;
    /**
     * Stays false only until load runs; after that it defaults to true when the property is
     * absent.
     */
    public static boolean CONVERT_UNIT_AND_TZ = false;

    protected static Properties _prop = null;
    protected static String _wcdsFilename = rma.util.RMAIO.getPropertyFilePath("cwms.properties");
    protected static boolean _loaded = false;

    static {
        // This block comes after the field initializers, so the values load assigns are not reset
        // by them.
        load();
    }

    public static void load()
    {
        if (!_loaded)
        {
            // Because the file is loaded into the live system properties, file entries override
            // JVM properties with the same key.
            _prop = System.getProperties();
            System.out.println("WcdsProperties path: " + _wcdsFilename);
            loadFromFile(_prop, _wcdsFilename);
            System.setProperties(_prop);
            _loaded = true;

            WCDS_DEBUG = rma.util.RMAIO.parseInt(System.getProperty("wcds.debug", "0"));
            CONVERT_UNIT_AND_TZ = Boolean.valueOf(System.getProperty("wcds.convert.unit.and.timezone","true")).booleanValue();
        }
    }

    /** Adds properties to <code>prop</code> before it is saved to the properties file.
     *  Subclasses may add values here or leave <code>prop</code> alone.
    */
    protected static void addPropertiesTo(Properties prop)
    {
       //default: does nothing
    }

    protected static boolean loadFromFile(Properties prop, String filename)
    {
        try
        {
            File file = new File(filename);
            // A missing or unreadable file is not treated as an error; the method returns false
            // without printing anything.
            if (!file.canRead())
            {
                return false;
            }
            System.out.println("Loading WcdsProperties from " + file.getAbsolutePath());
            FileInputStream fis = new FileInputStream(file);
            try { prop.load(fis); } finally { fis.close(); }
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Error accessing :" + filename + "  Properties File  " + e);
            e.printStackTrace();
            return false;
        }
    }

    protected static void saveToFile()
    {
        try
        {
            File file = new File(_wcdsFilename);

            Properties prop = new Properties();
            // Entries added here are replaced by same-named entries read from the file in the next
            // step.
            addPropertiesTo(prop);

            //Add the properties from the existing file; this must happen before the file is opened for writing.
            loadFromFile(prop, _wcdsFilename);

            FileOutputStream fos = new FileOutputStream(file);
            try { prop.save(fos, _wcdsFilename); } finally { fos.close(); }

        }
        catch (Exception e)
        {
            // Errors are only printed, so callers get no sign that the save failed.
            System.out.println("Error accessing :" + _wcdsFilename + "  Properties File  " + e);
        }
    }
    
    //** Gets the value of the currently "cached" property
    public static String getProperty(String key)
    {
        // Loads lazily if needed, then reads from the system properties, so changes made elsewhere
        // through System.setProperty are visible here.
        if (!_loaded) load();
        return System.getProperty(key);
    }

    public static String getProperty(String key, String defaultVal)
    {
        if (!_loaded) load();
        return System.getProperty(key, defaultVal);
    }

    public static boolean isLoaded()
    {
        return _loaded;
    }
}
