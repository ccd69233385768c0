/*
 * Builds each action kind directly and checks the codes and fields it reports. A plain Action's
 * option is Integer.MIN_VALUE when the constructor takes none. UpdateAction keeps the new key and
 * data as its main key and data, and the old ones as its "from" values. A return value is stored
 * trimmed.
 */
package wcds.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The action codes and what each kind of action carries. */
class ActionTest {

  @Test
  void codes() {
    Action retrieve = new Action("data", "KEY.A", 1000, "DBI", "me");
    assertEquals(1000, retrieve.getAction());
    // The five-argument constructor has no option argument, so getOption returns
    // Integer.MIN_VALUE.
    assertEquals(Integer.MIN_VALUE, retrieve.getOption());
    assertEquals("KEY.A", retrieve.getDescription());
    // The six-argument form takes the option after the action code and accepts a null description.
    Action delete = new Action("data", null, 3000, 3300, "DBI", "me");
    assertEquals(3300, delete.getOption());
    assertNull(delete.getDescription());

    // Arguments go old data, old key, new data, new key; the getters below show the new pair is
    // the primary one.
    UpdateAction update = new UpdateAction("old", "OLD.KEY", "new", "NEW.KEY", "DBI", "me");
    assertEquals(4000, update.getTransactionType());
    assertEquals("NEW.KEY", update.getKey());
    assertEquals("new", update.getData());
    assertEquals("OLD.KEY", update.getFromKey());
    assertEquals("old", update.getFromData());

    StatusAction status = new StatusAction("me");
    assertEquals(5000, status.getAction());
    assertEquals("me", status.getSource());

    // Leading and trailing spaces and the newline are removed when the value is stored.
    retrieve.setReturnValue(" T \n");
    assertEquals("T", retrieve.getReturnValue());
  }
}
