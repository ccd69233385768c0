// Stand-in for a client application logged in to the login server: it prints what it is sent.
package standin;

import hec.csinterface.LoginCallback;

import java.awt.Color;

public class LoginClient implements LoginCallback {

  private String name = null;

  public LoginClient(String name) {
    this.name = name;
  }

  public void postDataStreamStatus(String dataStreamName, String message, Color color) {
    System.out.println(name + " data stream status " + dataStreamName + " [" + colorText(color) + "]: " + message);
  }

  public void postAlarmMessage(String message, Color foreground, Color background) {
    System.out.println(name + " alarm [" + colorText(foreground) + " on " + colorText(background) + "]: " + message);
  }

  static String colorText(Color c) {
    return c == null ? "none" : c.getRed() + "," + c.getGreen() + "," + c.getBlue();
  }
}
