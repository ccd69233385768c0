package wcds.dbi;

import java.io.Serializable;

/** The list file of a DSS extract or post request, carried to the DBI by a wcds.lang.DssAction.
 */
public class ListFileModel implements Serializable
{
}
