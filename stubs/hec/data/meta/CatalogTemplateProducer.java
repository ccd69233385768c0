// Stand-in for the maker's CatalogTemplateProducer: an object that is a row of a catalog.
package hec.data.meta;

import java.io.Serializable;
import java.util.List;

public interface CatalogTemplateProducer extends Serializable {

  /** The template of the catalog this object is a row of. */
  CatalogTemplate getCatalogTemplate();

  /** This object as a catalog row, a cell for each column of its template. */
  List convertToList();
}
