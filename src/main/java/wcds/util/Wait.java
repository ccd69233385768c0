package wcds.util;

/**
 * Utility class for providing a simple wait functionality
 */
public class Wait
{
    public Wait()
    {
    }

    /**
     * Simply make the current thread wait for a period of time
     * @param millis number of milliseconds to wait
     */
    public static void waitMillis(int millis)
    {
        // The interrupt is swallowed and the interrupted status is cleared, so the wait may end
        // early without notice.
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ie)
        {
            // Do nothing
        }
    }
}
