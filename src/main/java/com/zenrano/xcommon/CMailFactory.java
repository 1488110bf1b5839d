/*
 * Builds and sends MIME e-mail through JavaMail using the SMTP settings given to the constructor.
 * Each sendMail overload fills its missing arguments with null or empty vectors and calls the
 * eight-argument sendMail. That method writes host, port, authentication and SSL/TLS settings into
 * the properties, opens a session, and assembles an HTML body with inline files plus attachments.
 * The properties are the process-wide object from System.getProperties, so values written by one
 * send stay in place for later sends and for other instances. Failures are printed, optionally
 * shown in a dialog over the parent component, and reported as false.
 */
package com.zenrano.xcommon;

import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.util.MailSSLSocketFactory;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.Component;
import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends simple mails or mails with attachments.
 * Supports:
 * - inline files as inline/related multipart
 * - secured (SSL/TLS) connexion.
 */
public class CMailFactory {
	/**
	 * May be null; when set, address failures are also shown in an error dialog over this
	 * component.
	 */
	private final Component parent;
	private final Properties mailProperties;
	private final String from;
	private final String host;
	private final String port;
	private final String username;
	private final String password;
	private final boolean ssl;
	private final boolean tls;
	/**
	 * Set in sendMail only when a username and password are configured; otherwise it stays null
	 * and the session is unauthenticated.
	 */
	private Authenticator authenticator;

	public CMailFactory(Component iParent, String iSmtpHost, String iSmtpPort, String iSmtpFrom) {
		this(iParent, iSmtpHost, iSmtpPort, iSmtpFrom, null, null, false, false, false);
	}

	public CMailFactory(Component iParent, String iSMTPHost, String iSMTPPort, String iSMTPFrom, String iSmtpUsername, String iSmtpPassword, boolean iSsl, boolean iTls, boolean iDebug) {
		parent = iParent;

		from = iSMTPFrom;
		host = iSMTPHost;
		port = iSMTPPort;
		username = iSmtpUsername;
		password = iSmtpPassword;
		ssl = iSsl;
		tls = iTls;

		// set the global mail properties
		mailProperties = System.getProperties();
		// With sendpartial on, JavaMail still delivers to the valid recipients when some addresses
		// are rejected, and it reports the rejected ones through SendFailedException.
		mailProperties.put("mail.smtp.sendpartial", true);
		mailProperties.put("mail.debug", iDebug ? "true" : "false");
	}

	public boolean sendMail(String iTo, String iSubject, String iMessage) {
		Vector aTo = new Vector();
		aTo.add(iTo);
		return sendMail(aTo, null, null, iSubject, iMessage, new Vector(), new Vector(), null);
	}

	public boolean sendMail(Vector iTo, String iSubject, String iMessage) {
		return sendMail(iTo, null, null, iSubject, iMessage, new Vector(), new Vector(), null);
	}

	public boolean sendMail(Vector iTo, String iSubject, String iMessage, Vector iInlineFiles, String iImagePrefixInHtml) {
		return sendMail(iTo, null, null, iSubject, iMessage, new Vector(), iInlineFiles, iImagePrefixInHtml);
	}

	public boolean sendMail(Vector iTo, Vector iCc, String iSubject, String iMessage, Vector iInlineFiles, String iImagePrefixInHtml) {
		return sendMail(iTo, iCc, null, iSubject, iMessage, new Vector(), iInlineFiles, iImagePrefixInHtml);
	}

	public boolean sendMail(String iTo, Vector iCc, String iSubject, String iMessage) {
		Vector aTo = new Vector();
		aTo.add(iTo);
		return sendMail(aTo, iCc, null, iSubject, iMessage, new Vector(), new Vector(), null);
	}

	/**
	 * The fifth vector goes into the attachments slot, so these files are sent as ordinary
	 * attachments rather than inline parts.
	 */
	public boolean sendMail(String iTo, Vector iCc, String iSubject, String iMessage, Vector iInlineFiles) {
		Vector aTo = new Vector();
		aTo.add(iTo);
		return sendMail(aTo, iCc, null, iSubject, iMessage, iInlineFiles, new Vector(), null);
	}

