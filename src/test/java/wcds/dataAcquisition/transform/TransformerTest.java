/*
 * Tests the transform chain. A CriteriaRecord holds an ordered list of steps (magnitude checks,
 * RPN formulas, save/restore registers, lookups and stores), and a Transformer runs them on one
 * value at a time. run feeds values one hour apart from T0, and sets returns the resulting data
 * sets sorted by their text, so each index always names the same set. Errors reported by a step go
 * to sender, which records only their titles in errors. The first test runs the decoder example as
 * a separate Java process and matches its printed output.
 */
package wcds.dataAcquisition.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import hec.data.DataSetIllegalArgumentException;
import hec.data.UnitsConversionException;
import hec.data.tx.DataSetTx;
import hec.heclib.dss.HecDataManager;
import hec.message.MessageSender;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rma.util.RpnFunction;

import wcds.decode.CriteriaRecord;

/** The transform chain: the decoder stand-in's example, and the rules of each step. */
public class TransformerTest {

  static final long T0 = 1709632800000L, HOUR = 3600000L;   // 05Mar2024 1000 UTC
  /**
   * The value the tests expect from a formula or lookup whose result is undefined.
   */
  static final double UNDEFINED = -3.4028234663852886E38;

  @TempDir
  File dir;

  /**
   * A raw Vector of titles; it is compared with a List, which works because Vector equals any List
   * holding the same elements.
   */
  Vector errors = new Vector();
  MessageSender sender = new MessageSender() {
    public void addErrorMessage(String title, String message) {
      errors.addElement(title);
    }
  };

  /** Runs the record's steps on each value, at T0, T0 + 1 hour, ...; the data sets by name. */
  DataSetTx[] run(CriteriaRecord rec, double... values) {
    Transformer t = new Transformer(rec);
    for (int i = 0; i < values.length; i++) {
      // set takes a 4-byte flag array (all zero here), the value and its time, and transform then
      // runs the record on that value.
      t.set(new byte[4], values[i], T0 + i * HOUR);
      t.transform(sender);
    }
    return sets(t);
  }

  static CriteriaRecord record(Object... steps) {
    return new CriteriaRecord(new Vector(Arrays.asList(steps)));
  }

  static DataSetTx[] sets(Transformer t) {
    DataSetTx[] sets = t.getDataSets();
    // getDataSets may give null when nothing was stored, and null is passed on as it is.
    if (sets != null) {
      // Sorting by toString fixes the order by name, for example ...Comp before ...Raw and
      // ...Inst.0.0... before ...Inst.1Hour....
      Arrays.sort(sets, new Comparator() {
        public int compare(Object a, Object b) {
          return a.toString().compareTo(b.toString());
        }
      });
    }
    return sets;
  }

  @Test
  void decoderExampleShowsEachStepAndAFailedRestore() throws Exception {
    // The example runs in its own JVM on this test's class path, with the working folder as its
    // home; all of its output is read before waitFor.
    Process p = new ProcessBuilder("java", "-DCWMS_HOME=" + new File(".").getAbsolutePath(), "-cp",
        System.getProperty("java.class.path"), "standin.TransformDecoder").redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    // The three values get quality 0x3, 0x809 and 0x811, printed as okay, questionable and
    // rejected by absolute magnitude.
    assertTrue(out.contains("Data set Flume1.Depth.Inst.1Hour.0.Comp\n"
        + "  05Mar2024 1000  9.600000000000001  quality 0x00000003 screened okay\n"
        + "  05Mar2024 1100  25.799999999999997  quality 0x00000809 screened questionable absolute-magnitude\n"
        + "  05Mar2024 1200  30.599999999999998  quality 0x00000811 screened rejected absolute-magnitude\n"), out);
    assertTrue(out.contains("Data set Flume1.Flow.Inst.1Hour.0.Comp\n  05Mar2024 1000  2.880000000000001  "), out);
    assertTrue(out.contains("Data set Flume1.Volt.Inst.0.0.NotTopofIntervalRaw\n  05Mar2024 1220  1.0  quality 0x00000003"), out);
    assertTrue(out.contains("Data set Flume1.Volt.Inst.1Hour.0.Raw\n  05Mar2024 1000  2.1  "), out);
    // A record that starts with RESTORE has nothing saved to restore, so its transform fails and
    // nothing is stored.
    assertTrue(out.endsWith("Record with a RESTORE first: transform ok: false\nNo data sets\n"), out);
  }

  @Test
  void magnitudeChecksSetTheQualityFlags() throws Exception {
    // The upper bound is inclusive: 10 passes 0 to 10 while -0.1 fails the lower bound.
    assertTrue(new AbsMagnitude(AbsMagnitude.REJECT_TYPE, 0, 10).isValueOk(10));
    assertFalse(new AbsMagnitude(AbsMagnitude.REJECT_TYPE, 0, 10).isValueOk(-0.1));
    assertTrue(new AbsMagnitude(AbsMagnitude.QUESTION_TYPE, UNDEFINED, 10).isValueOk(-1e30));
    try {
      // A type code of 2 is refused with IllegalArgumentException.
      new AbsMagnitude(2);
      fail();
    } catch (IllegalArgumentException e) {
    }

    DataSetTx[] sets = run(record(new AbsMagnitude(AbsMagnitude.REJECT_TYPE, 0, 10),
        new AbsMagnitude(AbsMagnitude.QUESTION_TYPE, 2, 8), new Store("X.Flow.Inst.1Hour.0.Raw")), 8, 9, 11);
    // okay inside both; questionable outside the second; rejected, not questionable, outside the first
    assertArrayEquals(new int[] {0x3, 0x809, 0x811}, sets[0].getQuality());
  }

