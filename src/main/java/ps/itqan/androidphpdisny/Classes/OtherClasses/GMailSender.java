/*
 * A sender is built once with its account; addAttachment adds file parts to a multipart kept in
 * the object. Each sendMail puts a fresh text part at the front of that multipart, sends it
 * through the authenticated session, then takes the text part out again. Attachments are never
 * cleared, so every later sendMail on the same object carries all files added so far, and a file
 * must be added before the send that should include it.
 */
package ps.itqan.androidphpdisny.Classes.OtherClasses;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail with optional file attachments over SMTP (JavaMail), authenticated with the given
 * account. The SMTP settings default to Gmail over SSL; any "mail.*" system property overrides
 * them (e.g. -Dmail.smtp.host=127.0.0.1 -Dmail.smtp.port=2525 -Dmail.smtp.ssl.enable=false).
 */
public class GMailSender {
    private final String user;
    private final String password;
    private final Session session;
    private final Multipart multipart = new MimeMultipart();

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", "smtp.gmail.com");
        props.setProperty("mail.smtp.port", "465");
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.ssl.enable", "true");
        props.setProperty("mail.smtp.connectiontimeout", "20000");
        props.setProperty("mail.smtp.timeout", "30000");
        for (String key : System.getProperties().stringPropertyNames())
            if (key.startsWith("mail."))
                props.setProperty(key, System.getProperty(key));
        // The session calls this with the stored account whenever the SMTP server asks for a login
        // during Transport.send.
        session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(GMailSender.this.user, GMailSender.this.password);
            }
        });
    }

    public void addAttachment(String filePath) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(filePath)));
        // Only the last path element is sent as the name; the file itself is read when the message
        // is written out, so a missing file fails in sendMail rather than here.
        part.setFileName(new File(filePath).getName());
        multipart.addBodyPart(part);
    }

    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject, "UTF-8");
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8");
        // Index 0 puts the body ahead of the attachments, as the first part of the message.
        multipart.addBodyPart(text, 0);
        try {
            message.setContent(multipart);
            if (recipients.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            Transport.send(message);
        } finally {
            // The text part is removed even when sending fails, so a retry does not carry two body
            // parts.
            multipart.removeBodyPart(text);
        }
    }
}