	public boolean sendMail(String iTo, Vector iCc, Vector iBcc, String iSubject, String iMessage) {
		Vector aTo = new Vector();
		aTo.add(iTo);
		return sendMail(aTo, iCc, iBcc, iSubject, iMessage, new Vector(), new Vector(), null);
	}

	public boolean sendMail(String iTo, Vector iCc, Vector iBcc, String iSubject, String iMessage, Vector iAttachment) {
		Vector aTo = new Vector();
		aTo.add(iTo);
		return sendMail(aTo, iCc, iBcc, iSubject, iMessage, iAttachment, new Vector(), null);
	}

	public boolean sendMail(Vector iTo, Vector iCc, String iSubject, String iMessage) {
		return sendMail(iTo, iCc, new Vector(), iSubject, iMessage, new Vector(), new Vector(), null);
	}

	public boolean sendMail(Vector iTo, Vector iCc, Vector iBcc, String iSubject, String iMessage) {
		return sendMail(iTo, iCc, iBcc, iSubject, iMessage, new Vector(), new Vector(), null);
	}

	/**
	 * Send an email with attachments and inline files.
	 * @param iTo email of addressee
	 * @param iCc email of delegate addressee
	 * @param iBcc email of invisible addressee
	 * @param iSubject subject of the e-mail to be sent
	 * @param iMessage message of the e-mail to be sent (can be HTML)
	 * @param iAttachments files to attach to the e-mail
	 * @param iInlineFiles files to insert inline in the e-mail
	 * @param iImagePrefixInHtml prefix of the content IDs of the inline files
	 * @return true if the e-mail was sent
	 */
	public boolean sendMail(Vector iTo, Vector iCc, Vector iBcc, String iSubject, String iMessage, Vector iAttachments, Vector iInlineFiles, String iImagePrefixInHtml) {
		System.out.println("Sending email \"" + iSubject + "\"...");
		if(iTo != null) System.out.println("- TO            : " + iTo);
		if(iCc != null) System.out.println("- CC            : " + iCc);

		// return now if no SMTP host set
		if((host.length() == 0) || (port.equalsIgnoreCase("0"))) {
			// An empty host or a port of "0" returns false before any property is written; host
			// must be non-null, because its length is read before the null checks further down.
			System.err.println("Not sending email: smtpHost=" + host + ", smtpPort=" + port + "!");
			return false;
		}

		// Both modes install a JavaMail SSL socket factory that checks server identity; if the
		// factory cannot be built, the send returns false before host or port are set.
		if(ssl || tls) {
			try {
				MailSSLSocketFactory mailSSLSocketFactory = new MailSSLSocketFactory();
				mailProperties.put("mail.smtp.ssl.socketFactory", mailSSLSocketFactory);
				mailProperties.put("mail.smtp.ssl.checkserveridentity", "true");
			}
			catch(GeneralSecurityException e) {
				System.err.println("Couldn't instanciate the Mail SSL Socket Factory!");
				return false;
			}
		}

		mailProperties.put("mail.smtp.host", (host == null ? "" : host));
		// Authentication is turned on only when the username is non-empty and the password is
		// non-null, so an empty password still counts.
		if((username == null) || (username.length() <= 0) || (password == null)) {
			mailProperties.put("mail.smtp.auth", "false");
		}
		else {
			authenticator = new CAuthenticator(username, password);
			mailProperties.put("mail.smtp.auth", "true");
		}
		mailProperties.put("mail.smtp.port", (port == null ? "" : port)); // set the smtp port

		// SSL connects with SSL from the start (implicit SSL port); TLS turns on STARTTLS on the given port.
		mailProperties.put("mail.smtp.ssl.enable", ssl ? "true" : "false");
		// STARTTLS is requested in both modes; with ssl true the connection is already encrypted
		// from the start.
		if(ssl || tls)
			mailProperties.put("mail.smtp.starttls.enable", "true");

		// A new session is built on every send from the current property values and the
		// authenticator, if any.
		Session mailSession = Session.getInstance(mailProperties, authenticator);

		try {
			// create a message
			MimeMessage message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress(from));
			message.setSubject(iSubject, "utf-8");

			// The list is shared by TO, CC and BCC, so each address keeps only its first role.
			// With TO ["a@x"] and CC [" a@x ", "b@x"], the trimmed " a@x " is skipped and only b@x
			// is added. Matching uses String.equals after trimming, so differences in case count
			// as different addresses; null and blank entries are skipped.
			Vector aRecipientList = new Vector(); // to avoid duplicate recipients
			if(iTo != null) {
				String aRecipientOnField;
				for(int i = 0; i < iTo.size(); i++) {
					aRecipientOnField = (String)iTo.get(i);
					if(aRecipientOnField != null)
						aRecipientOnField = aRecipientOnField.trim();
					if((aRecipientOnField != null) && (aRecipientOnField.length() > 0) && (aRecipientList.contains(aRecipientOnField) == false)) {
						message.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(aRecipientOnField));
						aRecipientList.add(aRecipientOnField);
					}
				}
			}
			if(iCc != null) {
				String aRecipientOnField;
				for(int i = 0; i < iCc.size(); i++) {
					aRecipientOnField = (String)iCc.get(i);
					if(aRecipientOnField != null)
						aRecipientOnField = aRecipientOnField.trim();
					if((aRecipientOnField != null) && (aRecipientOnField.length() > 0) && (aRecipientList.contains(aRecipientOnField) == false)) {
						message.addRecipient(MimeMessage.RecipientType.CC, new InternetAddress(aRecipientOnField));
						aRecipientList.add(aRecipientOnField);
					}
				}
			}
			if(iBcc != null) {
				String aRecipientOnField;
				for(int i = 0; i < iBcc.size(); i++) {
					aRecipientOnField = (String)iBcc.get(i);
					if(aRecipientOnField != null)
						aRecipientOnField = aRecipientOnField.trim();
					if((aRecipientOnField != null) && (aRecipientOnField.length() > 0) && (aRecipientList.contains(aRecipientOnField) == false)) {
						message.addRecipient(MimeMessage.RecipientType.BCC, new InternetAddress(aRecipientOnField));
						aRecipientList.add(aRecipientOnField);
					}
				}
			}
			System.out.println("- ALL RECIPIENTS: " + aRecipientList);

