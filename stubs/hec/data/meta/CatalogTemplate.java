// Stand-in for the maker's CatalogTemplate: asks for a catalog, the distinct rows of some
// columns of a table.
package hec.data.meta;

import java.io.Serializable;

public class CatalogTemplate implements Serializable {

  private String table;
  private String[] columns;

  public CatalogTemplate(String table, String[] columns) {
    this.table = table;
    this.columns = columns;
  }

  public String[] getColumns() {
    return columns;
  }

  /** The query of this catalog; it also names the catalog. */
  public String buildSqlQuery() {
    StringBuffer cols = new StringBuffer();
    for (int i = 0; i < columns.length; i++) {
      cols.append(i == 0 ? "" : ", ").append(columns[i]);
    }
    return "SELECT DISTINCT " + cols + " FROM " + table + " ORDER BY " + cols;
  }
}
