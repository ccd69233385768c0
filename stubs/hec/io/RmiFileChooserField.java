// Stand-in for the maker's RmiFileChooserField: a file name field with a button that browses the
// files (here on this machine) from a default folder, for opening or for saving.
package hec.io;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class RmiFileChooserField extends JPanel {

  private JTextField field;
  private String defaultPath = null;
  private Vector filters = new Vector();
  private boolean saving = false;

  public RmiFileChooserField(String text, int columns) {
    super(new BorderLayout());
    field = new JTextField(text, columns);
    add(field, BorderLayout.CENTER);
    JButton browse = new JButton("...");
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browse();
      }
    });
    add(browse, BorderLayout.EAST);
  }

  public void setDefaultPath(String path) {
    defaultPath = path;
  }

  /** Filters as "*.ext". */
  public void setFilters(Vector filters) {
    this.filters = filters;
  }

  public void setSaving() {
    saving = true;
  }

  public String getText() {
    return field.getText();
  }

  void browse() {
    JFileChooser chooser = new JFileChooser(defaultPath);
    for (int i = 0; i < filters.size(); i++) {
      String filter = filters.elementAt(i).toString();
      chooser.setFileFilter(new FileNameExtensionFilter(filter, filter.substring(filter.lastIndexOf('.') + 1)));
    }
    int answer = saving ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
    File file = chooser.getSelectedFile();
    if (answer == JFileChooser.APPROVE_OPTION && file != null) {
      field.setText(file.getPath());
    }
  }
}
