/*
 * Builds and sends SMTP mail with JavaMail through shared static state. AuthenticationJavaMail
 * must run first, because it stores the session that Create_Message attaches to each new message
 * and that disconnectSmtp asks for a transport. Create_Message nests the parts as a mixed part.
 * That part holds an alternative part (plain text, then a related part with the HTML body and its
 * inline images), followed by forwarded byte attachments and file attachments. Before the body is
 * used, certain font tags are stripped from the HTML and an Arial font is added to its body tag.
 * ByteArrayDataSource feeds in-memory bytes to the inline image and forwarded parts.
 */
package com.dravotro.teenmail.mail.compose.mail;

import android.app.Activity;
import android.text.Html;

import com.dravotro.teenmail.mail.Address;
import com.dravotro.teenmail.mail.compose.MessageComposeVtm;
import com.dravotro.teenmail.mail.compose.provider.JSSEProvider;
import com.dravotro.teenmail.mail.compose.provider.MailAuthenticator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SmtpMail {

    /**
     * Replaced on each AuthenticationJavaMail call and null until the first one, so the other
     * methods depend on that call having run.
     */
    private static Session session;
    /**
     * Assigned only in disconnectSmtp.
     */
    private static Transport transport;

    static {
        // Runs once when the class loads, so the provider is registered before any session exists.
        Security.addProvider(new JSSEProvider());
    }

    public static void AuthenticationJavaMail(String userName, String passWord, String mailHost) throws
            MessagingException {

        // System.getProperties returns the JVM-wide properties object, so these settings are
        // written into it and stay for the whole process, not just this session.
        Properties props = System.getProperties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", mailHost);
        props.put("mail.debug", "false");
        props.put("mail.smtp.auth", "true");
        // On port 587 the connection opens unencrypted and is then upgraded by STARTTLS;
        // mail.smtp.auth makes JavaMail log in through the authenticator.
        props.put("mail.smtp.port", "587");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.socketFactory.port", "587");

        // The authenticator supplies the user name and password when the server asks for login. A
        // new session each time, so a changed account or password is the one that signs in.
        session = Session.getInstance(props, new MailAuthenticator(userName, passWord));
        session.setDebug(false);
    }


    public static void disconnectSmtp() throws MessagingException {
        // Needs the session set by AuthenticationJavaMail.
        transport = session.getTransport("smtp");
        transport.close();
    }

    public static void Send_Message(Message message) throws MessagingException {
        // The static Transport.send connects, sends and closes using the session the message was
        // created with, so it never touches the transport field.
        Transport.send(message);
    }

    public static MimeMessage Create_Message(String subject, String body, String sender,
                                             ArrayList<Address> TO, HashMap<String, byte[]> hmapImg,
                                             HashMap<String, String> hashMap_Attach,
                                             HashMap<String, byte[]> hmapFwd,
                                             ArrayList<Address> CC, ArrayList<Address> BCC,
                                             Activity activity)
            throws Exception {
        MimeMessage message = new MimeMessage(session);

        // The version comes from the installed package, and a failed package lookup propagates as
        // the declared Exception.
        String custom_X_Mailer = "Teenmail for Android " +
                activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

        message.setHeader("X-Mailer", custom_X_Mailer);
        message.setSubject(subject);
        message.setFrom(new InternetAddress(sender));

        // TO is added even when the list is empty, while CC and BCC below are skipped when empty;
        // each entry keeps its display name beside the address.
        InternetAddress[] addressTo = new InternetAddress[TO.size()];
        int i;
        for (i = 0; i < TO.size(); i++) {
            addressTo[i] = new InternetAddress(TO.get(i).getAddress(),
                    TO.get(i).getPersonal());
        }
        message.addRecipients(Message.RecipientType.TO, addressTo);

        if (!CC.isEmpty()) {
            InternetAddress[] addressCc = new InternetAddress[CC.size()];
            for (i = 0; i < CC.size(); i++) {
                addressCc[i] = new InternetAddress(CC.get(i).getAddress(),
                        CC.get(i).getPersonal());
            }
            message.addRecipients(Message.RecipientType.CC, addressCc);
        }

        if (!BCC.isEmpty()) {
            InternetAddress[] addressBcc = new InternetAddress[BCC.size()];
            for (i = 0; i < BCC.size(); i++) {
                addressBcc[i] = new InternetAddress(BCC.get(i).getAddress(),
                        BCC.get(i).getPersonal());
            }
            message.addRecipients(Message.RecipientType.BCC, addressBcc);
        }

        // Parts are attached by reference, so content added to mp_alternative later still ends up
        // inside mixedMultipart.
        Multipart mixedMultipart = new MimeMultipart("mixed");
        MimeBodyPart alternativePart = new MimeBodyPart();
        Multipart mp_alternative = new MimeMultipart("alternative");
        alternativePart.setContent(mp_alternative);
        mixedMultipart.addBodyPart(alternativePart);

        // Font tags are cleaned before the Arial style is added; for example "<body>" becomes
        // "<body style='font-family:Arial;'>".
        body = setFont4Body(removeIncorrectFontSize(body));


        // Check whether the body contains anything besides inline image placeholders.
        String plainText = Html.fromHtml(body).toString();
        // Html.fromHtml renders each image as U+FFFC, so any other character but spaces and line
        // breaks sets hasText.
        boolean hasText = false;
        for (i = 0; i < plainText.length(); i++) {

            String checkTmp = String.valueOf(plainText.charAt(i));
            // trim drops characters up to U+0020, so tabs and line breaks do not count as text,
            // but a non-breaking space does.
            if (!checkTmp.equals("\ufffc") && checkTmp.trim().length() > 0) {

                hasText = true;
                break;

            }

        }

        // <-- check hasText if true: content html has text
        // or attach file
        if (!hasText) {

            MimeBodyPart plainTextPart = new MimeBodyPart();
            // When the body holds only images or blank space, a fixed text constant from
            // MessageComposeVtm stands in for the plain alternative.
            plainTextPart.setContent(MessageComposeVtm.CONTENT_PLAIN_TEXT, "text/plain; charset=UTF-8");
            // Sets this part's transfer encoding to base64.
            plainTextPart.setHeader("Content-Transfer-Encoding", "base64");
            mp_alternative.addBodyPart(plainTextPart);

        } else {
            // add plain text
            MimeBodyPart plainTextPart = new MimeBodyPart();
            plainTextPart.setContent(Html.fromHtml(body).toString(),
                    "text/plain; charset=UTF-8");
            plainTextPart.setHeader("Content-Transfer-Encoding", "base64");
            mp_alternative.addBodyPart(plainTextPart);
            // end add plain text

        }
        // add html
        MimeBodyPart relatedPart = new MimeBodyPart();
        Multipart relatedMultipart = new MimeMultipart("related");
        relatedPart.setContent(relatedMultipart);
        mp_alternative.addBodyPart(relatedPart);

        MimeBodyPart htmlPart = new MimeBodyPart();

        htmlPart.setContent(body, "text/html; charset=UTF-8");
        htmlPart.setHeader("Content-Transfer-Encoding", "base64");
        relatedMultipart.addBodyPart(htmlPart);
// check hmapImg is if is not empty
        if (!hmapImg.isEmpty()) {
// read hmapimg to add to message
            for (Map.Entry<String, byte[]> mapImg : hmapImg.entrySet()) {

                MimeBodyPart messageBodyPartImg = new MimeBodyPart();

                messageBodyPartImg.setDisposition("inline");

                // Every inline image is typed image/gif, whatever its bytes are.
                DataSource source = new ByteArrayDataSource(mapImg.getValue(), "image/gif");
                DataHandler dataHandler = new DataHandler(source);
                messageBodyPartImg.setDataHandler(dataHandler);
                messageBodyPartImg.setFileName(mapImg.getKey());
                // The key becomes both the file name and the Content-ID in angle brackets, so an
                // HTML reference cid:key resolves to this part.
                messageBodyPartImg.setHeader("Content-ID",
                        new StringBuilder("<").append(mapImg.getKey()).append(">").toString());
                relatedMultipart.addBodyPart(messageBodyPartImg);

            }


        }

        if (!hmapFwd.isEmpty()) {

            for (Map.Entry<String, byte[]> fwdEntry : hmapFwd.entrySet()) {

                MimeBodyPart fwdPart = new MimeBodyPart();
                fwdPart.setDisposition("attachment");

                DataSource source = null;


                if (fwdEntry.getKey().contains(".jpg") || fwdEntry.getKey().contains(".jpeg") || fwdEntry.getKey().contains(".gif") || fwdEntry.getKey().contains(".png")) {

                    source = new ByteArrayDataSource(fwdEntry.getValue(), "image/*");
                } else if (fwdEntry.getKey().contains(".doc") || fwdEntry.getKey().contains(".xls") || fwdEntry.getKey().contains(".ppt") || fwdEntry.getKey().contains(".txt")) {
                    source = new ByteArrayDataSource(fwdEntry.getValue(), "application/octet-stream");
                } else {
                    source = new ByteArrayDataSource(fwdEntry.getValue(), "application/octet-stream");
                }

                DataHandler dataHandler = new DataHandler(source);
                fwdPart.setDataHandler(dataHandler);
                fwdPart.setFileName(fwdEntry.getKey());
                fwdPart.setDisposition("attachment");
                mixedMultipart.addBodyPart(fwdPart);

            }

        }
// check attach file is not empty.
        // if not empty: attach file to message
        if (!hashMap_Attach.isEmpty()) {

            for (Map.Entry<String, String> map : hashMap_Attach.entrySet()) {

                MimeBodyPart attachPart = new MimeBodyPart();
                attachPart.setDisposition("attachment");
                // attachFile reads the file at the path in the value when the message is written,
                // so the file must still exist at send time.
                attachPart.attachFile(new File(map.getValue()));
                // Replaces the file name taken from the path with the map key.
                attachPart.setFileName(map.getKey());
                mixedMultipart.addBodyPart(attachPart);

            }

        }
        message.setContent(mixedMultipart);
        // Records when the message was built, not when it is sent.
        message.setSentDate(new Date());

        return message;
    }

    /**
     * Adds font-family:Arial to the first body tag. An existing single-quoted style gets it
     * prepended, e.g. "<body style='color:red'>" becomes "<body
     * style='font-family:Arial;color:red'>"; a bare "<body>" gets a new style, and any other body
     * tag is left as it is.
     */
    private static String setFont4Body(String body) {
        if (body.contains("<body style='")) {
            body = body.replaceFirst("<body style='",
                    "<body style='font-family:Arial;");
        } else {
            body = body.replaceFirst("<body>",
                    "<body style='font-family:Arial;'>");
        }
        return body;
    }

    /**
     * Turns zero-size and black font tags into bare <font>, then removes doubled pairs. For
     * example, <font size="0"><font color="#000000">x</font></font> becomes
     * <font><font>x</font></font> and then x, while a single match such as <font size="0">x</font>
     * stays as <font>x</font>. Null is returned as it is.
     */
    private static String removeIncorrectFontSize(String str) {
        if (str != null && str != "") {
            String[] removeText = new String[]{"<font size =\"0\">", "<font size=\"0\">",
                    "<font color =\"#000000\">", "<font color=\"#000000\">"};

            for (String  temp : removeText) {
                str = str.replaceAll(temp, "<font>");
            }

            str = str.replaceAll("<font><font>", "");
            str = str.replaceAll("</font></font>", "");
        }
        return str;
    }

    /**
     * A read-only DataSource over a byte array, held by reference.
     */
    public static class ByteArrayDataSource implements DataSource {
        private String type;
        private byte[] data;

        public ByteArrayDataSource(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }

        public ByteArrayDataSource(byte[] data) {
            this.data = data;
        }

        public ByteArrayDataSource(String type) {
            this.type = type;
        }

        @Override
        public String getContentType() {
            // A null type, as left by the data-only constructor, falls back to
            // application/octet-stream.
            return type == null ? "application/octet-stream" : type;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Each call returns a fresh stream, so the content can be read more than once.
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName() {
            return "ByteArrayDataSource";
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Not Supported");
        }
    }
}
