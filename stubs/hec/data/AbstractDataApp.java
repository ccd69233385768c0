// Stand-in for the maker's AbstractDataApp: the program's one data application, through which
// windows retrieve data sets and catalogs.
package hec.data;

import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.tx.DataSetTx;

import java.awt.Component;

public abstract class AbstractDataApp {

  protected static AbstractDataApp _app = null;

  public AbstractDataApp() {
  }

  public static AbstractDataApp app() {
    return _app;
  }

  public static void clearApp() {
    _app = null;
  }

  public abstract AbstractDataSet retrieve(Component component, AbstractDataSet abstractDataSet);

  /** Stores the values of a time series by the replace rule; false when that fails. */
  public abstract boolean storeTimeSeriesData(Component component, DataSetTx dataSet, int replaceRule, boolean overrideProtection);

  public abstract Catalog retrieveCatalog(Component component, CatalogTemplate catTemplate);
}
