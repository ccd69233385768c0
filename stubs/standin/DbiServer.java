// Stand-in for the database interface server (the DBI).  It answers the wcds.lang.Action
// requests that wcds.dbi.RmiDbiWrapper sends: 1000 retrieve (a DataSetTxTemplate, or a
// CatalogTemplate), 2000 store (a DataSetTx with the replace rule as option, or a DescriptionTx,
// which only adds the name), 3000 delete (option 3100 the values, 3200 the name, 3300 both),
// 4000 update (an UpdateAction renaming a series).  Each request is worked on a thread of its
// own and returned through its callback with the return value "T" when it worked, the error
// text otherwise.  It keeps its data in plain text files in its data directory:
//   catalog.txt          the names of the series, one a line (Loc.Param.Type.Interval.Duration.Version)
//   <NAME>.ts            the values of one series (the upper-case name, URL-encoded), one a line:
//                        "<UTC time, ISO 8601> <value> <quality>", in time order
package standin;

import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.lang.Const;
import hec.msgsystem.ActionCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import wcds.dbi.RmiDbi;
import wcds.lang.Action;
import wcds.lang.DssAction;
import wcds.lang.UpdateAction;

public class DbiServer implements RmiDbi {

  private File dir;
  private String officeId;

  public DbiServer(File dir, String officeId) {
    this.dir = dir;
    this.officeId = officeId;
    dir.mkdirs();
  }

  public String getOfficeId() {
    return officeId;
  }

  public void sendAction(final Serializable action, final ActionCallback callback) {
    new Thread() {
      public void run() {
        Serializable reply = work(action);
        try {
          callback.actionReturned(reply);
        } catch (Exception e) {
          System.out.println("DBI: cannot return the action to its sender: " + e);
        }
      }
    }.start();
  }

  Serializable work(Serializable transaction) {
    if (transaction instanceof DssAction) {
      // The DSS extract and post of the validate/transform server belong here.
      DssAction dssAction = (DssAction)transaction;
      dssAction.setFatalError("DBI: " + dssAction.getFunction() + " is not handled");
      return dssAction;
    }
    Action action = (Action)transaction;
    String result;
    try {
      synchronized (this) {
        int code = action.getAction();
        if (code == 1000) {
          result = retrieve(action);
        } else if (code == 2000) {
          result = store(action);
        } else if (code == 3000) {
          result = delete(action);
        } else if (code == 4000 && action instanceof UpdateAction) {
          result = update((UpdateAction)action);
        } else {
          result = "DBI: unknown action code " + code;
        }
      }
    } catch (Exception e) {
      result = "DBI: " + e;
    }
    action.setReturnValue(result);
    action.setProcessed(true);
    action.setProcessedBy("DBI");
    System.out.println("DBI " + action.getAction() + " " + action.getDescription() + " from " + action.getFrom() + ": " + result);
    return action;
  }

  String retrieve(Action action) throws IOException {
    Object data = action.getData();
    if (data instanceof CatalogTemplate) {
      String[] columns = ((CatalogTemplate)data).getColumns();
      Catalog catalog = new Catalog(columns);
      for (Iterator it = readCatalog().values().iterator(); it.hasNext(); ) {
        List parts = new DescriptionTx((String)it.next()).convertToList();
        Vector row = new Vector();
        for (int i = 0; i < columns.length; i++) {
          int part = Arrays.asList(DescriptionTx.CATALOG_COLUMNS).indexOf(columns[i]);
          if (columns[i].equals("OFFICE_ID")) {
            row.addElement(officeId);
          } else if (part >= 0) {
            row.addElement(parts.get(part));
          } else {
            return "DBI: no catalog column " + columns[i];
          }
        }
        if (!catalog.contains(row, true)) {
          catalog.add(row);
        }
      }
      action.setData(catalog);
      return "T";
    }
    if (!(data instanceof DataSetTxTemplate)) {
      return "DBI: cannot retrieve " + data;
    }
    DataSetTxTemplate template = (DataSetTxTemplate)data;
    String name = template.getDescriptionTx().toString();
    if (!readCatalog().containsKey(name.toUpperCase())) {
      return "DBI: unknown time series " + name;
    }
    Map window = readValues(name).subMap(Long.valueOf(template.getStartTime()), true, Long.valueOf(template.getEndTime()), true);
    long[] times = new long[window.size()];
    double[] values = new double[times.length];
    int[] quality = new int[times.length];
    int i = 0;
    for (Iterator it = window.entrySet().iterator(); it.hasNext(); i++) {
      Map.Entry e = (Map.Entry)it.next();
      times[i] = ((Long)e.getKey()).longValue();
      values[i] = ((double[])e.getValue())[0];
      quality[i] = (int)((double[])e.getValue())[1];
    }
    action.setData(new DataSetTx(template.getDescriptionTx(), template.getUnits(), times, values, quality));
    return "T";
  }

