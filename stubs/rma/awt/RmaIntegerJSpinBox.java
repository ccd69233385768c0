// Stand-in for the maker's RmaIntegerJSpinBox: a spinner of whole numbers within a range.
package rma.awt;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class RmaIntegerJSpinBox extends JPanel {

  private SpinnerNumberModel model = new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);

  public RmaIntegerJSpinBox() {
    super(new BorderLayout());
    add(new JSpinner(model), BorderLayout.CENTER);
  }

  public void setMinimum(int min) {
    model.setMinimum(new Integer(min));
  }

  public void setMaximum(int max) {
    model.setMaximum(new Integer(max));
  }

  public void setValue(int value) {
    model.setValue(new Integer(value));
  }

  public int getValue() {
    return model.getNumber().intValue();
  }
}
