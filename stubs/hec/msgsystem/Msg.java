// Stand-in for the maker's Msg: a message of the data stream, with its addressee, sender and body.
package hec.msgsystem;

import java.io.Serializable;

public class Msg implements Serializable {

  private String to;
  private String from;
  private String body;
  private int type;

  public Msg(String to, String from, String body, int type) {
    this.to = to;
    this.from = from;
    this.body = body;
    this.type = type;
  }

  public String getTo() {
    return to;
  }

  public String getFrom() {
    return from;
  }

  public String getBody() {
    return body;
  }
}
