// Stand-in for the data decoder's part (ProcessSHEFIT), which is not in this repository: it takes
// the decoded values from a file of lines "<tsId> <ddMMMyyyy> <HHmm> <value>" (UTC), stores each
// series in the DBI (dbi.server), serves wcds.decode.ProcessShefitIF at the url of the ShefProcess
// setting (cwms.properties) with a RecordInfo of each series and the window of their values, both
// given once, and runs the ValidateTransformWriter on the directory of
// validate-transform.directory.watched every interval (default 1 mi).
//   java standin.ShefProcess <values file> [<interval type> <length>]
package standin;

import hec.data.Units;
import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;
import hec.lang.Const;
import hec.msgsystem.ObservableActionCallbackImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import rma.util.RMAIO;

import wcds.dataAcquisition.transform.ValidateTransformWriter;
import wcds.dbi.RmiDbiWrapper;
import wcds.decode.ProcessShefitIF;
import wcds.decode.RecordInfo;
import wcds.lang.Action;
import wcds.lang.WcdsProperties;

public class ShefProcess implements ProcessShefitIF {

  private HashMap recent = new HashMap();
  private long start = Long.MIN_VALUE;
  private long end = Long.MIN_VALUE;

  public static void main(String[] args) throws Exception {
    TreeMap series = new TreeMap();
    BufferedReader in = new BufferedReader(new FileReader(args[0]));
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      StringTokenizer st = new StringTokenizer(line);
      if (st.countTokens() == 4) {
        String id = st.nextToken();
        long time = RMAIO.parseDate(st.nextToken() + " " + st.nextToken());
        if (!series.containsKey(id)) {
          series.put(id, new TreeMap());
        }
        ((TreeMap)series.get(id)).put(Long.valueOf(time), Double.valueOf(st.nextToken()));
      }
    }
    in.close();

    ShefProcess process = new ShefProcess();
    RmiDbiWrapper dbi = new RmiDbiWrapper(WcdsProperties.getProperty(RmiDbiWrapper.URL_PROPERTY));
    for (Iterator it = series.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      TreeMap values = (TreeMap)e.getValue();
      long[] times = new long[values.size()];
      double[] v = new double[times.length];
      int i = 0;
      for (Iterator vt = values.entrySet().iterator(); vt.hasNext(); i++) {
        Map.Entry ve = (Map.Entry)vt.next();
        times[i] = ((Long)ve.getKey()).longValue();
        v[i] = ((Double)ve.getValue()).doubleValue();
      }
      DataSetTx dataSet = new DataSetTx(new DescriptionTx((String)e.getKey()), new Units(), times, v, null);
      ObservableActionCallbackImpl cb = new ObservableActionCallbackImpl();
      cb.setAction(new Action(dataSet, e.getKey().toString(), 2000, Const.DELETE_INSERT, "DBI", "ShefProcess"));
      if (!dbi.sendToDbi(cb)) {
        System.out.println("ShefProcess: the DBI cannot be reached");
        System.exit(1);
      }
      cb.waitForReturn();
      System.out.println("ShefProcess: stored " + dataSet + ": " + ((Action)cb.getAction()).getReturnValue());
      process.recent.put(e.getKey(), new RecordInfo((String)e.getKey(), times[times.length - 1]));
      process.start = process.start == Long.MIN_VALUE ? times[0] : Math.min(process.start, times[0]);
      process.end = Math.max(process.end, times[times.length - 1]);
    }

    String url = WcdsProperties.getProperty("ShefProcess");
    Naming.rebind(url, UnicastRemoteObject.exportObject(process, 0));
    System.out.println("ShefProcess: serving " + url);
    ValidateTransformWriter writer = new ValidateTransformWriter();
    writer.setWatchedDirectoryPath(WcdsProperties.getProperty("validate-transform.directory.watched"));
    writer.setInterval(args.length > 2 ? args[1] : "mi", args.length > 2 ? RMAIO.parseInt(args[2]) : 1);
    new Thread(writer).start();
  }

  public synchronized long[] getValidateTimeWindow() {
    return new long[] {start, end};
  }

  /** The records not given yet; they are given once. */
  public synchronized Map getRecentDataInfo() {
    Map records = recent;
    recent = new HashMap();
    start = Long.MIN_VALUE;
    end = Long.MIN_VALUE;
    return records;
  }

  public String getDataStreamName() {
    return "SHEF";
  }
}
