/*
 * Sets up once for the whole class. It creates a main database through
 * DatabaseSetup.connectDatabase, using a copy of xstudio.conf with database.name rewritten. It
 * starts four tracker server processes from stubs/trackers on free ports, loads two databases from
 * SQL scripts, and waits until every port accepts connections. Each test writes a temporary
 * bugtracking.conf or requirement.conf and lets DatabaseSetup build the engine in slot 0 (slot 1
 * too in one test). It checks the tree the engine fills, the details resolveKey returns, and the
 * result for a wrong password or driver. AppSettings and ServiceLocator are static, so each test
 * replaces the configuration before reading an engine.
 */
package acme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The XML-RPC, SOAP and SQL bug-tracker and requirement connectors as the program makes
 * them: each is selected in a bugtracking.conf / requirement.conf and created by
 * DatabaseSetup.connectBugTrackingDatabases / connectRequirementDatabases, against the stand-ins in
 * stubs/trackers (started here on free ports) or a database made from the shipped SQL script. Each
 * test reads the connector's projects and issues into the client's defect (requirement) tree, reads
 * one issue's details back and has one input refused. Needs the local MariaDB (bin/start-db.sh).
 */
public class TrackerConnectorsTest
{
    /**
     * Holds every process startStandIn launches so that stopStandIns can destroy them.
     */
    private static final List<Process> STAND_INS = new ArrayList<Process>();
    /**
     * A single suffix for the whole class run names all three databases, so stopStandIns can drop
     * them by the same names.
     */
    private static final String SUFFIX = "" + System.currentTimeMillis();
    private static int tracPort, bugzillaPort, jiraPort, mantisPort;

