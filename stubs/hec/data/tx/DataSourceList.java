// Stand-in for the maker's DataSourceList: the data sources a verify dialog works on, with their
// time window (milliseconds; Long.MIN_VALUE while undefined), time zone and transaction name.
package hec.data.tx;

import hec.heclib.util.HecTime;

import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.JFrame;

public class DataSourceList {

  protected long _startTime;
  protected long _endTime;
  protected TimeZone _tz;
  protected String _transactionName;
  /** Whether the sources have been given the window and transaction name. */
  protected boolean _dataSourcesSet = false;
  private ArrayList _sources = new ArrayList();

  public DataSourceList(HecTime startTime, HecTime endTime, TimeZone tz, String transactionName) {
    _startTime = startTime.getTimeInMillis();
    _endTime = endTime.getTimeInMillis();
    _tz = tz;
    _transactionName = transactionName;
    initDataSources();
  }

  /** Gives each source the window and transaction name; false when the window is undefined. */
  public boolean initDataSources() {
    if (_startTime == Long.MIN_VALUE || _endTime == Long.MIN_VALUE) {
      return false;
    }
    for (int i = 0; i < size(); i++) {
      get(i).setTimeWindow(_startTime, _endTime);
      get(i).setTransactionName(_transactionName);
    }
    _dataSourcesSet = true;
    return true;
  }

  public int size() {
    return _sources.size();
  }

  public DataSource get(int i) {
    return (DataSource)_sources.get(i);
  }

  public void add(DataSource source) {
    _sources.add(source);
    _dataSourcesSet = false;
  }

  public void clear() {
    _sources.clear();
    _dataSourcesSet = false;
  }

  /** The DataSources of the list from now on. */
  public void setSources(ArrayList sources) {
    _sources = new ArrayList(sources);
    _dataSourcesSet = false;
  }

  /** Keeps the sources to show; here all. The number kept. */
  public int filter(JFrame parent) {
    return size();
  }
}