  @Test
  void formulaIsAppliedAndAnUndefinedResultIsReported() throws Exception {
    // "A 2 *" doubles the value: 3 gives 6, while Double.MAX_VALUE overflows, gives UNDEFINED and
    // reports one RPN Function Error.
    assertArrayEquals(new double[] {6, UNDEFINED}, run(record(new RpnFunction("A 2 *"),
        new Store("X.Flow.Inst.1Hour.0.Raw")), 3, Double.MAX_VALUE)[0].getValues());
    assertEquals(Arrays.asList("RPN Function Error"), errors);
  }

  @Test
  void restoreGivesBackTheSavedValueAndFailsWithNothingSaved() throws Exception {
    // SAVE keeps 5 before the formula, so the Comp store gets 105; RESTORE puts 5 back for the Raw
    // store, and after sorting Comp is sets[0].
    DataSetTx[] sets = run(record(new Register(Register.SAVE), new RpnFunction("A 100 +"),
        new Store("X.Flow.Inst.1Hour.0.Comp"), new Register(Register.RESTORE), new Store("X.Flow.Inst.1Hour.0.Raw")), 5);
    assertEquals(105, sets[0].getValues()[0]);
    assertEquals(5, sets[1].getValues()[0]);

    CriteriaRecord rec = record(new Register(Register.RESTORE), new Store("X.Flow.Inst.1Hour.0.Raw"));
    assertNull(run(rec, 5));
    assertFalse(rec.isTransformOk());
    // With a null step between two stores, the first store still gets its value but the second
    // does not, and the record reports failure.
    rec = record(new Store("X.Flow.Inst.1Hour.0.Raw"), null, new Store("X.Flow.Inst.1Hour.0.Rev"));
    assertEquals(1, run(rec, 5).length);
    assertFalse(rec.isTransformOk());
  }

  @Test
  void storeChecksUnitsAndSendsOffIntervalTimesToTheIrregularSet() throws Exception {
    try {
      // Units=in is refused for a Flow series with UnitsConversionException, while cms below is
      // accepted.
      new Store("X.Flow.Inst.1Hour.0.Raw;Units=in");
      fail();
    } catch (UnitsConversionException e) {
    }
    try {
      // A name with too few parts is refused with DataSetIllegalArgumentException.
      new Store("X.Flow.1Hour;Units=cfs");
      fail();
    } catch (DataSetIllegalArgumentException e) {
    }
    new Store("X.Flow.Inst.1Hour.0.Raw;Units=cms");

    // A value half an hour off the hourly interval goes to a separate irregular set, named with
    // interval 0 and version NotTopofInterval plus the original version; the values on the hour
    // stay in the hourly set.
    Transformer t = new Transformer(record(new Store("X.Flow.Inst.1Hour.0.Raw")));
    long[] times = {T0, T0 + HOUR / 2, T0 + HOUR};
    for (int i = 0; i < times.length; i++) {
      t.set(null, i, times[i]);
      t.transform(sender);
    }
    DataSetTx[] sets = sets(t);
    assertEquals("X.Flow.Inst.0.0.NotTopofIntervalRaw", sets[0].getDescriptionTx().toString());
    assertArrayEquals(new long[] {T0 + HOUR / 2}, sets[0].getTimes());
    assertEquals("X.Flow.Inst.1Hour.0.Raw", sets[1].getDescriptionTx().toString());
    assertArrayEquals(new long[] {T0, T0 + HOUR}, sets[1].getTimes());
  }

  @Test
  void lookupInterpolatesOnTheDssCurve() throws Exception {
    HecDataManager dss = new HecDataManager();
    // in a folder with a colon, as in a drive letter
    File folder = new File(dir, "C:");
    folder.mkdirs();
    String file = new File(folder, "curve.dss").getPath();
    dss.setDSSFileName(file);
    // Paired data with x values 1, 2 and 4 against y values 10, 30 and 50.
    dss.putRecord("/A/B/STAGE-FLOW///F/", "PD", "xunits=ft;xtype=UNT;yunits=cfs;ytype=UNT\n1 10\n2 30\n4 50");
    Lookup lookup = new Lookup(file + ":/A/B/STAGE-FLOW///F/", null);
    // 1.5 lies halfway from 1 to 2, so 10 + 0.5 × (30 − 10) = 20; 4 is the last point and gives
    // 50; 4.5 lies past the curve, gives UNDEFINED and reports one Lookup Interpolation Error.
    assertEquals(20, lookup.interpolateValue(1.5, sender));
    assertEquals(50, lookup.interpolateValue(4, sender));
    assertEquals(UNDEFINED, lookup.interpolateValue(4.5, sender));
    assertEquals(Arrays.asList("Lookup Interpolation Error"), errors);
    try {
      // A pathname with no record in the file is refused as the Lookup is built.
      new Lookup(file + ":/A/B/NONE///F/", null);
      fail();
    } catch (IllegalArgumentException e) {
    }
  }
}
