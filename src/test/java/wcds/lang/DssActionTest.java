/*
 * Parses DSS request bodies, from semicolon-separated key=value text, into a DssAction through the
 * Msg constructor and checks what the parse yields. A good body sets isSet and gives times in UTC
 * milliseconds, the server and path split from each file URL, and a rule with override protection.
 * A bad body leaves isSet false and records one fatal error message naming the first problem the
 * test provokes.
 */
package wcds.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.msgsystem.Msg;

import org.junit.jupiter.api.Test;

/** A DSS request parsed from a message body, and the bodies it refuses. */
class DssActionTest {

  static DssAction parse(String body) {
    return new DssAction(new Msg("DBI", "VT", body, 5));
  }

  /**
   * Seven ';'-separated tokens, the count the parser requires.
   */
  static final String BODY = "RequestType=DoFunction;Function=PostToOracle;TZ=America/Chicago;"
      + "StartTimeStandard=01Jul2024 0000;EndTime=01Jul2024 0600;SourceDss=//127.1.1.1:1199/data/post.dss;"
      + "ListFile=//127.1.1.1:1199/data/post.list;ReplaceRule=Replace All Override";

  @Test
  void parsesABody() {
    DssAction a = parse(BODY);
    assertTrue(a.isSet());
    assertEquals(2000, a.getTransactionType());
    // standard time has no daylight saving: 00:00 CST is 06:00 UTC, 06:00 CDT is 11:00 UTC
    assertEquals(1719813600000L, a.getStartTime());
    assertEquals(1719831600000L, a.getEndTime());
    assertEquals("//127.1.1.1:1199/DssFileManager", a.getDssServer());
    assertEquals("/data/post.dss", a.getDssFilePath());
    // The list file URL splits the same way, but the server gets the name FileManager.
    assertEquals("//127.1.1.1:1199/FileManager", a.getFileServer());
    assertEquals("/data/post.list", a.getListFilePath());
    assertEquals(101, a.getRule());
    // The word "Override" in the storage option turns on override protection.
    assertTrue(a.getOverrideProtection());
  }

  @Test
  void refusesBadBodies() {
    // Three tokens give the count error before any field is checked.
    DssAction a = parse("RequestType=DoFunction;Function=ExtractToDss;TZ=UTC");
    assertFalse(a.isSet());
    assertEquals("DssAction: Only 3 tokens. Should have 7 tokens delimited by ';'.", a.getFatalError());
    assertEquals("Invalid Function: Copy", parse(BODY.replace("PostToOracle", "Copy")).getFatalError());
    // "31Jun2024" is not a calendar date, so the end time is refused as an invalid local time.
    assertEquals("Invalid Local End Time: 31Jun2024 0600", parse(BODY.replace("01Jul2024 0600", "31Jun2024 0600")).getFatalError());
    assertEquals("Invalid Storage Option: Keep Some", parse(BODY.replace("Replace All Override", "Keep Some")).getFatalError());
    // An end time earlier than the start parses field by field, but it fails the final order
    // check.
    DssAction backwards = parse(BODY.replace("01Jul2024 0600", "30Jun2024 2300"));
    assertFalse(backwards.isSet());
    assertEquals("Start time must be before End time.", backwards.getFatalError());
  }
}
