// Stand-in for the maker's map panel of the client window: holds the glyphs (here Swing
// components) that draw what the current mode shows.
package hec.client;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MapPanel extends JPanel {

  private Vector glyphs = new Vector();

  public MapPanel() {
    super(new GridLayout(0, 1));
  }

  public void addGlyph(Component glyph) {
    glyphs.addElement(glyph);
    add(new JScrollPane(glyph));
    revalidate();
  }

  public void removeAllGlyphs() {
    glyphs.removeAllElements();
    removeAll();
    revalidate();
    repaint();
  }

  /** The first glyph of the class (full name); null when there is none. */
  public Object findGlyphOfClass(String className) {
    for (int i = 0; i < glyphs.size(); i++) {
      if (glyphs.elementAt(i).getClass().getName().equals(className)) {
        return glyphs.elementAt(i);
      }
    }
    return null;
  }
}
