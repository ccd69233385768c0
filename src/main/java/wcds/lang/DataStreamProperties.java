package wcds.lang;

import hec.properties.HECProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import rma.util.RMAIO;

/**
 * System properties overlaid with dataStream.properties, loaded once when the class loads.
 */
public class DataStreamProperties extends HECProperties
{
    protected static Properties _prop = null;
    protected static String _filename = RMAIO.getPropertyFilePath("dataStream.properties");
    protected static boolean _loaded = false;

    static
    {
        //We want to load the properties from file immediately on class load.
        load();
    }
    public DataStreamProperties()
    {
        super(_filename);
    }

    /** Loads the stream properties.
     */
    public static void load()
    {
        if (!_loaded)
        {
            // The file is loaded straight into the JVM-wide properties, so its entries override
            // system properties of the same name for every class in the process.
            _prop = System.getProperties();
            // An unreadable or missing file is ignored, and load is still marked done, so it is
            // not retried.
            loadFromFile(_prop, _filename);
            System.setProperties(_prop);
            // The flag is not synchronized; two threads that call load at the same time can both
            // load the file.
            _loaded = true;
        }
    }

    /** Loads the properties from file.
     *  @return true if properties were successfully loaded.
     */
    protected static boolean loadFromFile(Properties prop, String filename)
    {
        try
        {
            File file = new File(filename);
            if (!file.canRead())
            {
                // A missing file counts as failure, without any message or exception.
                return false;
            }
            System.out.println("Loading Properties from " + file.getAbsolutePath());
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

    /** Creates the needed properties.
     * @param properties a set of default properties for the given environment.
    */
    public Properties createProperties(Properties properties)
    {
        // The properties are handed back unchanged; no defaults are added here.
        return properties;
    }
}
