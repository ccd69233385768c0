// Stand-in for the maker's AbstractDataApp: the program's one data application, through which
// windows retrieve data sets and catalogs.
package hec.data;

import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;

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

  public abstract Catalog retrieveCatalog(Component component, CatalogTemplate catTemplate);
}
