// Stand-in for the decoder's part that runs the transforms of a criteria record (the decoder is
// not in this repository).  It builds a record of a flume whose sensor reports volts, with each
// kind of transform step, runs a few values through wcds.dataAcquisition.transform.Transformer and
// prints the data sets that the Store steps give; then a record whose first step is a RESTORE.
// The Lookup's rating curve is $CWMS_HOME/config/transform/flume.dss (CWMS_HOME a system
// property, default ".").
//   java standin.TransformDecoder
package standin;

import hec.data.tx.DataSetTx;
import hec.data.tx.QualityTx;
import hec.message.MessageSender;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import rma.util.RMAIO;
import rma.util.RpnFunction;

import wcds.dataAcquisition.transform.AbsMagnitude;
import wcds.dataAcquisition.transform.Lookup;
import wcds.dataAcquisition.transform.Register;
import wcds.dataAcquisition.transform.Store;
import wcds.dataAcquisition.transform.Transformer;
import wcds.decode.CriteriaRecord;

public class TransformDecoder {

  static final int[] FLAGS = {QualityTx.SCREENED, QualityTx.OKAY, QualityTx.QUESTION, QualityTx.REJECT,
      QualityTx.ABSOLUTE_MAGNITUDE};
  static final String[] FLAG_NAMES = {"screened", "okay", "questionable", "rejected", "absolute-magnitude"};

  public static void main(String[] args) throws Exception {
    MessageSender sender = new MessageSender() {
      public void addErrorMessage(String title, String message) {
        System.out.println("  error message: " + title + ": " + message);
      }
    };
    Vector steps = new Vector();
    steps.addElement(new AbsMagnitude(AbsMagnitude.REJECT_TYPE, 0, 5));
    steps.addElement(new AbsMagnitude(AbsMagnitude.QUESTION_TYPE, 0.5, 4.5));
    steps.addElement(new Register(Register.SAVE));
    steps.addElement(new RpnFunction("A 0.5 - 6 *"));
    steps.addElement(new Store("Flume1.Depth.Inst.1Hour.0.Comp;Units=in"));
    steps.addElement(new Lookup(System.getProperty("CWMS_HOME", ".")
        + "/config/transform/flume.dss:/CREEK/FLUME1/DEPTH-FLOW///RATING/", null));
    steps.addElement(new Store("Flume1.Flow.Inst.1Hour.0.Comp;Units=cfs"));
    steps.addElement(new Register(Register.RESTORE));
    steps.addElement(new Store("Flume1.Volt.Inst.1Hour.0.Raw"));
    System.out.println("Record Flume1: reject outside 0..5 volt, question outside 0.5..4.5, save, "
        + "depth = (volt - 0.5) * 6 in, store, flow on the flume's curve, store, restore, store");

    CriteriaRecord rec = new CriteriaRecord(steps);
    Transformer transformer = new Transformer(rec);
    String[] times = {"05Mar2024 1000", "05Mar2024 1100", "05Mar2024 1200", "05Mar2024 1220"};
    double[] volts = {2.1, 4.8, 5.6, 1.0};
    for (int i = 0; i < times.length; i++) {
      System.out.println("Value " + volts[i] + " volt at " + times[i]);
      transformer.set(new byte[4], volts[i], RMAIO.parseDate(times[i]));
      transformer.transform(sender);
    }
    System.out.println("Transform ok: " + rec.isTransformOk());
    print(transformer.getDataSets());

    Vector restoreFirst = new Vector();
    restoreFirst.addElement(new Register(Register.RESTORE));
    restoreFirst.addElement(new Store("Flume1.Volt.Inst.1Hour.0.Raw"));
    CriteriaRecord rec2 = new CriteriaRecord(restoreFirst);
    Transformer transformer2 = new Transformer(rec2, new byte[4], 2.1, RMAIO.parseDate("05Mar2024 1300"));
    transformer2.transform(sender);
    System.out.println("Record with a RESTORE first: transform ok: " + rec2.isTransformOk());
    print(transformer2.getDataSets());
  }

  /** Prints each data set, sorted by name, a value a line: time (UTC), value, quality and its flags. */
  static void print(DataSetTx[] dataSets) {
    if (dataSets == null) {
      System.out.println("No data sets");
      return;
    }
    Arrays.sort(dataSets, new Comparator() {
      public int compare(Object a, Object b) {
        return a.toString().compareTo(b.toString());
      }
    });
    SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy HHmm", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    for (int i = 0; i < dataSets.length; i++) {
      System.out.println("Data set " + dataSets[i].getDescriptionTx());
      for (int j = 0; j < dataSets[i].getTimes().length; j++) {
        int q = dataSets[i].getQuality()[j];
        StringBuffer sb = new StringBuffer("  " + format.format(dataSets[i].getTimes()[j]) + "  "
            + dataSets[i].getValues()[j] + "  quality " + String.format("0x%08x", q));
        for (int f = 0; f < FLAGS.length; f++) {
          if ((q & FLAGS[f]) != 0) {
            sb.append(" " + FLAG_NAMES[f]);
          }
        }
        System.out.println(sb.toString());
      }
    }
  }
}
