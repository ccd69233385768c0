package wcds.cavi;

import hec.client.ClientWorkspace;

import wcds.cavi.model.TimeWindow;

/**
 * The cavi child workspace of a CAVI workspace: its sub-folder cavi, whose workspace.properties
 * gives the forecasts' time window (timeWindow.lookback, in days), and which keeps the forecasts
 * and their alternatives (the Forecast and ForecastRun managers).
 */
public class CaviRmiWorkspace extends ClientWorkspace
{
    public CaviRmiWorkspace(String path)
    {
        super(path);
    }

    public TimeWindow getTimeWindow() throws Exception
    {
        String lookback = getProperty("timeWindow.lookback");
        // Without a lookback there is no window to give, so a missing property is an error rather
        // than a default.
        if (lookback == null)
        {
            throw new Exception("No timeWindow.lookback in " + getWorkspacePath() + "/workspace.properties");
        }
        return new TimeWindow(lookback);
    }
}