			// create the message part
			Multipart content = new MimeMultipart("mixed");

			// create HTML content with inline files
			MimeBodyPart msgBodyPart = null;
			// This related container becomes the first part of the outer mixed container: the HTML
			// body comes first, then the inline files it refers to by content ID. One mixed part
			// per attachment follows after it.
			Multipart inlineFilesContent = new MimeMultipart("related");

			msgBodyPart = new MimeBodyPart();
			msgBodyPart.setHeader("Content-Type", "text/html; charset=UTF-8");
			msgBodyPart.setContent(iMessage, "text/html; charset=UTF-8");
			inlineFilesContent.addBodyPart(msgBodyPart);
			// iInlineFiles and iAttachments must be non-null vectors of File, because size() and
			// the File casts run without checks.
			for(int i = 0; i < iInlineFiles.size(); i++) {
				msgBodyPart = new MimeBodyPart();

				// the file ID is the part of the file name before the first "_"
				String aFileIDs[] = ((File)iInlineFiles.elementAt(i)).getName().split("_");
				// With prefix "img" and file "logo_v2.png" the content ID is "<imglogo>", which
				// the HTML refers to as cid:imglogo. A name without "_" keeps the whole name, so
				// "logo.png" gives "<imglogo.png>". Files sharing the same leading part get the
				// same ID.
				String aFileID = aFileIDs[0];

				// add the file to the mail
				String aInlineFile = ((File)iInlineFiles.elementAt(i)).getAbsolutePath();
				msgBodyPart.setContentID("<" + iImagePrefixInHtml + aFileID + ">");
				try {
					// A file that cannot be attached only prints a stack trace, and the part is
					// still added below with its content ID.
					msgBodyPart.attachFile(aInlineFile);
				}
				catch(Exception e) {
				    e.printStackTrace();
				}
				// set after attachFile, which marks the part as an attachment
				msgBodyPart.setDisposition("inline");

				inlineFilesContent.addBodyPart(msgBodyPart);
			}
			MimeBodyPart aInlineFilesContent = new MimeBodyPart();
			aInlineFilesContent.setContent(inlineFilesContent);
			content.addBodyPart(aInlineFilesContent);

