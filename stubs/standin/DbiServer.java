// Stand-in for the database interface server (the DBI).  It answers the wcds.lang.Action
// requests that wcds.dbi.RmiDbiWrapper sends: 1000 retrieve (a DataSetTxTemplate, or a
// CatalogTemplate), 2000 store (a DataSetTx with the replace rule as option, or a DescriptionTx,
// which only adds the name), 3000 delete (option 3100 the values, 3200 the name, 3300 both),
// 4000 update (an UpdateAction renaming a series), and the wcds.lang.DssAction requests of the
// validate/transform server and its clients: ExtractToDss (each Extract of the list's window of
// values written to its pathname in the DSS file, through the DssFileManager of the action's DSS
// url) and PostToOracle (each Post's record of the DSS file stored, in its window, in its series),
// both with the replace rule.  Each request is worked on a thread of its
// own and returned through its callback with the return value "T" when it worked, the error
// text otherwise.  It keeps its data in plain text files in its data directory:
//   catalog.txt          the names of the series, one a line (Loc.Param.Type.Interval.Duration.Version)
//   <NAME>.ts            the values of one series (the upper-case name, URL-encoded), one a line:
//                        "<UTC time, ISO 8601> <value> <quality>", in time order
// DSS records carry no quality: a DSS post stores each value with the quality 0.
package standin;

import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.statistic.ExtractStatistic;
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

import rma.util.RMAIO;

import wcds.dbi.ListError;
import wcds.dbi.ListStatisticsModel;
import wcds.dbi.Post;
import wcds.dbi.PostStatistic;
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
      DssAction dssAction = (DssAction)transaction;
      String error;
      try {
        synchronized (this) {
          error = dss(dssAction);
        }
      } catch (Exception e) {
        error = "DBI: " + e;
      }
      dssAction.setFatalError(error);
      dssAction.clearForReturn();
      System.out.println("DBI " + dssAction.getFunction() + " " + dssAction.getDssFilePath() + " from " + dssAction.getFrom() + ": " + (error == null ? "T" : error));
      for (int i = 0; error == null && i < dssAction.getStatistics().size(); i++) {
        System.out.println("    " + dssAction.getStatistics().get(i));
      }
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
    TreeMap values = new TreeMap();
    long[] times = dataSet.getTimes();
    for (int i = 0; i < times.length; i++) {
      values.put(Long.valueOf(times[i]), new double[] {dataSet.getValues()[i], dataSet.getQuality()[i]});
    }
    store(dataSet.getDescriptionTx().toString(), values, rule);
    return "T";
  }

  /** Stores the values {value, quality} by time in the series by the replace rule, adding the series when new. */
  void store(String name, TreeMap values, int rule) throws IOException {
    TreeMap catalog = readCatalog();
    if (catalog.containsKey(name.toUpperCase())) {
      name = (String)catalog.get(name.toUpperCase());
    } else {
      catalog.put(name.toUpperCase(), name);
      writeCatalog(catalog);
    }
    TreeMap stored = readValues(name);
    merge(stored, values, rule);
    writeValues(name, stored);
  }

  /** Puts the new values by time into the stored ones: Delete Insert first removes the stored ones from the first new time to the last. */
  static void merge(TreeMap stored, TreeMap values, int rule) {
    if (rule == Const.DELETE_INSERT && !values.isEmpty()) {
      stored.subMap(values.firstKey(), true, values.lastKey(), true).clear();
    }
    stored.putAll(values);
  }

  /** Works on the list of an ExtractToDss or PostToOracle DssAction; null when done, else the error. */
  String dss(DssAction action) throws IOException {
    int rule = action.getRule();
    if (rule != Const.DELETE_INSERT && rule != Const.REPLACE_ALL) {
      return "DBI: unknown replace rule " + rule;
    }
    if (action.getListFileModel() == null) {
      return "DBI: no list";
    }
    if (!(action.getDssServerRemote() instanceof DssFileManager)) {
      return "DBI: no DssFileManager at " + action.getDssServer();
    }
    DssFileManager dss = (DssFileManager)action.getDssServerRemote();
    String file = action.getDssFilePath();
    boolean extract = DssAction.FUNCTION_EXTRACT.equals(action.getFunction());
    if (!extract && !DssAction.FUNCTION_POST.equals(action.getFunction())) {
      return "DBI: unknown function " + action.getFunction();
    }
    ListStatisticsModel stats = action.getListFileModel().getStatistics();
    int n = stats.size();
    for (int i = 0; i < n; i++) {
      Object stat = stats.get(i);
      if (extract && stat instanceof ExtractStatistic) {
        extract((ExtractStatistic)stat, dss, file, rule);
      } else if (!extract && stat instanceof PostStatistic) {
        post((PostStatistic)stat, dss, file, rule, stats);
      }
    }
    action.setStatistics(stats);
    return null;
  }

  /** Writes the extract's window of values of its series to its pathname in the DSS file. */
  void extract(ExtractStatistic stat, DssFileManager dss, String file, int rule) throws IOException {
    DataSetTxTemplate template = stat.getExtract().getConstructTemplate();
    String name = (String)readCatalog().get(template.getDescriptionTx().toString().toUpperCase());
    if (name == null) {
      return;
    }
    stat.setOracleDescription(name);
    TreeMap values = new TreeMap(readValues(name).subMap(Long.valueOf(template.getStartTime()), true, Long.valueOf(template.getEndTime()), true));
    if (values.isEmpty()) {
      return;
    }
    String path = stat.getExtract().getDssPathname();
    String[] record = dss.getRecord(file, path);
    TreeMap stored = record != null && record[0].equals("TS") ? readRecord(record[1]) : new TreeMap();
    merge(stored, values, rule);
    StringBuffer data = new StringBuffer("units=" + stat.getExtract().getUnits() + ";type=" + stat.getExtract().getType());
    for (Iterator it = stored.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      data.append("\n" + RMAIO.formatDate(((Long)e.getKey()).longValue(), "ddMMMyyyy HHmm", null) + " " + ((double[])e.getValue())[0]);
    }
    if (dss.putRecord(file, path, "TS", data.toString()) == 0) {
      stat.setValuesWritten(values.size());
    }
  }

  /** Stores the post's window of values of its DSS record in its series. */
  void post(PostStatistic stat, DssFileManager dss, String file, int rule, ListStatisticsModel stats) throws IOException {
    Post post = stat.getPost();
    String[] record = dss.getRecord(file, post.getDssPathname());
    if (record == null || !record[0].equals("TS")) {
      stats.add(new ListError("DBI: no time series " + post.getDssPathname() + " in " + file));
      return;
    }
    TreeMap values = new TreeMap(readRecord(record[1]).subMap(Long.valueOf(post.getStartTime()), true, Long.valueOf(post.getEndTime()), true));
    if (!values.isEmpty()) {
      store(post.getParameter(), values, rule);
    }
    stat.setValuesStored(values.size());
  }

  /** The values {value, 0} by time of a DSS time-series record. */
  static TreeMap readRecord(String data) {
    TreeMap values = new TreeMap();
    String[] lines = data.split("\n");
    for (int i = 1; i < lines.length; i++) {
      StringTokenizer st = new StringTokenizer(lines[i]);
      if (st.countTokens() == 3) {
        long time = RMAIO.parseDate(st.nextToken() + " " + st.nextToken());
        values.put(Long.valueOf(time), new double[] {Double.parseDouble(st.nextToken()), 0});
      }
    }
    return values;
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
