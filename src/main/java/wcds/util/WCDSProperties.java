package wcds.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Extends Properties to include additional access methods
 */
public class WCDSProperties extends Properties
{
    /** The name of this property collection */
    String name = null;
    /** The names of the property files*/
    String[] filenameList = null;

//------------------------------------------------------------
//  CONSTRUCTORS
//------------------------------------------------------------

/**
 * Zero parameter constructor.
 */
public WCDSProperties()
{
}

/**
 * Construct an environment with a single properties file
 * @param name Name of the base properties file
 */
public WCDSProperties(String name)
{
    this.name = name;
}

/**
 * Construct an environment with multiple properties files
 * @param name Name of the WCDSProperties collection
 * @param filenameList String with file names
 */
public WCDSProperties(String name, String[] filenameList)
{
    this.name = name;
    this.filenameList = filenameList;
}

//------------------------------------------------------------
//  METHODS
//------------------------------------------------------------

/**
 * Insert properties in to the instance of this class from a String
 * @param keyWordsAndValues      delimited by semicolons (;)
 */
public WCDSProperties setPropertiesFromString(String keyWordsAndValues)
{
    // Insure there is not a trailing semicolon
    if (keyWordsAndValues.endsWith(";"))
        keyWordsAndValues = keyWordsAndValues.substring(0,
                                    keyWordsAndValues.length()-1);
    StringTokenizer st =
       new StringTokenizer(keyWordsAndValues, ";", true);
    String key = null;
    String delim = null;
    String value = null;
    int num = st.countTokens();
    // With returned delimiters, each full key=value; pair yields four tokens. The final pair has
    // no semicolon after it, so it is read after the loop.
    for (int i=0; i< num/2 ; i++)
    {
       // Switching the delimiter set to "=" splits the key from the value. Switching back to ";"
       // lets a value contain "=".
       key = st.nextToken("=");
       delim = st.nextToken(); // discard delimeter
       value = st.nextToken(";");
       delim = st.nextToken(); // discard delimeter
       put(key, value);
    }
    // An input with no pairs, or one ending mid-pair, runs out of tokens. That is swallowed and
    // whatever was put so far is kept.
    try
    {   // Get the last value.
        key = st.nextToken("=");
        delim = st.nextToken(); // discard delimeter
        value = st.nextToken();
        put(key, value);
    }
    catch(NoSuchElementException nsee)
    { } // throw this one away
    return this;
}

/**
 * Update properties found in WCDSProperties collection
 * @return an instance of this object with updated properties
 */
public WCDSProperties updateProperties()
{
    BufferedInputStream propStream = null;
    if (filenameList == null)
    {   // properties from a file named <name>.properties in the
        // current directory, or $CWMS_HOME/config/properties
        WCDSProperties prop = new WCDSProperties(name) ;
        prop.put("properties.name", name);
        String propFileName = null;

        // Properties from current directory
        File propFile = new File(name + ".properties");
        // A file in the working directory takes precedence, and the CWMS_HOME location is never
        // consulted when it exists.
        if (propFile.exists())
        {
            try
            {   // This reads the WCDSProperties
                propStream = new BufferedInputStream(new FileInputStream(propFile));
                prop.load(propStream);
                propStream.close();
                prop.put("propertiesSource", "./" + name + ".properties");
                return prop;
            }
            catch (IOException ex)
            {
                prop.put("propertiesSource", "Empty properties list");
                return prop;
            }
        }
        String CWMS_HOME = System.getProperty("CWMS_HOME");
        if (CWMS_HOME == null)
        {
            // Without CWMS_HOME, only Windows has a fixed fallback path. Any other system ends the
            // whole process.
            if (System.getProperty("os.name").startsWith("Windows"))
                propFileName =
                  "c:/wcds/config/properties/" + name + ".properties";
            else
            {
                System.out.println("\nCWMS_HOME must be passed as an environment variable\n");
                System.exit(-1);
            }
        }
        else
        {
            propFileName =
               CWMS_HOME + "/config/properties/" + name + ".properties";
        }
        try
        {   // This reads the WCDSProperties
            propStream = new BufferedInputStream(new FileInputStream(propFileName));
            prop.load(propStream);
            propStream.close();
            prop.put("propertiesSource", propFileName);
        }
        catch (IOException ex)
        {
            // A missing file is recorded in propertiesSource rather than thrown, so callers must
            // check that key.
            prop.put("propertiesSource", "Empty properties list");
        }
        return prop;
    }
    else
    {   // Properties are in the filenameList
        WCDSProperties prop = new WCDSProperties(name, filenameList) ;
        prop.put("properties.name", name);
        // Files load in array order, so a key defined in a later file overwrites the same key from
        // an earlier one.
        for (int i=0; i<filenameList.length; ++i)
        {

            try
            {   // This reads the WCDSProperties
                propStream=new BufferedInputStream(
                                   new FileInputStream(filenameList[i]));
                prop.load(propStream);
                propStream.close();
                prop.put("PropertiesSource." + filenameList[i],
                                 filenameList[i]);
            }
            catch (IOException ex)
            {
                prop.put("PropertiesSource." + filenameList[i],
                                 "Empty properties list");
            }
        }
        return prop;
    }
}
}
