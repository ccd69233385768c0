package wcds.dbi;

/** The statistics of a post list (PostStatistic and ListError).
 */
public class PostStatisticsModel extends ListStatisticsModel
{
    public PostStatisticsModel()
    {
        // The title heads the report, as in "Post statistics: 3 entries, 1 errors".
        super("Post");
    }
}
