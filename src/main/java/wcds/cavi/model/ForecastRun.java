package wcds.cavi.model;

import hec.client.WorkspaceManager;

/**
 * An alternative of the cavi workspace's forecasts (a workspace manager), known by its name.
 */
public class ForecastRun extends WorkspaceManager
{
}
