// Stand-in for the maker's hec.message.MessageClient: sends one message a TCP connection to a
// MessageServer in the server's wire format, written from the callers and the server's parser.
package hec.message;

import hec.util.Util;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

public class MessageClient implements MessageConst {

  private String clientID = null;
  private String serverAddress = null;
  private int serverPort = -1;
  private int aggregationThreshold = 0;

  /**
   * The wire form of a message:
   * UTCTime=..;LocalTime=..;From=..;MessageType=..;MessageLength=n;Message=body
   */
  public static String constructMessage(String from, String type, String body) {
    return "UTCTime=" + Util.msgTimeSecUTC() + ";LocalTime=" + Util.msgTimeSec() +
        ";From=" + from + ";MessageType=" + type + ";MessageLength=" + body.length() +
        ";Message=" + body;
  }

  /** Replaces every token in s by repl; a null repl removes the token. */
  public static String replaceString(String s, String token, String repl) {
    if (s == null || token == null || token.length() == 0) {
      return s;
    }
    return s.replace(token, repl == null ? "" : repl);
  }

  /**
   * The message server URL named by the messageServer.url setting in
   * $CWMS_HOME/config/properties/cwms.properties; null when it is not set.
   */
  public static String lookUpMessageServerUrl() {
    Properties p = new Properties();
    try {
      FileInputStream in = new FileInputStream(System.getProperty("CWMS_HOME", ".") +
          "/config/properties/cwms.properties");
      p.load(in);
      in.close();
    } catch (Exception e) {
      return null;
    }
    return p.getProperty("messageServer.url");
  }

  public void setAggregationThreshold(int threshold) {
    aggregationThreshold = threshold;
  }

  /**
   * Names this client and the server (//ip:port or ip:port) it sends to.
   * Returns null when both are usable, else the error.
   */
  public String set(String clientID, String serverURL) {
    if (clientID == null || clientID.length() == 0) {
      return "No client ID given";
    }
    if (serverURL == null) {
      return "No message server URL given";
    }
    StringTokenizer st = new StringTokenizer(serverURL, "/:");
    if (st.countTokens() != 2) {
      return "Ill-formed message server URL: " + serverURL;
    }
    String address = st.nextToken();
    int port = Util.parseInt(st.nextToken(), -1);
    if (port <= 0) {
      return "Bad port in message server URL: " + serverURL;
    }
    this.clientID = clientID;
    serverAddress = address;
    serverPort = port;
    return null;
  }

  /** Sends one message on its own connection; null when it was sent, else the error. */
  public String sendMessage(String type, String body) {
    if (clientID == null) {
      return "MessageClient not set";
    }
    try {
      Socket sock = new Socket(serverAddress, serverPort);
      OutputStream out = sock.getOutputStream();
      out.write(constructMessage(clientID, type, body).getBytes());
      out.flush();
      sock.close();
    } catch (Exception e) {
      return "Unable to send " + type + " to //" + serverAddress + ":" + serverPort + ": " + e;
    }
    return null;
  }
}
