/*
 * Builds a campaign session report end to end against a fresh MariaDB database. Before each test,
 * the schema is created, the campaign XML builder is registered and one test, campaign, session
 * and result are seeded. ReportUtils then copies the export folder, lists report and style
 * choices, and transforms the session's XML into HTML in a temporary folder. A second test builds
 * a password-reset mail body from an XML fragment holding a user name and a token.
 */
package acme;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zenrano.xcommon.CConnectionFactory;

/**
 * a campaign session report made the way ReportChooserPanel makes it (the session's xml from
 * the campaign xml builder, the program's export folder copied with the panel's patterns, the
 * template of the chosen type) holds the session and its tests; an e-mail body is made from the
 * shipped e-mail template. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class PaperReportTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    // the patterns of ReportChooserPanel
    private static final String SKIP_PATTERN = "^export|resources|css|images|xsl$";
    private static final String ATTACHMENT_PATTERN = "^(report.*\\x2exslt)|(exploratorysession.*\\x2exslt)|(lib\\x2exslt)|(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2edocx)|(.*\\x2epdf)|(.*\\x2ecsv)$";
    /**
     * A new instance per test method gives each test its own database.
     */
    private final String lDatabaseName = "xs_test_report_" + System.currentTimeMillis();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // Creates the schema before the XML builder is registered and rows are inserted.
        assertEquals(0, new DatabaseInserter().initDatabase());
        ServiceLocator.setCampaignXmlBuilder(new CampaignXmlBuilder());
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // The report assertions depend on these rows: test 'login test', session 'nightly run'
            // of campaign 1, and one test result of 1 for instance 0.
            lStatement.executeUpdate("INSERT INTO table_test (test_id, test_name, folder_id) VALUES (1, 'login test', 5)");
            lStatement.executeUpdate("INSERT INTO table_camp (campaign_id, campaign_name, folder_id) VALUES (1, 'regression', 6)");
            lStatement.executeUpdate("INSERT INTO table_sess (campaign_session_id, campaign_id, campaign_session_name) VALUES (1, 1, 'nightly run')");
            lStatement.executeUpdate("INSERT INTO table_test_exec (campaign_session_id, test_id, instance_id, test_exec_result) VALUES (1, 1, 0, 1)");
        }
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    @Test
    public void campaignSessionReportHoldsTheSessionAndItsTests() throws Exception
    {
        // Builds a work folder from the program's export folder, using the same skip and
        // attachment patterns as the report panel.
        File lWorkDir = ReportUtils.createTempFolder(SKIP_PATTERN, ATTACHMENT_PATTERN);
        // Choices come back as concatenated XML choice elements, one per available template or
        // style.
        assertTrue(ReportUtils.getReportChoices("report", lWorkDir.getAbsolutePath()).contains("<choice value=\"Complete_with_stats (HTML)\"/>"));
        assertTrue(ReportUtils.getStyleChoices(lWorkDir.getAbsolutePath()).contains("<choice value=\"ZenraNo\"/>"));

        // Builds the XML for session 1 at the current timetag.
        String lXml = ServiceLocator.getCampaignXmlBuilder().reportData("1", "" + AppSettings.currentTimetagId);
        File lDestination = folder.newFolder("reports");
        // Arguments: the work folder, the destination, the two patterns, the report domain, the
        // XML, the type, the style, the format, the base name "nightly", and the stylesheet
        // parameters as name="value" pairs.
        String lBase = ReportUtils.generateReport(null, lWorkDir, lDestination, SKIP_PATTERN, ATTACHMENT_PATTERN, "report", lXml,
            "Complete_with_stats", "ZenraNo", "HTML", "nightly", "", false, "domain=\"4\"");

        // The result is the report path without an extension. The HTML is at base.html and its
        // attachments are under base_files.
        assertNotNull(lBase);
        String lHtml = new String(Files.readAllBytes(new File(lBase + ".html").toPath()), StandardCharsets.UTF_8);
        assertTrue(lHtml, lHtml.contains("<td>campaignSession</td>") && lHtml.contains("nightly run"));
        assertTrue(lHtml, lHtml.contains("<td>test</td>") && lHtml.contains("login test"));
        assertTrue(lHtml, lHtml.contains("result=1"));
        // The HTML links the style sheet relative to the nightly_files folder, and the next line
        // checks that the file was copied there.
        assertTrue(lHtml, lHtml.contains("nightly_files/css/ZenraNo.css"));
        assertTrue(new File(lBase + "_files/css/ZenraNo.css").exists());
    }

    @Test
    public void passwordResetMailBodyHoldsTheUserAndToken()
    {
        // The last constructor argument is XML holding the user name and the token, and both are
        // expected to end up in the body.
        PasswordResetEmailThread lMail = new PasswordResetEmailThread("reset", new Vector(), false, true,
            "<username>jdoe</username><token>k3y</token>");
        assertEquals("jdoe", lMail.userName);
        assertTrue(lMail.emailBody, lMail.emailBody.contains("jdoe") && lMail.emailBody.contains("k3y"));
    }
}
