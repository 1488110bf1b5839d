package acme;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.utils.CConversionUtils;

/**
 * the mails the program sends reach the SMTP server named in xstudio.conf: a real
 * GreenMail server on a free local port. The mail factory is built from the conf file as the REST
 * server's init builds it.
 */
public class MailNotificationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GreenMail smtpServer;
    private CMailFactory previousFactory;

    @Before
    public void startSmtpServer()
    {
        smtpServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtpServer.start();
        previousFactory = AppSettings.mailFactory;
    }

    @After
    public void stopSmtpServer()
    {
        AppSettings.mailFactory = previousFactory;
        smtpServer.stop();
    }

    /** the factory of ApiServlet.init from the SMTP settings of xstudio.conf */
    private CMailFactory mailFactoryFromConf(String pHost, int pPort) throws Exception
    {
        File lFile = folder.newFile("xstudio.conf");
        try (FileWriter lWriter = new FileWriter(lFile))
        {
            lWriter.write("smtp.host=" + pHost + "\nsmtp.port=" + pPort + "\nsmtp.from=xstudio@localhost\n"
                + "smtp.username=\nsmtp.password=\nsmtp.secure.connection=None\n");
        }
        CApplicationConfProperties lConf = new CApplicationConfProperties(lFile.getPath());
        String lProtocol = lConf.getSmtpSecureConnection();
        return new CMailFactory(null, lConf.getSmtpHost(), lConf.getSmtpPort(), lConf.getSmtpFrom(), lConf.getSmtpUsername(),
            lConf.getSmtpPassword(), lProtocol.equals("SSL"), lProtocol.equals("TLS"), false);
    }

    /**
     * ApiHandlers.resetPassword: the reset mail goes to the user's address. Its body comes from
     * export/xsl/email_user_password_reset.xslt (without it the body is null and nothing is sent).
     */
    @Test
    public void passwordResetMailReachesTheConfiguredServer() throws Exception
    {
        AppSettings.mailFactory = mailFactoryFromConf("127.0.0.1", smtpServer.getSmtp().getPort());

        new PasswordResetEmailThread("jdoe@example.com", new Vector(), false, true,
            "<username>jdoe</username><token>dG9rZW4=</token>").start();

        assertTrue("no mail reached the SMTP server", smtpServer.waitForIncomingEmail(15000, 1));
        jakarta.mail.internet.MimeMessage lMail = smtpServer.getReceivedMessages()[0];
        assertEquals("[XStudio User Password Reset] [jdoe]", lMail.getSubject().trim());
        assertEquals("jdoe@example.com", lMail.getAllRecipients()[0].toString());
        assertEquals("xstudio@localhost", lMail.getFrom()[0].toString());
    }

    /**
     * SessionMonitor at the end of a session: the report goes to the operator, followers in CC; an
     * operator also listed as follower gets it once, as TO.
     */
    @Test
    public void sessionReportReachesOperatorAndFollowersOnce() throws Exception
    {
        AppSettings.mailFactory = mailFactoryFromConf("127.0.0.1", smtpServer.getSmtp().getPort());
        Vector lFollowers = new Vector();
        lFollowers.add("operator@example.com");
        lFollowers.add(" follower@example.com ");

        new EmailSessionTask("operator@example.com", lFollowers, true, "<id>7</id><name>nightly</name>").start();

        assertTrue("the mails did not reach the SMTP server", smtpServer.waitForIncomingEmail(15000, 1));
        jakarta.mail.internet.MimeMessage[] lMails = smtpServer.getReceivedMessages();
        assertEquals(2, lMails.length);
        assertEquals("[XStudio Session Report] [7] nightly", lMails[0].getSubject());
        assertEquals("operator@example.com", lMails[0].getRecipients(jakarta.mail.Message.RecipientType.TO)[0].toString());
        assertEquals(1, lMails[0].getRecipients(jakarta.mail.Message.RecipientType.CC).length);
        assertEquals("follower@example.com", lMails[0].getRecipients(jakarta.mail.Message.RecipientType.CC)[0].toString());
    }

    /** the defect mail's body lists the people of the defect xml (<assignedTo name email/>) with their names */
    @Test
    public void defectMailBodyNamesTheAssignee() throws Exception
    {
        assertTrue(new EmailNotificationThread("2026-01-05 10:00:00", "<id>3</id><name>crash</name><status>1</status>"
            + "<reporter name=\"admin\" email=\"\"/><assignedTo name=\"John Doe\" email=\"jdoe@example.com\"/>").html.contains("John Doe"));
    }

    /**
     * a failed testcase's mail, from an agent session (InstanceSessionThread) and from a manual
     * launcher: the image of the content (an attachment of table_folder_attach in the database) goes
     * inline under the content id the body refers to; the operator is TO, the follower CC and the
     * testcase's attachment stays attached.
     */
    @Test
    public void failedTestcaseMailsCarryTheContentImageInline() throws Exception
    {
        AppSettings.mailFactory = mailFactoryFromConf("127.0.0.1", smtpServer.getSmtp().getPort());
        String lDatabaseName = "xs_test_mail_" + System.currentTimeMillis();
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        File lImage = new File(ErrorHandler2.tempFolder, "12_logo.png");
        try
        {
            AppSettings.activeTabIndex = 4;
            AppSettings.connectionFactory = new CConnectionFactory("jdbc:mariadb://127.0.0.1:3306/" + lDatabaseName, "xstudio", "xstudio", 4,
                false, null, 0, false, null, null, 0, 0);
            assertEquals(0, new DatabaseInserter().initDatabase());
            ServiceLocator.setReader(new UniqueNameGenerator());
            try (Connection lConnection = AppSettings.connectionFactory.getConnection();
                 Statement lStatement = lConnection.createStatement())
            {
                lStatement.executeUpdate("INSERT INTO table_folder_attach (attachment_id, folder_id, attachment_name) VALUES (12, 1, 'logo.png')");
                lStatement.executeUpdate("INSERT INTO table_folder_attach_data (attachment_id, revision, storage, attachment_data) VALUES (12, 1, 1, 'png bytes')");
            }
            new File(ErrorHandler2.tempFolder).mkdirs();
            Vector lFollowers = new Vector();
            lFollowers.add("follower@example.com");
            Vector lAttachments = new Vector();
            lAttachments.add(folder.newFile("trace.log"));
            String lContent = "<id>TC_5</id><name>login</name><result>2</result><executionStep>[img]12_logo.png[/img]</executionStep>";

            new EmailNotifier("operator@example.com", lFollowers, lAttachments, lContent).sendNotification();
            new EmailBuilderThread("operator@example.com", lFollowers, lAttachments, lContent).start();

            // each mail arrives once for the operator and once for the follower
            for (int i = 0; i < 150 && smtpServer.getReceivedMessages().length < 4; i++)
            {
                Thread.sleep(100);
            }
            assertEquals("the mails did not reach the SMTP server", 4, smtpServer.getReceivedMessages().length);
            for (jakarta.mail.internet.MimeMessage lMail : smtpServer.getReceivedMessages())
            {
                assertEquals("operator@example.com", lMail.getRecipients(jakarta.mail.Message.RecipientType.TO)[0].toString());
                assertEquals("follower@example.com", lMail.getRecipients(jakarta.mail.Message.RecipientType.CC)[0].toString());
                jakarta.mail.internet.MimeMultipart lMixed = (jakarta.mail.internet.MimeMultipart) lMail.getContent();
                assertEquals(2, lMixed.getCount());
                assertEquals("trace.log", lMixed.getBodyPart(1).getFileName());
                jakarta.mail.internet.MimeMultipart lRelated = (jakarta.mail.internet.MimeMultipart) lMixed.getBodyPart(0).getContent();
                assertEquals("the html body and the inline image", 2, lRelated.getCount());
                jakarta.mail.internet.MimeBodyPart lInline = (jakarta.mail.internet.MimeBodyPart) lRelated.getBodyPart(1);
                assertEquals("inline", lInline.getDisposition());
                assertEquals("png bytes", new String(lInline.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                // the content id is the sender's random id followed by the attachment id, as the body's reference
                String lContentId = lInline.getContentID();
                assertTrue(lContentId, lContentId.matches("<[0-9]+12>"));
                assertEquals("<img src=\"cid:" + lContentId.substring(1, lContentId.length() - 1) + "\"/>",
                    CConversionUtils.replacePseudoImagesInEmailContent("[img]12_logo.png[/img]", lContentId.substring(1, lContentId.length() - 3)));
            }
        }
        finally
        {
            lImage.delete();
            try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
                 Statement lStatement = lConnection.createStatement())
            {
                lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
            }
        }
    }

    /** "SSL" in the settings (an implicit-SSL port such as 465): the factory speaks SSL from the connection's first byte */
    @Test
    public void sslSettingOpensTheConnectionWithSsl() throws Exception
    {
        try (java.net.ServerSocket lListener = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
        {
            int[] lFirstByte = { -1 };
            Thread lServer = new Thread(() -> {
                try (java.net.Socket lSocket = lListener.accept())
                {
                    lListener.close();
                    lSocket.setSoTimeout(5000);
                    lFirstByte[0] = lSocket.getInputStream().read();
                    lSocket.getOutputStream().write("220 localhost\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                catch (Exception e)
                {
                }
            });
            lServer.start();
            assertFalse(new CMailFactory(null, "127.0.0.1", "" + lListener.getLocalPort(), "xstudio@localhost", "", "", true, false, false)
                .sendMail("jdoe@example.com", "subject", "<html><body>text</body></html>"));
            lServer.join();
            // 0x16 opens a TLS handshake; a plain SMTP client sends nothing before the server's greeting
            assertEquals(0x16, lFirstByte[0]);
        }
        finally
        {
            // the factory's settings are the JVM's system properties: the other cases here send in plain text
            System.getProperties().remove("mail.smtp.starttls.enable");
            System.getProperties().remove("mail.smtp.ssl.enable");
        }
    }

    /** no SMTP host in the settings: nothing is sent */
    @Test
    public void noSmtpHostSendsNothing() throws Exception
    {
        CMailFactory lFactory = mailFactoryFromConf("", smtpServer.getSmtp().getPort());
        assertFalse(lFactory.sendMail("jdoe@example.com", "subject", "<html><body>text</body></html>"));
        assertEquals(0, smtpServer.getReceivedMessages().length);
    }
}
