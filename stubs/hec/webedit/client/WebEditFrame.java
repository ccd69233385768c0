// Stand-in for the maker's WebEdit window: it lists the time series in the catalog of the data
// application (AbstractDataApp.app()) and shows the values of the one chosen.
package hec.webedit.client;

import hec.data.AbstractDataApp;
import hec.data.AbstractDataSet;
import hec.data.Units;
import hec.data.meta.Catalog;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WebEditFrame extends JFrame {

  JList seriesList;
  JTextArea valuesArea = new JTextArea();

  public WebEditFrame() {
    super("WebEdit");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    Vector names = new Vector();
    if (AbstractDataApp.app() != null) {
      Catalog catalog = AbstractDataApp.app().retrieveCatalog(this, DescriptionTx.getDescriptionTxCatalogTemplate());
      for (int i = 0; catalog != null && i < catalog.size(); i++) {
        names.addElement(String.join(".", catalog.getRow(i)));
      }
    }
    seriesList = new JList(names);
    seriesList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && seriesList.getSelectedValue() != null) {
          showValues((String)seriesList.getSelectedValue());
        }
      }
    });
    valuesArea.setEditable(false);
    getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(seriesList), new JScrollPane(valuesArea)));
  }

  void showValues(String name) {
    DescriptionTx desc = new DescriptionTx(name);
    AbstractDataSet dataSet = AbstractDataApp.app().retrieve(this, new DataSetTxTemplate(desc, Long.MIN_VALUE, Long.MAX_VALUE, new Units()));
    StringBuffer text = new StringBuffer();
    if (dataSet instanceof DataSetTx) {
      SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy HHmm");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      DataSetTx tx = (DataSetTx)dataSet;
      for (int i = 0; i < tx.getTimes().length; i++) {
        text.append(format.format(new java.util.Date(tx.getTimes()[i]))).append("  ").append(tx.getValues()[i]).append('\n');
      }
    }
    valuesArea.setText(text.toString());
  }
}
