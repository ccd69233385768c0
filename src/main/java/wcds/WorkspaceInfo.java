/*
 * Holds JVM-wide static settings naming directories, identifiers and a project, seeded with fixed
 * defaults; each setter replaces the value that every later getter call sees, with no check of the
 * new value.
 */
package wcds;

public class WorkspaceInfo {

    static String baseDirectory = "d:/wcds/base";
    static String forecastDirectory = "d:/wcds/forecast/1998.06.21-0800";
    static String wcdsID = "BaldEagle";
    static String wcdsRunID = "Run X2";
    static String hmsProjectName = "BaldEagle";
    /**
     * Read through getMFPHomeDir; unlike the other settings, this class declares no setter for it.
     */
    static String mfpHomeDirectory = "d:/wcds/base";

    public static String getBaseDirectory() {
	return baseDirectory;
    }

    public static String getForecastDirectory() {
	return forecastDirectory;
    }

    public static String getWcdsID() {
	return wcdsID;
    }

    public static String getWcdsRunID() {
	return wcdsRunID;
    }

    public static String getHmsProjectName() {
	return hmsProjectName;
    }

    public static void setBaseDirectory(String directory) {
	baseDirectory = directory;
    }

    public static void setForecastDirectory(String directory) {
	forecastDirectory = directory;
    }

    public static void setWcdsID(String name) {
	wcdsID = name;
    }

    public static void setWcdsRunID(String name) {
	wcdsRunID = name;
    }

    public static void setHmsProjectName(String name) {
	hmsProjectName = name;
    }

    public static String getMFPHomeDir() {
	return mfpHomeDirectory;
    }

}
