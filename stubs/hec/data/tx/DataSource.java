// Stand-in for the maker's DataSource: a named source of data in a DataSourceList, which gives it
// the list's time window and transaction name.
package hec.data.tx;

public interface DataSource {

  String getName();

  /** What the source is made of, as text. */
  String tabulate();

  /** Times in milliseconds. */
  void setTimeWindow(long startTime, long endTime);

  void setTransactionName(String transactionName);
}
