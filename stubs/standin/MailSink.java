// Stand-in for the mail server (SMTP) that programs send their mail through: it takes every
// mail on its address and prints who sent it, to whom, its subject and its text (subethasmtp).
package standin;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.helper.BasicMessageListener;
import org.subethamail.smtp.server.SMTPServer;

public class MailSink implements BasicMessageListener {

  public static void start(String host, int port) throws Exception {
    SMTPServer.port(port).bindAddress(InetAddress.getByName(host)).messageHandler(new MailSink()).build().start();
  }

  public void messageArrived(MessageContext context, String from, String to, byte[] data) {
    try {
      MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
      System.out.println("Mail from " + from + " to " + to + ": " + mail.getSubject() + ": " + String.valueOf(mail.getContent()).trim());
    } catch (Exception e) {
      System.out.println("Mail from " + from + " to " + to + ": " + new String(data));
    }
  }
}