			// add attachments
			for(int i = 0; i < iAttachments.size(); i++) {
				// create the second message part
				MimeBodyPart mbp2 = new MimeBodyPart();

				// attach data file
				FileDataSource fds = new FileDataSource((File)iAttachments.elementAt(i));
				mbp2.setDataHandler(new DataHandler(fds));
				// The attachment is named after the file itself, without its directory.
				mbp2.setFileName(fds.getName());

				content.addBodyPart(mbp2);
			}

			// Send the complete message parts
			message.setContent(content);

			// send the message
			Transport.send(message);
			return true;
		}
		catch(SendFailedException e) {
			// Print cause:
			Throwable cause = e.getCause();
			// SMTPAddressFailedException carries the server's reply code, which is printed to show
			// why a recipient was refused.
			if(cause != null) {
				if(cause instanceof SMTPAddressFailedException) {
					System.err.println("sendMail: SendFailedException: " + ((SMTPAddressFailedException)cause).getReturnCode() + " / " + e.getMessage() + " / " + e.getCause());
				}
				else {
					System.err.println("sendMail:" + cause.toString() + ": " + cause.getMessage() + " / " + cause.getCause());
				}
			}
			if(parent != null) {
				StringBuffer aExplicitMessage = new StringBuffer();
				aExplicitMessage.append("<html><body><ul>");
				// Each invalid address becomes an HTML list item in the dialog; with none, the
				// list is empty.
				Address[] aInvalidAddresses = e.getInvalidAddresses();
				if(aInvalidAddresses != null) {
					for(int i = 0; i < aInvalidAddresses.length; i++)
						aExplicitMessage.append("<li>" + aInvalidAddresses[i]);
				}
				aExplicitMessage.append("</ul></body></html>");
				CUtils.showErrorMessage(parent, "Error sending the email !", e.getLocalizedMessage(), aExplicitMessage.toString(), 2);
			}
			return false;
		}
		catch(Exception e) {
			System.err.println("sendMail:" + e.toString() + ": " + e.getMessage() + " / " + e.getCause());
			return false;
		}
		catch(Throwable t) {
			// Errors outside Exception are caught as well, so every failure of sendMail ends as
			// false.
			t.printStackTrace();
			return false;
		}
	}

	@Override
    public String toString() {
		// Lists the connection settings for traces and leaves out the password.
		StringBuffer oTraces = new StringBuffer();
		oTraces.append("                      +---------------------+\n");
		oTraces.append("                      |     mailFactory     |\n");
		oTraces.append("                      +---------------------+\n");
		oTraces.append("                      - SMTP Host                          = " + host + "\n");
		oTraces.append("                      - SMTP Port                          = " + port + "\n");
		oTraces.append("                      - SMTP From                          = " + from + "\n");
		oTraces.append("                      - Auth. username                     = " + username + "\n");
		oTraces.append("                      - SSL                                = " + ssl + "\n");
		oTraces.append("                      - TLS                                = " + tls + "\n");

		return(oTraces.toString());
    }

	/**
	 * Hands the same stored username and password to JavaMail for every authentication request of
	 * the session.
	 */
	static class CAuthenticator extends javax.mail.Authenticator {
		private final String username;
		private final String password;

		public CAuthenticator(String iUsername, String iPassword) {
			username = iUsername;
			password = iPassword;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}

	/**
	 * Sends one fixed plain-text test message over SMTP port 25 with its own properties and
	 * authenticator, independent of any factory instance and its settings.
	 */
	public static void main(String[] args) throws GeneralSecurityException {
		System.out.println("- - - - send an email");

		MailSSLSocketFactory mailSSLSocketFactory = new MailSSLSocketFactory();

		Properties aProperties = new Properties();
		aProperties.put("mail.smtp.host", "smtp.free.fr");
		aProperties.put("mail.smtp.auth", "true");
		aProperties.put("mail.smtp.port", "25");
		aProperties.put("mail.debug", "true");

		Session aSession = Session.getInstance(aProperties, new javax.mail.Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication("mail.user", "<password>");
			}
		});

		try {
			Message aMessage = new MimeMessage(aSession);
			aMessage.setFrom(new InternetAddress("user@mail.example"));
			aMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse("user@mail.example"));
			aMessage.setSubject("Testing mail factory - FREE None");
			aMessage.setText("This is a test !");

			Transport.send(aMessage);

			System.out.println("Done");

		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
}
