// Stand-in for the maker's DmgTSLocationGlyph: draws the locations of a TSLocationSet on the map
// and keeps the ones the user selects; here a list of the locations, selected with the mouse.
package hec.dssmapgui.client;

import hec.dssmapgui.model.TSLocationSet;

import java.util.Vector;

import javax.swing.JList;

public class DmgTSLocationGlyph extends JList {

  public DmgTSLocationGlyph(TSLocationSet locations) {
    super(locations.getNodeVector());
  }

  /** The selected locations (TsNodes); empty when none is. */
  public Vector getSelectedObjects() {
    return new Vector(getSelectedValuesList());
  }
}
