// Stand-in for the maker's ComparisonDataSource: a data source that also gives its raw data and
// data sets to compare its values with.
package hec.data.tx;

import java.io.Serializable;
import java.util.List;

public interface ComparisonDataSource {

  boolean hasRaw();

  Serializable retrieveRawData();

  DataSetTx retrieveRawTx();

  boolean hasComparisonList();

  int getNumberOfComparisons();

  /** The DataSetTxTemplates of the comparisons. */
  List getComparisonList();

  /** The DataSetTxs of the comparisons. */
  List retrieveComparisonList();
}
