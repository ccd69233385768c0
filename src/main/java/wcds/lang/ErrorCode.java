/*
 * Maps WCDS error codes to fixed message text held in a static Properties table that is filled
 * once when the class loads.
 */
package wcds.lang;

import java.util.Properties;

/** Holder for defined error messages by error code.
 */
public class ErrorCode
{
    /**
     * Keys are code strings such as "WCDS-620" and values are the message text.
     */
    protected static Properties prop = new Properties();

    static
    {//static initializer that contains the table of error message for code.
        prop.put("WCDS-600", "Location is not in LocationCache and WCDS Database is not alive.");
        prop.put("WCDS-610", "Location is already in LocationCache and WCDS Database is not alive.");
        prop.put("WCDS-620", "WCDS Id does not contain a valid value.");
        prop.put("WCDS-621", "Office Id does not contain a valid value.");
        prop.put("WCDS-622", "Location Type does not contain a valid value.");
        prop.put("WCDS-623", "Elevation does not contain a valid value.");
        prop.put("WCDS-624", "Longitude does not contain a valid value.");
        prop.put("WCDS-625", "Latitude does not contain a valid value.");
        prop.put("WCDS-626", "Time Zone Id does not contain a valid value.");
        prop.put("WCDS-627", "County Name does not contain a valid value.");
        prop.put("WCDS-628", "State Initial does not contain a valid value.");
        prop.put("WCDS-640", "Location Action is not a defined value.");
    }

    /**
     * Returns null for any code not in the table, that is, anything outside the listed WCDS-6xx
     * entries.
     */
    public static String getMessage(String code)
    {
        return prop.getProperty(code);
    }
}
