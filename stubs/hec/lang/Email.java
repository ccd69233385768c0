// Stand-in for the maker's Email: a plain text mail sent through the SMTP server it is given,
// "host" or "host:port" (port 25 when none), with Jakarta Mail (angus-mail).
package hec.lang;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class Email {

  private Session session;
  private String from = null;
  private String subject = null;
  private String message = null;
  private boolean confirm = false;

  public Email(String smtpHost) {
    Properties props = new Properties();
    int colon = smtpHost.lastIndexOf(':');
    props.put("mail.smtp.host", colon > 0 ? smtpHost.substring(0, colon) : smtpHost);
    if (colon > 0) {
      props.put("mail.smtp.port", smtpHost.substring(colon + 1));
    }
    session = Session.getInstance(props);
  }

  /** Prints the talk with the mail server. */
  public void setDebug(boolean tf) {
    session.setDebug(tf);
  }

  public void setFrom(String from) {
    this.from = from;
  }

  /** Asks the receivers' mail programs to confirm to the sender that the mail was read. */
  public void setConfirm(boolean tf) {
    confirm = tf;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /** Sends the mail to the addresses; IOException when it cannot be sent. */
  public void sendMail(String[] to) throws IOException {
    try {
      MimeMessage mail = new MimeMessage(session);
      mail.setFrom(new InternetAddress(from));
      for (int i = 0; i < to.length; i++) {
        mail.addRecipient(Message.RecipientType.TO, new InternetAddress(to[i]));
      }
      if (confirm) {
        mail.setHeader("Disposition-Notification-To", from);
      }
      mail.setSubject(subject);
      mail.setText(message);
      mail.setSentDate(new Date());
      Transport.send(mail);
    } catch (MessagingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
