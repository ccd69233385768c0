// Stand-in for the maker's DataSetTxDataSource: a data source whose values are a time series
// (DataSetTx) retrieved from and stored to a data application; it tells its observers what it
// hears from the objects it observes.
package hec.data.tx;

import hec.data.AbstractDataApp;
import hec.data.AbstractDataSet;
import hec.lang.Const;

import java.util.Observable;
import java.util.Observer;

public class DataSetTxDataSource extends Observable implements DataSource, Observer {

  protected DataSetTxTemplate _valueTemplate;
  protected AbstractDataApp _dataApp;
  protected long _startTime = Long.MIN_VALUE;
  protected long _endTime = Long.MIN_VALUE;
  protected String _transactionName = null;
  /** Whether the template still needs the window (init). */
  protected boolean _needToInit = true;
  /** Whether a store runs on the caller's thread. */
  protected boolean _blocking = true;

  public DataSetTxDataSource(DataSetTxTemplate valueTemplate, AbstractDataApp dataApp) {
    _valueTemplate = valueTemplate;
    _dataApp = dataApp;
  }

  public String getName() {
    return _valueTemplate.getDescriptionTx().toString();
  }

  public String tabulate() {
    return getName();
  }

  public void setTimeWindow(long startTime, long endTime) {
    _startTime = startTime;
    _endTime = endTime;
    _needToInit = true;
  }

  public void setTransactionName(String transactionName) {
    _transactionName = transactionName;
  }

  public DataSetTxTemplate getValueTemplate() {
    return _valueTemplate;
  }

  /** Gives the value template the window; false when the window is undefined. */
  protected boolean init() {
    if (_startTime == Long.MIN_VALUE || _endTime == Long.MIN_VALUE) {
      return false;
    }
    _valueTemplate.setStartTime(_startTime);
    _valueTemplate.setEndTime(_endTime);
    _needToInit = false;
    return true;
  }

  /** The values in the window; null when there are none to give. */
  public DataSetTx retrieveValueTx() {
    if (_needToInit && !init()) {
      return null;
    }
    AbstractDataSet data = _dataApp.retrieve(null, _valueTemplate);
    return data instanceof DataSetTx ? (DataSetTx)data : null;
  }

  /** Stores the revised values, each replacing the stored one at its time. */
  public boolean storeRevisedDataSetTx(DataSetTx data) {
    return _dataApp.storeTimeSeriesData(null, data, Const.REPLACE_ALL, false);
  }

  public void update(Observable o, Object arg) {
    setChanged();
    notifyObservers(arg);
  }
}
