// Stand-in for the maker's Const: the storage replace rules, by number and by name.
package hec.lang;

public class Const {

  /** Stored values between the first and last time of the new ones are removed, then the new ones go in. */
  public static final int DELETE_INSERT = 100;
  /** Each new value replaces a stored one at the same time; other stored values stay. */
  public static final int REPLACE_ALL = 101;

  /**
   * The rule of a number ("100") or a name ("Delete Insert", "REPLACE_ALL"), in any case and
   * optionally followed by "Override"; Integer.MIN_VALUE when it names none.
   */
  public static int getRuleNumber(String s) {
    if (s == null) {
      return Integer.MIN_VALUE;
    }
    String rule = s.trim().toUpperCase().replace('_', ' ');
    if (getOverrideProtection(rule)) {
      rule = rule.substring(0, rule.length() - "OVERRIDE".length()).trim();
    }
    if (rule.equals("DELETE INSERT") || rule.equals("" + DELETE_INSERT)) {
      return DELETE_INSERT;
    }
    if (rule.equals("REPLACE ALL") || rule.equals("" + REPLACE_ALL)) {
      return REPLACE_ALL;
    }
    return Integer.MIN_VALUE;
  }

  /** True when the rule text ends with "Override": the store may overwrite protected values. */
  public static boolean getOverrideProtection(String s) {
    return s != null && s.trim().toUpperCase().endsWith("OVERRIDE");
  }
}