  String store(Action action) throws IOException {
    Object data = action.getData();
    TreeMap catalog = readCatalog();
    if (data instanceof DescriptionTx) {
      if (!catalog.containsKey(data.toString().toUpperCase())) {
        catalog.put(data.toString().toUpperCase(), data.toString());
        writeCatalog(catalog);
      }
      return "T";
    }
    if (!(data instanceof DataSetTx)) {
      return "DBI: cannot store " + data;
    }
    int rule = action.getOption();
    if (rule != Const.DELETE_INSERT && rule != Const.REPLACE_ALL) {
      return "DBI: unknown replace rule " + rule;
    }
    DataSetTx dataSet = (DataSetTx)data;
    String name = dataSet.getDescriptionTx().toString();
    TreeMap stored = readValues(name);
    long[] times = dataSet.getTimes();
    if (rule == Const.DELETE_INSERT && times.length > 0) {
      stored.subMap(Long.valueOf(times[0]), true, Long.valueOf(times[times.length - 1]), true).clear();
    }
    for (int i = 0; i < times.length; i++) {
      stored.put(Long.valueOf(times[i]), new double[] {dataSet.getValues()[i], dataSet.getQuality()[i]});
    }
    if (!catalog.containsKey(name.toUpperCase())) {
      catalog.put(name.toUpperCase(), name);
      writeCatalog(catalog);
    }
    writeValues(name, stored);
    return "T";
  }

  String delete(Action action) throws IOException {
    if (!(action.getData() instanceof DescriptionTx)) {
      return "DBI: cannot delete " + action.getData();
    }
    String name = action.getData().toString();
    TreeMap catalog = readCatalog();
    if (!catalog.containsKey(name.toUpperCase())) {
      return "DBI: unknown time series " + name;
    }
    int option = action.getOption();
    int count = readValues(name).size();
    if (option == 3200 && count > 0) {
      return "DBI: time series " + name + " still has " + count + " values; delete its data first";
    }
    if (option != 3100 && option != 3200 && option != 3300) {
      return "DBI: unknown delete option " + option;
    }
    if (option != 3200) {
      valuesFile(name).delete();
    }
    if (option != 3100) {
      catalog.remove(name.toUpperCase());
      writeCatalog(catalog);
    }
    return "T";
  }

  String update(UpdateAction action) throws IOException {
    if (!(action.getFromData() instanceof DescriptionTx) || !(action.getToData() instanceof DescriptionTx)) {
      return "DBI: cannot update " + action.getFromData() + " to " + action.getToData();
    }
    String from = action.getFromData().toString();
    String to = action.getToData().toString();
    TreeMap catalog = readCatalog();
    if (!catalog.containsKey(from.toUpperCase())) {
      return "DBI: unknown time series " + from;
    }
    if (!from.equalsIgnoreCase(to) && catalog.containsKey(to.toUpperCase())) {
      return "DBI: time series " + to + " already exists";
    }
    TreeMap values = readValues(from);
    valuesFile(from).delete();
    catalog.remove(from.toUpperCase());
    catalog.put(to.toUpperCase(), to);
    writeCatalog(catalog);
    writeValues(to, values);
    return "T";
  }

  /** The names of the series, keyed by their upper case. */
  TreeMap readCatalog() throws IOException {
    TreeMap catalog = new TreeMap();
    File file = new File(dir, "catalog.txt");
    if (file.exists()) {
      BufferedReader in = new BufferedReader(new FileReader(file));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (line.trim().length() > 0) {
          catalog.put(line.trim().toUpperCase(), line.trim());
        }
      }
      in.close();
    }
    return catalog;
  }

  void writeCatalog(TreeMap catalog) throws IOException {
    PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "catalog.txt")));
    for (Iterator it = catalog.values().iterator(); it.hasNext(); ) {
      out.println(it.next());
    }
    out.close();
  }

  File valuesFile(String name) throws IOException {
    return new File(dir, URLEncoder.encode(name.toUpperCase(), "UTF-8") + ".ts");
  }

  /** The values of a series, {value, quality} keyed by time. */
  TreeMap readValues(String name) throws IOException {
    TreeMap values = new TreeMap();
    File file = valuesFile(name);
    if (file.exists()) {
      BufferedReader in = new BufferedReader(new FileReader(file));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        StringTokenizer st = new StringTokenizer(line);
        if (st.countTokens() == 3) {
          values.put(Long.valueOf(Instant.parse(st.nextToken()).toEpochMilli()),
              new double[] {Double.parseDouble(st.nextToken()), Integer.parseInt(st.nextToken())});
        }
      }
      in.close();
    }
    return values;
  }

  void writeValues(String name, TreeMap values) throws IOException {
    PrintWriter out = new PrintWriter(new FileWriter(valuesFile(name)));
    for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      double[] v = (double[])e.getValue();
      out.println(Instant.ofEpochMilli(((Long)e.getKey()).longValue()) + " " + v[0] + " " + (int)v[1]);
    }
    out.close();
  }
}
