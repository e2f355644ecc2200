/*
 * Stores composed mail on an IMAP server over imaps. saveMessage_Drafts_Templates builds a MIME
 * tree from the compose data, picks the target folder using host-specific naming, and appends the
 * message with the DRAFT flag. MoveMessage_Folder appends an already built message to Drafts on a
 * host taken from a system property. Both methods overwrite the shared static session and store on
 * each call and close the store in finally. ByteArrayDataSource lets in-memory image bytes back a
 * DataHandler.
 */
package com.dravotro.teenmail.mail.compose.mail;

import android.app.Activity;
import android.text.Html;
import android.util.Log;

import com.dravotro.teenmail.mail.Address;
import com.dravotro.teenmail.mail.compose.MessageComposeVtm;
import com.dravotro.teenmail.mail.compose.provider.MailAuthenticator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ImapMail {
	
	/**
	 * Shared by both methods and replaced on every call; valid only between connect and the
	 * finally block of the call that set it.
	 */
	private static Store store = null;
	private static Session session = null;
	
	
	/*
	 * This method that save message into mailbox Drafts.
	 */
	public static void saveMessage_Drafts_Templates(String host, String folderNme,
			String user, String password, String subject,
			String mBodyTextHtml, String from, ArrayList<Address> mArrayToAddress,
			HashMap<String, byte[]> mHashMapArrImagesSource,
			HashMap<String, String> mHashMapPathAttachFile,
			HashMap<String, byte[]> mHashMapArrImagesFwd,
			ArrayList<Address> mArrayCCAddress,
			ArrayList<Address> mArrayBCCAddress,
			Activity activity
			) throws Exception {
		
		
		// The IMAP host is derived from the SMTP host by text replacement: "smtp.server" gives
		// "imap.server", and a host without "smtp" is used unchanged.
		String hostIMAP = host.replace("smtp", "imap");
		
		Log.i("MAIL", "saveMessage_Drafts_Templates");
		Log.i("MAIL", "connect to: "+hostIMAP+"-"+folderNme);
		
		try {
			// Setup properties
			Properties props = System.getProperties();
			// Sets the protocol on the JVM-wide system properties that the session is built from.
			props.setProperty("mail.store.protocol", "imaps");
			// Session
			session = Session.getInstance(props, new MailAuthenticator(
					user, password));
			// Store
			session.setDebug(true);
			store = session.getStore("imaps");
			store.connect(hostIMAP, user, password);

			// Walks each top-level folder and its direct children, logging their names. On a gmail
			// host, a Drafts target under the "[Gmail]" parent becomes "[Gmail]/" plus the fifth
			// child's name. After that first rewrite folderNme no longer equals "Drafts", so later
			// children change nothing.
			Folder defaultFolder = store.getDefaultFolder();
			Folder[] folders = defaultFolder.list();
			for (Folder folder : folders) {
				Folder[] fs = folder.list();
				Log.i("MAIL", "-------" + folder.getName() + "------");
				for (Folder f : fs) {
					Log.i("MAIL", "->" + f.getName());
					if(hostIMAP.contains("gmail")){
						if(	folder.getName().equals("[Gmail]") &&
								folderNme.equals("Drafts")) {
							folderNme = "[Gmail]/"+fs[4].getName();
						}
					}
				}

			}
			// Yahoo hosts always use "Draft", whatever folder was asked for.
			if(hostIMAP.contains("yahoo")){
				folderNme = "Draft";
			}
			// Access to Drafts mailbox & can read
			Folder mailbox = store.getFolder(folderNme);
			mailbox.open(Folder.READ_WRITE);
			// Compose the message
			MimeMessage message = new MimeMessage(session);
			// X-Mailer carries the app's installed versionName; getPackageInfo can throw, and that
			// exception leaves through the throws clause.
			message.setHeader("X-Mailer", "Teen Mail for Android " +
					activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName);
			message.setSubject(subject);
			message.setFrom(new InternetAddress(from));
			// Add TO recipients
			InternetAddress[] arrTo = new InternetAddress[mArrayToAddress.size()];
			for (int i = 0; i < mArrayToAddress.size(); i++) {
				arrTo[i] = new InternetAddress(mArrayToAddress.get(i).getAddress(), mArrayToAddress.get(i).getPersonal());
			}
			message.addRecipients(Message.RecipientType.TO, arrTo);
			// Add CC recipients
			if(mArrayCCAddress.size() > 0){
				InternetAddress[] arrCC = new InternetAddress[mArrayCCAddress.size()];
				for (int i = 0; i < mArrayCCAddress.size(); i++) {
					arrCC[i] = new InternetAddress(mArrayCCAddress.get(i).getAddress(), mArrayCCAddress.get(i).getPersonal());
				}
				message.addRecipients(Message.RecipientType.CC, arrCC);
			}
			// Add BCC recipients
			if(mArrayBCCAddress.size() > 0){
				InternetAddress[] arrBCC = new InternetAddress[mArrayBCCAddress.size()];
				for (int i = 0; i < mArrayBCCAddress.size(); i++) {
					arrBCC[i] = new InternetAddress(mArrayBCCAddress.get(i).getAddress(), mArrayBCCAddress.get(i).getPersonal());
				}
				message.addRecipients(Message.RecipientType.BCC, arrBCC);
			}
			// Multipart & BodyPart
			Multipart multipart = new MimeMultipart("mixed");
			MimeBodyPart mainBodyPart = new MimeBodyPart();
			Multipart multipartAl = new MimeMultipart("alternative");
			mainBodyPart.setContent(multipartAl);
			multipart.addBodyPart(mainBodyPart);

			boolean hasText = false;
			// The body counts as text only if, after HTML is stripped, some character is neither
			// whitespace nor U+FFFC, the placeholder Html.fromHtml puts in place of images. A body
			// holding only images therefore gets the fixed CONTENT_PLAIN_TEXT as its plain
			// alternative.
			String textOnly = Html.fromHtml(mBodyTextHtml).toString();
			for(int i = 0; i < textOnly.length(); i++){
				String c = String.valueOf(textOnly.charAt(i));
				if(!c.equals("\ufffc") && c.trim().length() > 0){
					hasText = true;
					break;
				}
			}
			if (!hasText) {
				// Plain text BodyPart
				MimeBodyPart textPartAlternative = new MimeBodyPart();
				textPartAlternative.setContent(MessageComposeVtm.CONTENT_PLAIN_TEXT, "text/plain; charset=UTF-8");
				textPartAlternative.setHeader("Content-Transfer-Encoding", "base64");
				multipartAl.addBodyPart(textPartAlternative);
			} else {
				// Plain text BodyPart
				MimeBodyPart textPartAlternative = new MimeBodyPart();
				textPartAlternative.setContent(Html.fromHtml(mBodyTextHtml)
						.toString(), "text/plain; charset=UTF-8");
				textPartAlternative.setHeader("Content-Transfer-Encoding",
				"base64"); multipartAl.addBodyPart(textPartAlternative);
			}
			// BodyParts of related alternative with plain text
			MimeBodyPart relatedAlternativePart = new MimeBodyPart();
			Multipart relatedMultipartAl = new MimeMultipart("related");
			relatedAlternativePart.setContent(relatedMultipartAl);
			// Added after the plain part because in multipart/alternative the last part is the
			// preferred one, so capable clients show the HTML.
			multipartAl.addBodyPart(relatedAlternativePart);
			// Html text BodyPart
			MimeBodyPart textPartAlternativeHtml = new MimeBodyPart();
			// The plain part is sent as base64, the HTML part as 8bit.
			textPartAlternativeHtml.setHeader("Content-Transfer-Encoding", "8bit");
			textPartAlternativeHtml.setContent(mBodyTextHtml, "text/html; charset=UTF-8");
			relatedMultipartAl.addBodyPart(textPartAlternativeHtml);
			// Add Images into compose body
			if (mHashMapArrImagesSource.size() > 0) {
				Iterator<Entry<String, byte[]>> it = mHashMapArrImagesSource.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, byte[]> pairs = it.next();
					MimeBodyPart attachPart = new MimeBodyPart();
					attachPart.setDisposition(MimeBodyPart.INLINE);
					DataSource datatsource;
					datatsource = new ByteArrayDataSource(pairs.getValue(), "image/gif");
					DataHandler datahandler = new DataHandler(datatsource);
					attachPart.setDataHandler(datahandler);
					attachPart.setFileName(pairs.getKey());
					// Each key serves as both the file name and the Content-ID "<key>", which is
					// how HTML in a related part addresses an image as cid:key.
					attachPart.setHeader("Content-ID", "<" + pairs.getKey() + ">");
					relatedMultipartAl.addBodyPart(attachPart);
				}
			}
			// Add images forwarded
			if(mHashMapArrImagesFwd.size() > 0){
				Iterator<Entry<String, byte[]>> it = mHashMapArrImagesFwd.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, byte[]> pairs = it.next();
					MimeBodyPart attachPartFw = new MimeBodyPart();
					attachPartFw.setDisposition(MimeBodyPart.ATTACHMENT);
					DataSource datatsourceFw;
					datatsourceFw = new ByteArrayDataSource(pairs.getValue(), "image/*");
					DataHandler datahandlerFw = new DataHandler(datatsourceFw);
					attachPartFw.setDataHandler(datahandlerFw);
					attachPartFw.setFileName(pairs.getKey());
					// This header replaces the ATTACHMENT disposition set above, so forwarded
					// images go out as inline with the key as file name. They sit in the mixed
					// part rather than in related, and get no Content-ID.
					attachPartFw.setHeader("Content-disposition", "inline; filename="+pairs.getKey());
					multipart.addBodyPart(attachPartFw);
				}
			}
			// Add other files were attached
			if (mHashMapPathAttachFile.size() > 0) {
				Iterator<Entry<String, String>> it = mHashMapPathAttachFile.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
					MimeBodyPart attachPart = new MimeBodyPart();
					attachPart.setDisposition(MimeBodyPart.ATTACHMENT);
					// The map key is the name shown to the recipient and the value is the file
					// path; attachFile reads the path, then setFileName replaces the file's own
					// name with the key.
					attachPart.attachFile(new File(pairs.getValue()));
					attachPart.setFileName(pairs.getKey());
					multipart.addBodyPart(attachPart);
				}
			}
			// Set the content, mark it as draft and store it in the folder
			message.setContent(multipart);
			// saveChanges comes after all content and flags are set, so headers such as
			// Content-Type and Message-ID reflect the final tree before the append.
			message.setFlag(Flags.Flag.DRAFT, true);
			message.saveChanges();
			Message[] messages = new Message[] { message };
			mailbox.appendMessages(messages);
		} catch (MessagingException e) {
			// Only MessagingException is logged before being rethrown; other failures, such as an
			// unreadable attachment file, propagate unlogged, and the store is still closed.
			e.printStackTrace();
			throw e;
		} finally {
			store.close();
		}
	
	
	}

	public static void MoveMessage_Folder(String user, String password,
			MimeMessage message) throws Exception {
		
		Log.i("ImapMail", "MoveMessage_Folder");
		try {
			// Setup properties
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");
			// Session
			session = Session.getInstance(props, new MailAuthenticator(
					user, password));
			// Store
			session.setDebug(true);
			store = session.getStore("imaps");
			Log.i("CHECK", "connect to:"+ user);
			// The host comes from the system property teenmail.imap.move.host, with a fixed
			// default when it is unset.
			store.connect(System.getProperty("teenmail.imap.move.host", "203.0.113.10"), user, password);
		
			// Access to Drafts mailbox & can read
			Folder mailbox = store.getFolder("Drafts");
			mailbox.open(Folder.READ_WRITE);
			
			// Appends a copy of the given message; nothing is removed from any other folder here.
			Message[] messages = new Message[] { message };
			mailbox.appendMessages(messages);
		} catch (MessagingException e) {
			e.printStackTrace();
			throw e;
		} finally {
			store.close();
		}
	}

	/**
	 * Read-only DataSource over an in-memory array; each getInputStream call returns a new stream
	 * positioned at the start of the data.
	 */
	public static class ByteArrayDataSource implements DataSource {

		private byte[] data;
		private String type;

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

		public String getContentType() {
			// The data-only constructor leaves type null, which is then reported as the generic
			// binary type.
			if (type == null)
				return "application/octet-stream";
			else
				return type;
		}

		public InputStream getInputStream() throws IOException {
			return (new ByteArrayInputStream(data));
		}

		public String getName() {
			return ("ByteArrayDataSource");
		}

		public OutputStream getOutputStream() throws IOException {
			// Writing is refused, so this source can only be read.
			throw (new IOException("Not Supported"));
		}
	}

}
