package wcds.dbi;

import java.io.Serializable;

/** What the DBI reports, list entry by list entry, on a DSS extract or post request.
 */
public class ListStatisticsModel implements Serializable
{
}
