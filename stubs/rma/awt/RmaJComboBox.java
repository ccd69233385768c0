// Stand-in for the maker's RmaJComboBox: a combo box.
package rma.awt;

import javax.swing.JComboBox;

public class RmaJComboBox extends JComboBox {
}
