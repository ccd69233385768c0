// Stand-in for the maker's RMAColorButton: a button showing a colour that the user can change
// with the colour chooser.
package rma.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;

public class RMAColorButton extends JButton {

  private Color color = null;

  public RMAColorButton(Color color) {
    setColor(color);
    setPreferredSize(new Dimension(40, 20));
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(RMAColorButton.this, "Choose Color", getColor());
        if (c != null) {
          setColor(c);
        }
      }
    });
  }

  public void setColor(Color color) {
    this.color = color;
    setBackground(color);
  }

  public Color getColor() {
    return color;
  }
}
