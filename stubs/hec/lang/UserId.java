// Stand-in for the maker's UserId: the id of the user running the program.  The stand-in takes
// the system's user name and asks no one.
package hec.lang;

public class UserId {

  private static String userId = null;

  public static void buildUserId(boolean ask) {
    userId = System.getProperty("user.name");
  }

  public static String getUserId() {
    if (userId == null) {
      buildUserId(false);
    }
    return userId;
  }
}
