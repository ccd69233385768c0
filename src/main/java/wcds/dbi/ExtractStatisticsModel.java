package wcds.dbi;

/** The statistics of an extract list (hec.data.statistic.ExtractStatistic and ListError).
 */
public class ExtractStatisticsModel extends ListStatisticsModel
{
    public ExtractStatisticsModel()
    {
        // The title heads the report, as in "Extract statistics: 3 entries, 1 errors".
        super("Extract");
    }
}