    @BeforeClass
    public static void startStandIns() throws Exception
    {
        // Runs the client code without a display, since nothing here has a screen to draw on.
        System.setProperty("java.awt.headless", "true");
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        // the main database the requirement tree reads its links from, made by the client's own path
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE xs_trackers_" + SUFFIX);
        }
        // Works on a temporary copy so the xstudio.conf in the working directory is never changed.
        File lConf = File.createTempFile("xstudio", ".conf");
        lConf.deleteOnExit();
        String lText = new String(Files.readAllBytes(new File("xstudio.conf").toPath()), StandardCharsets.UTF_8);
        // With (?m), ^ and $ match at each line, so only the first line starting database.name= is
        // replaced; for example database.name=foo becomes database.name=xs_trackers_ followed by
        // the suffix.
        Files.write(lConf.toPath(), lText.replaceFirst("(?m)^database\\.name=.*$", "database.name=xs_trackers_" + SUFFIX).getBytes(StandardCharsets.UTF_8));
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(lConf.getAbsolutePath());
        AppSettings.requirementConfigBackup = new CRequirementConfProperties("requirement.conf");
        AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties("bugtracking.conf");
        AppSettings.activeTabIndex = 4;
        AppSettings.showGrid = true;
        // The tracker processes are started only after the main database connects with RESULT_OK.
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectDatabase());
        AppSettings.showGrid = false;
        AppSettings.setPermissionChecker(new DelimitedIdPair("0"));
        tracPort = startStandIn("trac");
        bugzillaPort = startStandIn("bugzilla-xmlrpc");
        jiraPort = startStandIn("jira-xmlrpc");
        mantisPort = startStandIn("mantis-soap");
        // The script databases are loaded while the tracker processes start up; waiting on their
        // ports comes last.
        createDatabase("xs_mantis_" + SUFFIX, "stubs/trackers/mantis-sql.sql");
        createDatabase("xs_bugzilla_" + SUFFIX, "stubs/trackers/bugzilla-sql.sql");
        for (int lPort : new int[] { tracPort, bugzillaPort, jiraPort, mantisPort })
        {
            waitFor(lPort);
        }
    }

    @AfterClass
    public static void stopStandIns() throws Exception
    {
        // Destroys each launched process; the drops use IF EXISTS, so a database that setup never
        // created causes no error.
        for (Process lProcess : STAND_INS)
        {
            lProcess.destroy();
        }
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS xs_trackers_" + SUFFIX);
            lStatement.executeUpdate("DROP DATABASE IF EXISTS xs_mantis_" + SUFFIX);
            lStatement.executeUpdate("DROP DATABASE IF EXISTS xs_bugzilla_" + SUFFIX);
        }
    }

    private static int startStandIn(String pName) throws Exception
    {
        int lPort;
        // The try-with-resources block closes the socket before the child starts, so the child can
        // bind the same port.
        try (ServerSocket lSocket = new ServerSocket(0))
        {
            lPort = lSocket.getLocalPort();
        }
        String lJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process lProcess = new ProcessBuilder(lJava, "--source", "17", "stubs/trackers/" + pName, "" + lPort)
            .redirectErrorStream(true).redirectOutput(new File("target/stand-in-" + pName + ".log")).start();
        STAND_INS.add(lProcess);
        return lPort;
    }

    private static void waitFor(int pPort) throws Exception
    {
        // Up to 300 attempts, 100 ms apart, so about 30 seconds plus connect time; the first
        // connection that succeeds returns at once, and its socket is closed by the try block.
        for (int i = 0; i < 300; i++)
        {
            try (Socket lSocket = new Socket("127.0.0.1", pPort))
            {
                return;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in on port " + pPort + " did not start");
    }

    /** the database made from the shipped script, as the README's command does */
    private static void createDatabase(String pName, String pScript) throws Exception
    {
        // Removes whole lines that start with -- so comments do not end up inside the statements
        // that the split on semicolons produces.
        String lScript = new String(Files.readAllBytes(new File(pScript).toPath()), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + pName);
            // Makes the new database the default, so the script's unqualified table names are
            // created in it.
            lStatement.execute("USE " + pName);
            for (String lSql : lScript.split(";"))
            {
                // Skips the empty or whitespace-only pieces, such as the text after the last
                // semicolon.
                if (lSql.trim().length() > 0)
                {
                    lStatement.execute(lSql);
                }
            }
        }
    }

    /** writes a bugtracking.conf with one connector and creates its engine as the client does */
    private static short connectBugTracker(String pSelection, String pUrl, String pUsername, String pPassword, String... pMore) throws Exception
    {
        // Every key ends in .0, which makes this connector the only one, in slot 0. Each extra
        // line is prefixed with thirdparty.bugtracking., so filter.status.0=new;assigned;closed
        // becomes thirdparty.bugtracking.filter.status.0=new;assigned;closed.
        StringBuilder lConf = new StringBuilder();
        lConf.append("thirdparty.bugtracking.selection.0=" + pSelection + "\n");
        lConf.append("thirdparty.bugtracking.url.xmlrpc_server.0=" + pUrl + "\n");
        // The tests expect bug_id to be replaced by the issue's id or key: bug 21 gives the URL
        // followed by /show?id=21.
        lConf.append("thirdparty.bugtracking.url.pattern.0=" + pUrl + "/show?id=bug_id\n");
        lConf.append("thirdparty.bugtracking.database.connection.username.0=" + pUsername + "\n");
        lConf.append("thirdparty.bugtracking.database.connection.password.0=" + pPassword + "\n");
        lConf.append("thirdparty.bugtracking.authentication.0=Connector's credentials\n");
        for (String lLine : pMore)
        {
            lConf.append("thirdparty.bugtracking." + lLine + "\n");
        }
        File lFile = File.createTempFile("bugtracking", ".conf");
        lFile.deleteOnExit();
        Files.write(lFile.toPath(), lConf.toString().getBytes(StandardCharsets.UTF_8));
        AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties(lFile.getAbsolutePath());
        // Both fields get the same object, so either one DatabaseSetup consults holds the new
        // file.
        AppSettings.bugTrackingConfig = AppSettings.bugTrackingConfigBackup;
        // Returns DatabaseSetup's result code; the tests expect RESULT_OK or RESULT_ABORT.
        return DatabaseSetup.connectBugTrackingDatabases();
    }

    /** the client's defect tree of the connector: project name -> issue names */
    private static Hashtable<String, List<String>> defectTree(AbstractQueryEngine pEngine)
    {
        // Reads two levels of the filled tree: the root's children are projects and their children
        // are issues, each named through NodeInfo2.getName. A project name that appears twice
        // keeps only its last issue list, while issues keep their tree order.
        FilterableTreeNode lRoot = new FilterableTreeNode(new DefectTreeNode((short) 1, 0, "root"));
        // Passes an empty map as the last argument.
        pEngine.populateTree(lRoot, true, new HashMap());
        Hashtable<String, List<String>> lTree = new Hashtable<String, List<String>>();
        for (Enumeration e = lRoot.children(); e.hasMoreElements();)
        {
            FilterableTreeNode lProject = (FilterableTreeNode) e.nextElement();
            List<String> lIssues = new ArrayList<String>();
            for (Enumeration f = lProject.children(); f.hasMoreElements();)
            {
                lIssues.add(((NodeInfo2) ((FilterableTreeNode) f.nextElement()).getUserObject()).getName());
            }
            lTree.put(((NodeInfo2) lProject.getUserObject()).getName(), lIssues);
        }
        return lTree;
    }

    @Test
    public void tracTicketsAreGroupedByMilestoneWithTheFiltersOfTheSettings() throws Exception
    {
        String lUrl = "http://localhost:" + tracPort + "/trac/login/xmlrpc";
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Trac", lUrl, "tester", "secret", "filter.status.0=new;assigned;closed"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        assertTrue(lEngine instanceof TracDefectEngine);

        Hashtable<String, List<String>> lTree = defectTree(lEngine);
        // The tickets are grouped by milestone, and a ticket without one goes under the label [no
        // milestone].
        assertEquals(List.of("Report export is slow", "Login page rejects valid passwords"), lTree.get("1.0"));
        assertEquals(List.of("Typo in the about box"), lTree.get("2.0"));
        assertEquals(List.of("Add a dark theme"), lTree.get("[no milestone]"));

        // The details come back as text with value="..." attributes, so the checks look for
        // substrings.
        String lDetails = lEngine.resolveKey("2");
        assertTrue(lDetails, lDetails.contains("value=\"Report export is slow\""));
        assertTrue(lDetails, lDetails.contains("value=\"bob\""));
        // An existing ticket number comes back as its own text, and an unknown one such as 99
        // gives "not found".
        assertEquals("2", lEngine.describeIssue(2));
        assertEquals("not found", lEngine.describeIssue(99));

        // wrong password: refused by the server, the connection is reported invalid
        assertEquals(DatabaseSetup.RESULT_ABORT, connectBugTracker("Trac", lUrl, "tester", "wrong"));
    }

    @Test
    public void bugzillaXmlRpcProductsAndBugsAreReadWithTheStatusFilter() throws Exception
    {
        String lUrl = "http://localhost:" + bugzillaPort + "/xmlrpc.cgi";
        // The status filter lists three statuses separated by semicolons in a single key.
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Bugzilla (XML-RPC)", lUrl, "tester", "secret", "filter.status.0=NEW;REOPENED;RESOLVED"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        assertTrue(lEngine instanceof BugzillaDefectEngine);

        Hashtable<String, List<String>> lTree = defectTree(lEngine);
        assertEquals(List.of("Footer link broken", "Cart total ignores discounts"), lTree.get("WebShop"));
        assertEquals(List.of("Crash when rotating the screen"), lTree.get("Mobile App"));

        String lDetails = lEngine.resolveKey("21");
        assertTrue(lDetails, lDetails.contains("value=\"Crash when rotating the screen\""));
        assertTrue(lDetails, lDetails.contains("value=\"anna@example.org\""));
        assertTrue(lDetails, lDetails.contains("value=\"major\""));

        assertEquals(DatabaseSetup.RESULT_ABORT, connectBugTracker("Bugzilla (XML-RPC)", lUrl, "tester", "wrong"));
    }

    @Test
    public void bugzillaXmlRpcBugIsDescribedWhenNoFolderRestrictionApplies() throws Exception
    {
        String lUrl = "http://localhost:" + bugzillaPort + "/xmlrpc.cgi";
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Bugzilla (XML-RPC)", lUrl, "tester", "secret", "filter.status.0=NEW;REOPENED;RESOLVED"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);

        // the products and bugs as the server's defect tree loads them
        lEngine.appendXml(null, 0, (short) 0, "", new StringBuffer(), new HashMap());
        // no session (as the server's own reads ask): no folder access list, every product is searched
        CDefectDescriptor lDefect = lEngine.createDefectDescriptor(null, 0, 21);
        assertTrue(lDefect != null);
        assertEquals("Crash when rotating the screen", lDefect.name);
        // The URL comes from the url.pattern key, with bug_id replaced by 21.
        assertEquals(lUrl + "/show?id=21", lDefect.url);
    }

    @Test
    public void jiraXmlRpcDefectsAndRequirementsAreReadFromTheirProjects() throws Exception
    {
        String lUrl = "http://localhost:" + jiraPort + "/rpc/xmlrpc";
        // Only the SHOP project is configured, so the tree below has exactly one project.
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("JIRA (XML-RPC)", lUrl, "tester", "secret", "filter.projects.0=SHOP"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        assertTrue(lEngine instanceof JiraXmlRpcEngine);
        Hashtable<String, List<String>> lTree = defectTree(lEngine);
        assertEquals(1, lTree.size());
        assertEquals(List.of("Old logo on invoices", "Wrong currency symbol", "Payment page times out"), lTree.get("Web Shop (SHOP)"));
        String lDetails = lEngine.resolveKey("10101");
        assertTrue(lDetails, lDetails.contains("value=\"Wrong currency symbol\""));
        assertTrue(lDetails, lDetails.contains("value=\"In Progress\""));
        // The issue link uses the issue key SHOP-2 rather than the numeric id 10101.
        assertTrue(lDetails, lDetails.contains("value=\"" + lUrl + "/show?id=SHOP-2\""));

        File lFile = File.createTempFile("requirement", ".conf");
        lFile.deleteOnExit();
        // The requirement connector uses its own key prefix and a separate filter: project SPEC
        // and issue type Requirement.
        Files.write(lFile.toPath(), ("thirdparty.requirement.selection.0=JIRA (XML-RPC)\n"
            + "thirdparty.requirement.url.xmlrpc_server.0=" + lUrl + "\n"
            + "thirdparty.requirement.url.pattern.0=http://localhost:" + jiraPort + "/browse/requirement_id\n"
            + "thirdparty.requirement.authentication.0=Connector's credentials\n"
            + "thirdparty.requirement.database.connection.username.0=tester\n"
            + "thirdparty.requirement.database.connection.password.0=secret\n"
            + "thirdparty.requirement.filter.projects.0=SPEC\n"
            + "thirdparty.requirement.filter.issuetypes.0=Requirement\n").getBytes(StandardCharsets.UTF_8));
        AppSettings.requirementConfigBackup = new CRequirementConfProperties(lFile.getAbsolutePath());
        AppSettings.requirementConfig = AppSettings.requirementConfigBackup;
        // Builds requirement engine 0 from the file just written.
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectRequirementDatabases());
        AbstractIssueSource lSource = ServiceLocator.getRequirementEngine(0);
        assertTrue(lSource instanceof JiraXmlRpcEngine2);
        FilterableTreeNode lRoot = new FilterableTreeNode(new RequirementNode((short) 1, 0, "root"));
        // Expanding the root adds project nodes with their requirements as children.
        lSource.expandNode(lRoot);
        List<String> lProjects = new ArrayList<String>();
        List<String> lRequirements = new ArrayList<String>();
        for (Enumeration e = lRoot.children(); e.hasMoreElements();)
        {
            FilterableTreeNode lProject = (FilterableTreeNode) e.nextElement();
            lProjects.add(((NodeInfo2) lProject.getUserObject()).getName());
            for (Enumeration f = lProject.children(); f.hasMoreElements();)
            {
                lRequirements.add(((NodeInfo2) ((FilterableTreeNode) f.nextElement()).getUserObject()).getName());
            }
        }
        assertEquals(List.of("Shop Specifications (SPEC)"), lProjects);
        assertEquals(List.of("Orders are confirmed by e-mail", "Customers pay by card"), lRequirements);
        // The link pattern's requirement_id is replaced by the key SPEC-1 for id 10200.
        String lRequirement = lSource.getIssueLink("10200");
        assertTrue(lRequirement, lRequirement.contains("value=\"Customers pay by card\""));
        assertTrue(lRequirement, lRequirement.contains("/browse/SPEC-1"));

        assertEquals(DatabaseSetup.RESULT_ABORT, connectBugTracker("JIRA (XML-RPC)", lUrl, "tester", "wrong"));
    }

    /** a defect's details are found without a user session (no access list: every project is searched) */
    @Test
    public void jiraXmlRpcDefectIsFoundWithoutASession() throws Exception
    {
        String lUrl = "http://localhost:" + jiraPort + "/rpc/xmlrpc";
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("JIRA (XML-RPC)", lUrl, "tester", "secret", "filter.projects.0=SHOP"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        // Clears any session data before the lookup, so the descriptor is found without an access
        // list.
        lEngine.clearSession(null);
        CDefectDescriptor lDefect = lEngine.createDefectDescriptor(null, 0, 10101);
        assertTrue("" + lDefect, lDefect != null && "SHOP-2".equals(lDefect.key));
    }

    @Test
    public void mantisSoapProjectsWithSubprojectsAndIssuesAreRead() throws Exception
    {
        String lUrl = "http://localhost:" + mantisPort + "/api/soap/mantisconnect.php";
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Mantis (SOAP)", lUrl, "tester", "secret"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        assertTrue(lEngine instanceof MantisBugTracker);

        Hashtable<String, List<String>> lTree = defectTree(lEngine);
        // the disabled project stays out
        assertEquals(2, lTree.size());
        // Only membership is checked for Billing, so other issues in that project do not break the
        // test.
        assertTrue(lTree.get("Billing").contains("Invoice total rounded twice"));
        assertEquals(List.of("Monthly report empty in January"), lTree.get("Billing Reports"));
        // Subproject id 2 maps to its root project id 1.
        assertEquals(1, ((MantisBugTracker) lEngine).getRootProjectId(2));

        String lDetails = lEngine.resolveKey("102");
        assertTrue(lDetails, lDetails.contains("value=\"VAT missing on credit notes\""));
        assertTrue(lDetails, lDetails.contains("value=\"assigned\""));

        // wrong password: every answer is a fault, so the tree stays empty
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Mantis (SOAP)", lUrl, "tester", "wrong"));
        assertEquals(0, defectTree(ServiceLocator.getBugTrackingEngine(0)).size());
    }

    @Test
    public void mantisSoapProjectRefreshedTwiceKeepsItsIssues() throws Exception
    {
        String lUrl = "http://localhost:" + mantisPort + "/api/soap/mantisconnect.php";
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Mantis (SOAP)", lUrl, "tester", "secret"));
        MantisBugTracker lEngine = (MantisBugTracker) ServiceLocator.getBugTrackingEngine(0);
        // Fills projectIssues first, so applyFilter works on projects already loaded.
        defectTree(lEngine);

        lEngine.applyFilter("Billing");
        lEngine.applyFilter("Billing");
        // projectIssues is keyed by the project id as a String, and its value is keyed by the
        // issue id; the int 102 is autoboxed to Integer, so a key of any other numeric type would
        // not match.
        assertTrue(((Hashtable) lEngine.projectIssues.get("1")).containsKey(102));
    }

    @Test
    public void mantisSoapDefectIsFoundWithoutASession() throws Exception
    {
        String lUrl = "http://localhost:" + mantisPort + "/api/soap/mantisconnect.php";
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Mantis (SOAP)", lUrl, "tester", "secret"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        defectTree(lEngine);

        // no session: the descriptors of a test's defects are read this way (ErrorHandler2)
        CDefectDescriptor lDefect = lEngine.createDefectDescriptor(null, 0, 102);
        // The conditional turns a missing descriptor into a failed comparison with null instead of
        // a NullPointerException.
        assertEquals("VAT missing on credit notes", lDefect == null ? null : lDefect.name);
    }

    /** the SQL connectors read the tracker's tables with the driver the settings name */
    private static short connectSqlTracker(String pSelection, String pDatabase, String pDriverClass) throws Exception
    {
        return connectBugTracker(pSelection, "", "xstudio", "xstudio",
            "database.jar_path.0=mariadb/mariadb-java-client-3.3.3.jar",
            "database.class_path.0=" + pDriverClass,
            "database.connection.template.0=jdbc:mariadb://database_server/database_name",
            "database.server.0=127.0.0.1:3306",
            "database.name.0=" + pDatabase);
    }

    @Test
    public void mantisSqlProjectsAndOpenIssuesAreReadFromItsTables() throws Exception
    {
        // The same MariaDB login reaches the database loaded from the mantis-sql script.
        assertEquals(DatabaseSetup.RESULT_OK, connectSqlTracker("Mantis (SQL)", "xs_mantis_" + SUFFIX, "org.mariadb.jdbc.Driver"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        assertTrue(lEngine instanceof MantisEngine);

        Hashtable<String, List<String>> lTree = defectTree(lEngine);
        assertEquals(2, lTree.size());
        assertEquals(List.of("VAT missing on credit notes", "Invoice total rounded twice"), lTree.get("Billing"));
        assertEquals(List.of("Stretched profile photos", "Logged out after one minute"), lTree.get("Customer Portal"));

        String lDetails = lEngine.resolveKey("4");
        assertTrue(lDetails, lDetails.contains("value=\"Logged out after one minute\""));
        assertTrue(lDetails, lDetails.contains("value=\"Confirmed\""));
        assertTrue(lDetails, lDetails.contains("The session ends after one minute."));

        // a driver class the named jar doesn't hold is refused
        assertEquals(DatabaseSetup.RESULT_ABORT, connectSqlTracker("Mantis (SQL)", "xs_mantis_" + SUFFIX, "com.mysql.jdbc.Driver"));
    }

    @Test
    public void bugzillaSqlProductsAndOpenBugsAreReadFromItsTables() throws Exception
    {
        assertEquals(DatabaseSetup.RESULT_OK, connectSqlTracker("Bugzilla (SQL)", "xs_bugzilla_" + SUFFIX, "org.mariadb.jdbc.Driver"));
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        assertTrue(lEngine instanceof BugzillaQueryEngine);

        Hashtable<String, List<String>> lTree = defectTree(lEngine);
        assertEquals(List.of("Search is case sensitive", "Cart total ignores discounts"), lTree.get("WebShop"));
        assertEquals(List.of("Crash when rotating the screen"), lTree.get("Mobile App"));

        String lDetails = lEngine.resolveKey("201");
        // Only substrings are checked, so the format of the details text may change without
        // breaking the test.
        assertTrue(lDetails, lDetails.contains("Crash when rotating the screen"));
        assertTrue(lDetails, lDetails.contains("On the product page"));

        assertEquals(DatabaseSetup.RESULT_ABORT, connectSqlTracker("Bugzilla (SQL)", "xs_bugzilla_" + SUFFIX, "com.mysql.jdbc.Driver"));
    }

    @Test
    public void twoSqlConnectorsEachReadTheirOwnTables() throws Exception
    {
        // Mantis (SQL) as the first connector, Bugzilla (SQL) as the second: checking the second
        // keeps the first one's connection
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Mantis (SQL)", "", "xstudio", "xstudio",
            "database.jar_path.0=mariadb/mariadb-java-client-3.3.3.jar",
            "database.class_path.0=org.mariadb.jdbc.Driver",
            "database.connection.template.0=jdbc:mariadb://database_server/database_name",
            "database.server.0=127.0.0.1:3306",
            "database.name.0=xs_mantis_" + SUFFIX,
            "selection.1=Bugzilla (SQL)",
            "url.pattern.1=/show?id=bug_id",
            "database.connection.username.1=xstudio",
            "database.connection.password.1=xstudio",
            "authentication.1=Connector's credentials",
            "database.jar_path.1=mariadb/mariadb-java-client-3.3.3.jar",
            "database.class_path.1=org.mariadb.jdbc.Driver",
            "database.connection.template.1=jdbc:mariadb://database_server/database_name",
            "database.server.1=127.0.0.1:3306",
            "database.name.1=xs_bugzilla_" + SUFFIX));
        // Engine 0 reads the first database and engine 1 the second; each finds only its own
        // projects.
        assertEquals(List.of("VAT missing on credit notes", "Invoice total rounded twice"), defectTree(ServiceLocator.getBugTrackingEngine(0)).get("Billing"));
        assertEquals(List.of("Crash when rotating the screen"), defectTree(ServiceLocator.getBugTrackingEngine(1)).get("Mobile App"));
    }

    /** createGenericBug's request body and the session the servlet hands on */
    private static String createGenericBug(String pExternalId)
    {
        // The JSON body holds one formItem, with id 0, whose value is the external id.
        final ByteArrayInputStream lBody = new ByteArrayInputStream(("{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + pExternalId + "\"}]}}").getBytes(StandardCharsets.UTF_8));
        // Feeds the body to the servlet code: read returns -1 once the array is used up, and
        // isFinished becomes true when nothing is left.
        final ServletInputStream lStream = new ServletInputStream()
        {
            public int read() { return lBody.read(); }
            public boolean isFinished() { return lBody.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener pListener) {}
        };
        HttpServletRequest lRequest = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class }, (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getInputStream") ? lStream : null);
        // The session exposes the localization, a module rights vector holding 0 and an empty
        // action rights vector.
        final Hashtable<String, Object> lAttributes = new Hashtable<String, Object>();
        lAttributes.put("localization", AppSettings.localization);
        lAttributes.put("user_rights_modules", new Vector(List.of(0)));
        lAttributes.put("user_rights_actions", new Vector());
        HttpSession lSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
            (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getAttribute") ? lAttributes.get(pArgs[0]) : null);
        // The folder id "7" is the value the test reads back as folder_id 7.
        return BugTrackingActions.createGenericBug(lSession, lRequest, "7");
    }

    @Test
    public void genericDefectsAreNumberedByTheirExternalIds() throws Exception
    {
        assertEquals(DatabaseSetup.RESULT_OK, connectBugTracker("Generic", "", "", ""));
        // The Generic selection still connects with RESULT_OK, but it leaves slot 0 with no
        // engine.
        assertNull(ServiceLocator.getBugTrackingEngine(0));

        String lAnswer = createGenericBug("4711");
        assertTrue(lAnswer, lAnswer.contains("\"id\""));
        // Reads the main database, where exactly one row must exist: external id 4711 in folder 7.
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/xs_trackers_" + SUFFIX, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement();
             java.sql.ResultSet lRows = lStatement.executeQuery("SELECT external_id, folder_id FROM table_def_generic"))
        {
            assertTrue(lRows.next());
            assertEquals("4711", lRows.getString(1));
            assertEquals(7, lRows.getInt(2));
            assertTrue(!lRows.next());
        }
        // the same id again, and an id that is no number (the defect tree reads them as numbers), are refused
        lAnswer = createGenericBug("4711");
        // A refused id is reported in the answer text rather than by an exception.
        assertTrue(lAnswer, lAnswer.contains("failure"));
        lAnswer = createGenericBug("EXT-1");
        assertTrue(lAnswer, lAnswer.contains("failure"));
    }
}
