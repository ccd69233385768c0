// Stand-in for the maker's DSSTimeSeries: how a time-series name maps to a DSS pathname.  The
// default pathname of Loc.Param.Type.Interval.Duration.Version is
// //LOC/PARAM--TYPE-DURATION//E/VERSION/ (upper case, A and D parts empty), E the interval as a
// DSS E part (1HOUR, 15MINUTE, 1DAY, IR-DAY for irregular).
package hec.data.tx;

import hec.data.Interval;
import hec.data.ParameterType;

public class DSSTimeSeries {

  /** The DSS record types and the parameter types they give. */
  static final String[] DSS_TYPES = {"INST-VAL", "INST-CUM", "PER-AVER", "PER-CUM"};
  static final String[] TYPES = {"Inst", "Inst", "Ave", "Total"};

  public static String getDefaultPathname(DescriptionTx desc) {
    return ("//" + desc.getLocationID() + "/" + desc.getParameter() + "--" + desc.getParameterType()
        + "-" + desc.getDuration() + "//" + ePart(desc.getInterval().toString()) + "/"
        + desc.getVersion() + "/").toUpperCase();
  }

  /** The parameter type of a DSS record type or a parameter type's name; null when neither. */
  public static ParameterType getParameterType(String type) {
    for (int i = 0; i < DSS_TYPES.length; i++) {
      if (DSS_TYPES[i].equalsIgnoreCase(type)) {
        return new ParameterType(TYPES[i]);
      }
    }
    try {
      return new ParameterType(type);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * The description read back from a pathname in the default form; when its C part has no
   * "--TYPE-DURATION", the type is that of the record type (else desc's) and the duration desc's.
   * Null when the E part is no interval or the C part's suffix has no duration.
   */
  public static DescriptionTx getDefaultDescription(String path, String dssType, DescriptionTx desc) {
    String[] p = path.split("/", -1);
    String param = p[3];
    ParameterType type = getParameterType(dssType);
    String typeDur = (type == null ? desc.getParameterType() : type) + "-" + desc.getDuration();
    int i = param.indexOf("--");
    if (i >= 0) {
      typeDur = param.substring(i + 2);
      param = param.substring(0, i);
    }
    String interval = p[5].toUpperCase().startsWith("IR-") ? "0" : null;
    String[] names = Interval.getAvailableIntervals();
    for (int n = 0; n < names.length; n++) {
      if (ePart(names[n]).equalsIgnoreCase(p[5])) {
        interval = names[n];
      }
    }
    int j = typeDur.indexOf('-');
    if (interval == null || j < 0) {
      return null;
    }
    return new DescriptionTx(p[2] + "." + param + "." + typeDur.substring(0, j) + "." + interval + "."
        + typeDur.substring(j + 1) + "." + p[6]);
  }

  /** The DSS E part of an interval's name: "1Hour" 1HOUR, "15Minutes" 15MINUTE, "0" IR-DAY. */
  static String ePart(String interval) {
    if (interval.equals("0")) {
      return "IR-DAY";
    }
    String e = interval.toUpperCase();
    return e.endsWith("S") ? e.substring(0, e.length() - 1) : e;
  }
}
