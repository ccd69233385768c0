package wcds.dbi;

/** The list of the series a DSS extract request asks the DBI for.
 */
public class ExtractModel extends ListFileModel
{
}
