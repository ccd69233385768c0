// Stand-in for the maker's QualityTx: the quality flags of a value, as byte[4], the bytes of a
// 32-bit quality word, quality[0] the highest (DataSetTx keeps it packed so, as its int quality).
// The bits of the word are the flags below; ABSOLUTE_MAGNITUDE: the absolute-magnitude test failed.
package hec.data.tx;

public class QualityTx {

  public static final int SCREENED = 0x1;
  public static final int OKAY = 0x2;
  public static final int MISSING = 0x4;
  public static final int QUESTION = 0x8;
  public static final int REJECT = 0x10;
  public static final int ABSOLUTE_MAGNITUDE = 0x800;

  public static void setScreened(byte[] quality) {
    set(quality, SCREENED, true);
  }

  public static void setOkay(byte[] quality) {
    set(quality, OKAY, true);
  }

  public static void clearOkay(byte[] quality) {
    set(quality, OKAY, false);
  }

  public static void setQuestion(byte[] quality) {
    set(quality, QUESTION, true);
  }

  public static void setReject(byte[] quality) {
    set(quality, REJECT, true);
  }

  public static void setAbsoluteMagnitude(byte[] quality) {
    set(quality, ABSOLUTE_MAGNITUDE, true);
  }

  public static boolean isNotReject(byte[] quality) {
    return (quality[3] & REJECT) == 0;
  }

  /** Sets or clears the flag's bits in the four bytes. */
  static void set(byte[] quality, int flag, boolean on) {
    for (int i = 0; i < 4; i++) {
      int bits = (flag >>> (8 * (3 - i))) & 0xff;
      quality[i] = (byte)(on ? quality[i] | bits : quality[i] & ~bits);
    }
  }
}
