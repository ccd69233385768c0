// Stand-in for the maker's AbstractDataSet: the base of the data sets a data application
// retrieves (hec.data.tx.DataSetTxTemplate asks, hec.data.tx.DataSetTx holds the values).
package hec.data;

import java.io.Serializable;

public abstract class AbstractDataSet implements Serializable {
}
