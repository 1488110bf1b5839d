/*
 * Checks HTTP-backed bug-tracking and requirement connectors end to end against local servers:
 * either a child JVM that runs a single-source program from stubs/trackers, or an in-process
 * HttpServer. Each test starts its server, then writes a one-connector configuration file pointing
 * at it, then has DatabaseSetup connect, then takes connector 0 from ServiceLocator; that order
 * matters, because the connect step reads the configuration that configure has just loaded into
 * AppSettings. Through the connector, the test reads the projects and issues as the tree would see
 * them, creates issues by the form path or by the JSON path, and reads their details back. Each
 * test then rewrites the configuration with a bad password and checks the connection result. The
 * dialogCloser timer runs from @Before to @After and records every dialog title in dialogs.
 * stopStubs releases everything that startStub, startRedmineEndpoint and configure registered.
 */
package acme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;

import java.awt.Dialog;
import java.awt.Window;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The bug-tracking and requirement connectors that talk to their server over HTTP, each
 * created from its selection string by DatabaseSetup as the program does, against the stand-in in
 * stubs/trackers/ that the test starts: the server's projects and issues are read, an issue made
 * through the connector is stored on the server and read back, and a wrong credential is refused.
 */
public class HttpTrackerConnectorTest
{
    /**
     * Runs once when the class loads, before any test method, so every connector built later finds
     * the application configuration and the permission checker already set.
     */
    static
    {
        AppSettings.applicationConfigBackup = new CApplicationConfProperties("xstudio.conf");
        // the rights of the logged-in admin (the details forms show the reporter, status, ... with 808)
        AppSettings.setPermissionChecker(new DelimitedIdPair("0"));
    }

    /** Titles of the error dialogs the connectors showed; each is closed as a user would. */
    private final List<String> dialogs = new ArrayList<String>();
    /**
     * A daemon timer, so its thread never keeps the JVM alive. JUnit 4 makes a fresh instance for
     * each test method, so each test has its own timer and its own list of dialogs.
     */
    private final Timer dialogCloser = new Timer(true);

    /**
     * Before each test, polls the open windows every 200 ms, starting after 200 ms, so a dialog
     * that a connector shows is closed instead of staying open on screen.
     */
    @Before
    public void closeDialogs()
    {
        dialogCloser.schedule(new TimerTask()
        {
            public void run()
            {
                for (Window lWindow : Window.getWindows())
                {
                    // isShowing is false once a dialog is disposed, so each dialog is recorded
                    // exactly once; the first connector test relies on this when it expects a
                    // count of 1.
                    if (lWindow instanceof Dialog && lWindow.isShowing())
                    {
                        // The timer thread adds to the list while the test thread reads its size,
                        // so the add is done under the list's lock.
                        synchronized (dialogs)
                        {
                            dialogs.add(((Dialog) lWindow).getTitle());
                        }
                        lWindow.dispose();
                    }
                }
            }
        }, 200, 200);
    }

    /**
     * Child processes, temporary configuration files and in-process servers, collected as a test
     * creates them and released in stopStubs.
     */
    private final List<Process> stubs = new ArrayList<Process>();
    private final List<File> confs = new ArrayList<File>();
    private final List<HttpServer> endpoints = new ArrayList<HttpServer>();
    /** The issue link setting, when a connector reads its details from it. */
    private String urlPattern;

    /**
     * Cancels the timer first so nothing is recorded during teardown. stop(0) closes each server
     * without waiting for exchanges in progress, destroy ends each child JVM, and the temporary
     * configuration files are deleted.
     */
    @After
    public void stopStubs()
    {
        dialogCloser.cancel();
        for (HttpServer lEndpoint : endpoints)
        {
            lEndpoint.stop(0);
        }
        for (Process lStub : stubs)
        {
            lStub.destroy();
        }
        for (File lConf : confs)
        {
            lConf.delete();
        }
    }

    /** Starts stubs/trackers/<name> on a free port and waits for its first line. */
    private int startStub(String pName, String... pArgs) throws Exception
    {
        // Binds port 0 so the OS picks a free port, and closes that socket so the child process
        // can bind the same port.
        int lPort;
        try (java.net.ServerSocket lSocket = new java.net.ServerSocket(0))
        {
            lPort = lSocket.getLocalPort();
        }
        // Uses the running JRE's java with --source 17, which compiles and runs the named source
        // file directly. The port and pArgs follow the file name, so they reach the program's main
        // method.
        List<String> lCommand = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "--source", "17",
                "stubs/trackers/" + pName, "--port", "" + lPort));
        lCommand.addAll(Arrays.asList(pArgs));
        // Errors from the child go straight to the test's own stderr; stdout stays piped so it can
        // be read here.
        Process lStub = new ProcessBuilder(lCommand).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        stubs.add(lStub);
        BufferedReader lReader = new BufferedReader(new InputStreamReader(lStub.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the child prints its first line, or returns null if the child exits first.
        // Because of this, the port is listening before the method returns.
        String lLine = lReader.readLine();
        assertTrue("stub " + pName + " didn't start: " + lLine, lLine != null && lLine.contains("stand-in on"));
        // Drains the child's remaining stdout so it never blocks on a full pipe. The loop ends at
        // end of stream when destroy kills the child, and any read error is ignored.
        new Thread(() -> {
            try
            {
                while (lReader.readLine() != null)
                {
                }
            }
            catch (Exception e)
            {
            }
        }).start();
        return lPort;
    }

    /** Writes connector 0 of bugtracking.conf or requirement.conf and loads it as the program does. */
    private void configure(String pKind, String pSelection, String pUrl, String pPostfix, String pUsername, String pPassword, String pProjects) throws Exception
    {
        // The overload with an empty issue-type filter, used by every call that needs no tracker
        // or asset-type filter.
        configure(pKind, pSelection, pUrl, pPostfix, pUsername, pPassword, pProjects, "");
    }

    private void configure(String pKind, String pSelection, String pUrl, String pPostfix, String pUsername, String pPassword, String pProjects, String pIssueTypes) throws Exception
    {
        // Every key has the form thirdparty.<kind>.<setting>.0, where index 0 is the first and
        // only connector. The issue postfix comes from pPostfix, and the project postfix,
        // authentication, status filter, custom argument and custom fields are written empty.
        String lPrefix = "thirdparty." + pKind + ".";
        // url.pattern falls back to pUrl + "/issue/bug_id" unless urlPattern is set. urlPattern is
        // an instance field, so only the test that sets it gets its own pattern.
        String lText = lPrefix + "selection.0=" + pSelection + "\n"
                + lPrefix + "url.xmlrpc_server.0=" + pUrl + "\n"
                + lPrefix + "url.xmlrpc_server.postfix.issues.0=" + pPostfix + "\n"
                + lPrefix + "url.xmlrpc_server.postfix.projects.0=\n"
                + lPrefix + "database.connection.username.0=" + pUsername + "\n"
                + lPrefix + "database.connection.password.0=" + pPassword + "\n"
                + lPrefix + "authentication.0=\n"
                + lPrefix + "filter.projects.0=" + pProjects + "\n"
                + lPrefix + "filter.status.0=\n" + lPrefix + "filter.issuetypes.0=" + pIssueTypes + "\n" + lPrefix + "filter.custom_argument.0=\n"
                + lPrefix + "custom_fields.0=\n"
                + lPrefix + "url.pattern.0=" + (urlPattern != null ? urlPattern : pUrl + "/issue/bug_id") + "\n";
        // A fresh temporary file on each call; a second configure in the same test writes a new
        // file and loads that one, and both files are deleted after the test.
        File lConf = File.createTempFile(pKind, ".conf");
        confs.add(lConf);
        Files.write(lConf.toPath(), lText.getBytes(StandardCharsets.UTF_8));
        // The live configuration and its backup are both loaded from the same file. Any kind other
        // than "bugtracking" is treated as the requirement configuration.
        if (pKind.equals("bugtracking"))
        {
            AppSettings.bugTrackingConfig = new CBugTrackingConfProperties(lConf.getAbsolutePath());
            AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties(lConf.getAbsolutePath());
        }
        else
        {
            AppSettings.requirementConfig = new CRequirementConfProperties(lConf.getAbsolutePath());
            AppSettings.requirementConfigBackup = new CRequirementConfProperties(lConf.getAbsolutePath());
        }
    }

    /**
     * The connector's own issue form (getEmptyForm) filled in as the client's dialog does:
     * values by item id, e.g. 50 the type, 1 the name, 2 the description.
     */
    private static String fillForm(String pEmptyForm, Object... pValues)
    {
        // pValues alternates item id and value, so they must come in pairs. Example: 50, "issue",
        // 1, "Wrong total", 2, "Sum is off" sets the value of item 50 to issue and item 1 to Wrong
        // total, and gives item 2 "Sum is off", as CDATA if item 2 is of type html. Ids that match
        // no item are ignored.
        Document lForm = CXmlDocumentFactory.createXMLDoc(pEmptyForm);
        NodeList lItems = lForm.getElementsByTagName("formItem");
        for (int i = 0; i < lItems.getLength(); i++)
        {
            Element lItem = (Element) lItems.item(i);
            for (int j = 0; j < pValues.length; j += 2)
            {
                // Ids are compared as strings, so the Integer 50 matches id="50". An html item
                // gets its text as a CDATA child, the way the JSON bodies carry it under
                // "content"; every other item gets a value attribute.
                if (lItem.getAttribute("id").equals("" + pValues[j]) && lItem.getAttribute("type").equals("html"))
                {
                    lItem.appendChild(lForm.createCDATASection("" + pValues[j + 1]));
                }
                else if (lItem.getAttribute("id").equals("" + pValues[j]))
                {
                    lItem.setAttribute("value", "" + pValues[j + 1]);
                }
            }
        }
        return CXmlDocumentFactory.nodeToString(lForm);
    }

    /** The client dialog's way (CreateExternalDefectPanel) from the form to the connector. */
    private static CExternalIssueDescriptor createBug(AbstractQueryEngine pEngine, String pProject, Object... pValues)
    {
        // Fills the empty form that this connector returns for pProject, parses it again, and
        // hands the document's first child to a FormPanel. createIssue then reads the entered
        // values from that panel.
        Document lForm = CXmlDocumentFactory.createXMLDoc(fillForm(pEngine.getEmptyForm(pProject), pValues));
        return pEngine.createIssue(pProject, new FormPanel(null, null, lForm.getFirstChild()));
    }

    /** createExternalRequirement's way: the form as JSON in the request body. */
    private static CExternalIssueDescriptor createRequirement(AbstractIssueSource pSource, String pProject, Object... pValues)
    {
        // The filled XML form is converted to JSON of the form {"form":{"formItem":[...]}} and
        // handed to getExternalIssueByKey as a request body. Here that call creates the issue and
        // returns its descriptor.
        return pSource.getExternalIssueByKey(pProject, CConversionUtils.xmlToJson(fillForm(pSource.getEmptyForm(pProject), pValues)));
    }

    /** What the defect tree is built from (populateTree / appendXml), reloaded: "project: [key] name (status) ..." */
    private static String bugTree(AbstractQueryEngine pEngine)
    {
        // Reloads first, so issues created since the last load appear. Then it reads the project
        // table (issueGroups) and the per-project issue tables.
        pEngine.reloadIssues();
        return tree(pEngine.issueGroups, pEngine.projectIssues);
    }

    /** What the requirement tree is built from (expandNode / appendIssueXml), reloaded. */
    private static String requirementTree(AbstractIssueSource pSource)
    {
        pSource.reloadProjectIssues();
        return tree(pSource.issueCache, pSource.projectIssues);
    }

    /**
     * One line per project: its label and a colon, then " [key] name (status)" for each issue. For
     * example, a project Web shop with issue WEB-1 Crash on save, status Open, gives "Web shop:
     * [WEB-1] Crash on save (Open)\n". Hashtable order is unspecified, so callers check with
     * contains; a source with no projects gives "".
     */
    private static String tree(Hashtable pProjects, Hashtable pProjectIssues)
    {
        StringBuilder lTree = new StringBuilder();
        for (Object lKey : pProjects.keySet())
        {
            LabeledItem lProject = (LabeledItem) pProjects.get(lKey);
            lTree.append(lProject.label).append(":");
            // by project id, or (QC) by the project's key
            Hashtable lIssues = (Hashtable) (pProjectIssues.get("" + lKey) != null ? pProjectIssues.get("" + lKey) : pProjectIssues.get(lProject.value));
            // A project with no issue table still gets its label line, just without entries.
            if (lIssues != null)
            {
                for (Object lIssue : lIssues.values())
                {
                    ItemRecord lRecord = (ItemRecord) lIssue;
                    lTree.append(" [").append(lRecord.recordKey).append("] ").append(lRecord.recordName).append(" (").append(lRecord.recordStatus).append(")");
                }
            }
            lTree.append("\n");
        }
        return lTree.toString();
    }

    @Test
    public void gitLabBugTracker() throws Exception
    {
        // The seeded issue is a pipe-separated field list that begins with its project, name and
        // status, as the later tree check shows.
        int lPort = startStub("gitlab", "--token", "glpat-1", "--project", "acme/web", "--issue", "acme/web|Crash on save|opened|CRITICAL");
        // This connector gets an empty username and the token as its password.
        configure("bugtracking", "GitLab (REST)", "http://127.0.0.1:" + lPort + "/api/v4", "", "", "glpat-1", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        String lTree = bugTree(lEngine);
        assertTrue(lTree, lTree.contains("acme") && lTree.contains("Crash on save"));

        // The project key is passed through the client's forbidden-character replacement, as it
        // appears in the client. Item 50 gives the issue type, item 1 the name and item 2 the
        // description.
        CExternalIssueDescriptor lCreated = createBug(lEngine, CTextUtils.replaceForbiddenCharacters("acme/web"), 50, "issue", 1, "Wrong total", 2, "Sum is off");
        assertTrue(lCreated.id > 0);
        assertTrue(bugTree(lEngine).contains("Wrong total"));
        // loadSession(null, id) returns the issue's details. The new name shows up in them, so the
        // created issue was stored on the server and can be read back.
        assertTrue(lEngine.loadSession(null, "" + lCreated.id).contains("Wrong total"));

        // Loading a configuration with a bad password makes the next connect call abort. dialogs
        // only grows, and this is its first entry, so the successful connection earlier showed no
        // dialog.
        configure("bugtracking", "GitLab (REST)", "http://127.0.0.1:" + lPort + "/api/v4", "", "", "wrong", "");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
        assertEquals(1, dialogs.size());
    }

    @Test
    public void gitLabBugTrackerDescribesADefectById() throws Exception
    {
        int lPort = startStub("gitlab", "--token", "glpat-1", "--project", "acme/web", "--issue", "acme/web|Crash on save|opened|CRITICAL");
        configure("bugtracking", "GitLab (REST)", "http://127.0.0.1:" + lPort + "/api/v4", "", "", "glpat-1", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        // Loads the issues before the defect is looked up by id.
        bugTree(lEngine);
        // a linked defect as a session's results show it (ErrorHandler2.parseJsonHashtable): by its id, no session
        com.zenrano.xcommon.type.descriptor.CDefectDescriptor lDefect = lEngine.createDefectDescriptor(null, 0, 1);
        // Id 1 is the seeded issue, as the name check confirms.
        assertNotNull(lDefect);
        assertEquals("Crash on save", lDefect.name);
    }

    @Test
    public void gitLabRequirements() throws Exception
    {
        int lPort = startStub("gitlab", "--token", "glpat-1", "--project", "acme/specs", "--issue", "acme/specs|Export to PDF|opened|UNKNOWN");
        configure("requirement", "GitLab (REST)", "http://127.0.0.1:" + lPort + "/api/v4", "", "", "glpat-1", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectRequirementDatabases());
        AbstractIssueSource lSource = ServiceLocator.getRequirementEngine(0);
        // REST createExternalRequirement on a fresh server, before any tree has loaded the projects
        CExternalIssueDescriptor lPosted = lSource.getExternalIssueByKey(CTextUtils.replaceForbiddenCharacters("acme/specs"),
            "{\"form\":{\"formItem\":[{\"id\":50,\"value\":\"issue\"},{\"id\":1,\"value\":\"Posted\"},{\"id\":2,\"content\":\"By the REST server\"}]}}");
        assertTrue(lPosted != null && lPosted.id > 0);
        // The tree holds both the seeded issue and the one posted before any tree load, so the
        // post reached the server.
        String lTree = requirementTree(lSource);
        assertTrue(lTree, lTree.contains("specs") && lTree.contains("Export to PDF") && lTree.contains("Posted"));

        CExternalIssueDescriptor lCreated = createRequirement(lSource, CTextUtils.replaceForbiddenCharacters("acme/specs"), 50, "issue", 1, "Import CSV", 2, "Columns by name");
        assertTrue(lCreated.id > 0);
        // The details come back as a form whose name item carries the name in a value attribute,
        // and the description as text.
        String lDetails = lSource.getIssueStatus(null, "" + lCreated.id);
        assertTrue(lDetails, lDetails.contains("value=\"Import CSV\"") && lDetails.contains("Columns by name"));

        // a wrong token: the connection check only looks for the server, which refuses every project
        configure("requirement", "GitLab (REST)", "http://127.0.0.1:" + lPort + "/api/v4", "", "", "wrong", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectRequirementDatabases());
        // With every project refused, the tree has no project lines at all.
        assertEquals("", requirementTree(ServiceLocator.getRequirementEngine(0)));
    }

    @Test
    public void jiraBugTracker() throws Exception
    {
        // The user argument is login:password:display name and the project argument is key:name.
        // Issue keys are numbered per project from 1, so the seeded issue is WEB-1 and the next
        // one created is WEB-2.
        int lPort = startStub("jira-rest", "--user", "jdoe:pw:John Doe", "--project", "WEB:Web shop", "--issue", "WEB|Crash on save|Open|Bug");
        configure("bugtracking", "JIRA (REST)", "http://127.0.0.1:" + lPort + "/rest/api/2", "", "jdoe", "pw", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        String lTree = bugTree(lEngine);
        assertTrue(lTree, lTree.contains("Web shop: [WEB-1] Crash on save (Open)"));

        // as the REST command createExternalBug hands on its request body: the form as JSON
        CExternalIssueDescriptor lCreated = lEngine.createExternalIssueDescriptor("Web shop",
                "{\"form\":{\"formItem\":[{\"id\":50,\"value\":\"Bug\"},{\"id\":5,\"value\":\"High\"},{\"id\":1,\"value\":\"Wrong total\"},{\"id\":2,\"content\":\"Sum is off\"}]}}");
        assertEquals("WEB-2", lCreated.key);
        // Both the message and the condition call bugTree, so each one reloads from the server.
        assertTrue(bugTree(lEngine), bugTree(lEngine).contains("[WEB-2] Wrong total (Open)"));
        String lDetails = lEngine.loadSession(null, "" + lCreated.id);
        assertTrue(lDetails, lDetails.contains("Wrong total") && lDetails.contains("Sum is off") && lDetails.contains("John Doe"));

        configure("bugtracking", "JIRA (REST)", "http://127.0.0.1:" + lPort + "/rest/api/2", "", "jdoe", "wrong", "");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
    }

    @Test
    public void jiraRequirements() throws Exception
    {
        int lPort = startStub("jira-rest", "--user", "jdoe:pw:John Doe", "--project", "SPEC:Specifications", "--issue", "SPEC|Export to PDF|Open|Story");
        configure("requirement", "JIRA (REST)", "http://127.0.0.1:" + lPort + "/rest/api/2", "", "jdoe", "pw", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectRequirementDatabases());
        AbstractIssueSource lSource = ServiceLocator.getRequirementEngine(0);
        String lTree = requirementTree(lSource);
        assertTrue(lTree, lTree.contains("Specifications: [SPEC-1] Export to PDF (Open)"));

        CExternalIssueDescriptor lCreated = createRequirement(lSource, "Specifications", 50, "Story", 5, "High", 1, "Import CSV", 2, "Columns by name");
        assertEquals("SPEC-2", lCreated.key);
        // Requirement details are looked up by the issue key SPEC-2, not by a numeric id.
        String lDetails = lSource.getIssueStatus(null, lCreated.key);
        assertTrue(lDetails, lDetails.contains("Import CSV") && lDetails.contains("Columns by name"));

        configure("requirement", "JIRA (REST)", "http://127.0.0.1:" + lPort + "/rest/api/2", "", "jdoe", "wrong", "");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectRequirementDatabases());
    }

    @Test
    public void youTrackBugTracker() throws Exception
    {
        // Issue numbers follow creation order on the server: the seeded issue is 1, the issue
        // posted next is 2 and the one created through the form is 3. The later asserts on WEB-2,
        // id 3 and WEB-3 depend on that order.
        int lPort = startStub("youtrack", "--token", "perm:1", "--user", "jdoe", "--project", "WEB:Web shop", "--issue", "WEB|Crash on save|Open|Bug|Major");
        configure("bugtracking", "YouTrack (REST)", "http://127.0.0.1:" + lPort + "/api", "", "jdoe", "perm:1", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        // REST createExternalBug on a fresh server, before any tree has loaded the project settings
        CExternalIssueDescriptor lPosted = lEngine.createExternalIssueDescriptor("Web shop",
            "{\"form\":{\"formItem\":[{\"id\":50,\"value\":\"Bug\"},{\"id\":5,\"value\":\"Major\"},{\"id\":10,\"value\":\"Open\"},"
            + "{\"id\":1,\"value\":\"Posted\"},{\"id\":2,\"content\":\"By the REST server\"}]}}");
        assertTrue(lPosted != null && lPosted.id > 0);
        String lTree = bugTree(lEngine);
        assertTrue(lTree, lTree.contains("Web shop:") && lTree.contains("[WEB-1] Crash on save (Open)") && lTree.contains("[WEB-2] Posted (Open)"));

        // Item 10 sets the status, so the created issue shows up in the tree as Submitted rather
        // than Open.
        CExternalIssueDescriptor lCreated = createBug(lEngine, "Web shop", 50, "Feature", 5, "Minor", 10, "Submitted", 1, "Wrong total", 2, "Sum is off");
        assertEquals(3, lCreated.id);
        assertTrue(bugTree(lEngine), bugTree(lEngine).contains("[WEB-3] Wrong total (Submitted)"));
        String lDetails = lEngine.loadSession(null, "" + lCreated.id);
        assertTrue(lDetails, lDetails.contains("Wrong total") && lDetails.contains("Sum is off") && lDetails.contains("Minor"));

        configure("bugtracking", "YouTrack (REST)", "http://127.0.0.1:" + lPort + "/api", "", "jdoe", "perm:wrong", "");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
    }

    /** VersionOne's connectors only read: the work items are seeded; the asset type is the issue-type setting. */
    @Test
    public void versionOneBugTrackerAndRequirements() throws Exception
    {
        // One server seeds two work items of different asset types. The issue-type setting selects
        // Defect for the bug-tracking connector and Story for the requirement connector, so each
        // tree shows only its own item.
        int lPort = startStub("versionone", "--user", "jdoe:pw", "--project", "Web shop", "--issue", "Web shop|Defect|Crash on save|Open|High|jdoe",
                "--issue", "Web shop|Story|Export to PDF|Future|Medium");
        String lUrl = "http://127.0.0.1:" + lPort + "/VersionOne";
        configure("bugtracking", "VersionOne", lUrl, "", "jdoe", "pw", "", "Defect");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        String lTree = bugTree(lEngine);
        assertTrue(lTree, lTree.contains("Web shop: [D-01001] Crash on save (Open)"));
        // Details are fetched by numeric ids 2001 and 2002, while the trees show the keys D-01001
        // and S-01001.
        String lDetails = lEngine.loadSession(null, "2001");
        assertTrue(lDetails, lDetails.contains("D-01001") && lDetails.contains("Crash on save") && lDetails.contains("Sprint 1"));

        // Writes a separate requirement file against the same URL; the bug-tracking configuration
        // loaded earlier stays in place.
        configure("requirement", "VersionOne", lUrl, "", "jdoe", "pw", "", "Story");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectRequirementDatabases());
        AbstractIssueSource lSource = ServiceLocator.getRequirementEngine(0);
        lTree = requirementTree(lSource);
        assertTrue(lTree, lTree.contains("Web shop: [S-01001] Export to PDF (Future)"));
        lDetails = lSource.getIssueStatus(null, "2002");
        assertTrue(lDetails, lDetails.contains("Export to PDF"));

        configure("bugtracking", "VersionOne", lUrl, "", "jdoe", "wrong", "", "Defect");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
    }

    /** QC's connector only reads; its projects are the DOMAIN:PROJECT pairs of the project filter. */
    @Test
    public void qcBugTracker() throws Exception
    {
        int lPort = startStub("qc", "--user", "jdoe:pw", "--project", "DEFAULT:WebShop", "--issue", "DEFAULT:WebShop|Crash on save|Open|2-Medium|3-High|jdoe");
        String lUrl = "http://127.0.0.1:" + lPort + "/qcbin";
        // The project filter DEFAULT:WebShop also gives this connector its project list, and the
        // tree uses the pair as the project label.
        configure("bugtracking", "QC", lUrl, "", "jdoe", "pw", "DEFAULT:WebShop");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        String lTree = bugTree(lEngine);
        assertTrue(lTree, lTree.contains("DEFAULT:WebShop: [1] Crash on save (Open)"));
        // the details are looked up through the client's tree
        lEngine.populateTree(new FilterableTreeNode(), true, new HashMap());
        String lDetails = lEngine.loadSession(null, "1");
        assertTrue(lDetails, lDetails.contains("Crash on save") && lDetails.contains("2-Medium"));

        configure("bugtracking", "QC", lUrl, "", "jdoe", "wrong", "DEFAULT:WebShop");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
    }

    /** a QC project that answers the connection probe but whose issue load fails shows as an empty folder */
    @Test
    public void qcBugTrackerShowsAProjectWhoseIssuesDontLoad() throws Exception
    {
        // Port 0 lets the OS pick the port, and backlog 0 uses the system default.
        HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lServer.createContext("/", pExchange -> {
            // Only a request whose raw query is exactly page-size=2 counts as the connection probe
            // and gets an empty entity list. The login path gets 200 with no body, and every other
            // request, including the issue load, gets 500.
            boolean lProbe = "page-size=2".equals(pExchange.getRequestURI().getRawQuery());
            boolean lLogin = pExchange.getRequestURI().getPath().endsWith("/authentication-point/authenticate");
            byte[] lOut = (lProbe ? "<Entities TotalResults=\"0\"></Entities>" : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so writing the empty array
            // afterwards sends nothing.
            pExchange.sendResponseHeaders(lProbe || lLogin ? 200 : 500, lOut.length == 0 ? -1 : lOut.length);
            pExchange.getResponseBody().write(lOut);
            pExchange.close();
        });
        lServer.start();
        endpoints.add(lServer);
        configure("bugtracking", "QC", "http://127.0.0.1:" + lServer.getAddress().getPort() + "/qcbin", "", "jdoe", "pw", "DEFAULT:WebShop");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        FilterableTreeNode lRoot = new FilterableTreeNode();
        ServiceLocator.getBugTrackingEngine(0).populateTree(lRoot, true, new HashMap());
        // The single project from the filter still appears as a child of the root, even though its
        // issues failed to load.
        assertEquals(1, lRoot.getChildCount());
    }

    /** Mantis' REST connector only reads; a sub-project's issues count in its parent project. */
    @Test
    public void mantisBugTracker() throws Exception
    {
        // "Checkout>Web shop" declares Checkout as a sub-project of Web shop. The issue is filed
        // in Checkout but appears on the Web shop line.
        int lPort = startStub("mantis-rest", "--token", "tok1", "--project", "Web shop", "--project", "Checkout>Web shop",
                "--issue", "Checkout|Crash on save|new|crash|high|jdoe");
        String lUrl = "http://127.0.0.1:" + lPort + "/api/rest";
        configure("bugtracking", "Mantis (REST)", lUrl, "", "", "tok1", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        String lTree = bugTree(lEngine);
        assertTrue(lTree, lTree.contains("Web shop: [1] Crash on save (new)"));
        String lDetails = lEngine.loadSession(null, "1");
        assertTrue(lDetails, lDetails.contains("Crash on save") && lDetails.contains("jdoe"));

        configure("bugtracking", "Mantis (REST)", lUrl, "", "", "wrong", "");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
    }

    /** ClearQuest's connector only reads; its projects are the user databases of the project filter, details come by the link setting. */
    @Test
    public void clearQuestBugTracker() throws Exception
    {
        int lPort = startStub("clearquest", "--user", "jdoe:pw", "--project", "SAMPL", "--issue", "SAMPL|Crash on save|Submitted|2-Major|1-Resolve Immediately|jdoe");
        String lUrl = "http://127.0.0.1:" + lPort + "/cqweb/oslc/repo/SAMPL";
        // Must be set before configure, which writes it as url.pattern. Its project_id and bug_id
        // parts are in the same place as the ones in the default pattern.
        urlPattern = lUrl + "/db/project_id/record/bug_id";
        configure("bugtracking", "Clearquest", lUrl, "", "jdoe", "pw", "SAMPL", "Defect");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        String lTree = bugTree(lEngine);
        // The issue's key has two numbers joined by a dash; the details lookup below uses the
        // second one.
        assertTrue(lTree, lTree.contains("SAMPL: [16777224-33554433] Crash on save (Submitted)"));
        // As in the other read-only connector test, the tree is filled before the details are
        // asked for.
        lEngine.populateTree(new FilterableTreeNode(), true, new HashMap());
        String lDetails = lEngine.loadSession(null, "33554433");
        assertTrue(lDetails, lDetails.contains("Crash on save") && lDetails.contains("SAMPL00000001") && lDetails.contains("2-Major"));

        configure("bugtracking", "Clearquest", lUrl, "", "jdoe", "wrong", "SAMPL", "Defect");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
    }

    /**
     * Redmine is Debian's real server (bin/start-redmine.sh); here a local endpoint answers its REST
     * API from a small issue list: projects.json, projects/<id>/issues.json, issues/<id>.json, with
     * HTTP Basic authentication. Redmine's connectors only read.
     */
    private int startRedmineEndpoint() throws Exception
    {
        // Every request must carry Basic authorization for xstudio:xstudio123, sent as Base64 as
        // the Basic scheme requires; any other request is answered 401. Every seeded issue belongs
        // to project 1 and tracker 1.
        HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[][] lIssues = { { "1", "Login page is slow", "New", "Normal" }, { "2", "Export to PDF", "In Progress", "High" } };
        lServer.createContext("/", pExchange -> {
            String lPath = pExchange.getRequestURI().getPath();
            String lAuth = "Basic " + Base64.getEncoder().encodeToString("xstudio:xstudio123".getBytes(StandardCharsets.UTF_8));
            String lAnswer = null;
            if (!lAuth.equals(pExchange.getRequestHeaders().getFirst("Authorization")))
            {
                lAnswer = null;
            }
            else if (lPath.equals("/projects.json"))
            {
                lAnswer = "{\"projects\":[{\"id\":1,\"name\":\"Demo\",\"identifier\":\"demo\",\"status\":1}],\"total_count\":1,\"offset\":0,\"limit\":100}";
            }
            else
            {
                StringBuilder lList = new StringBuilder();
                for (String[] lIssue : lIssues)
                {
                    String lJson = "{\"id\":" + lIssue[0] + ",\"project\":{\"id\":1,\"name\":\"Demo\"},\"tracker\":{\"id\":1,\"name\":\"Bug\"},"
                            + "\"status\":{\"id\":1,\"name\":\"" + lIssue[2] + "\"},\"priority\":{\"id\":2,\"name\":\"" + lIssue[3] + "\"},"
                            + "\"author\":{\"id\":5,\"name\":\"XStudio Tester\"},\"subject\":\"" + lIssue[1] + "\",\"description\":\"Seeded\",\"done_ratio\":0}";
                    // Matches the single-issue path for each seeded id; the loop still builds the
                    // full list used by the list paths.
                    if (lPath.equals("/issues/" + lIssue[0] + ".json"))
                    {
                        lAnswer = "{\"issue\":" + lJson + "}";
                    }
                    lList.append(lList.length() > 0 ? "," : "").append(lJson);
                }
                // The project's issue list and the global issue list get the same two issues, with
                // total_count 2.
                if (lPath.equals("/projects/1/issues.json") || lPath.equals("/issues.json"))
                {
                    lAnswer = "{\"issues\":[" + lList + "],\"total_count\":" + lIssues.length + ",\"offset\":0,\"limit\":100}";
                }
            }
            // A null answer covers both failed authentication and unknown paths: status 401 with
            // no body. Everything else gets 200 with the JSON.
            byte[] lOut = (lAnswer == null ? "" : lAnswer).getBytes(StandardCharsets.UTF_8);
            pExchange.getResponseHeaders().set("Content-Type", "application/json");
            pExchange.sendResponseHeaders(lAnswer == null ? 401 : 200, lOut.length == 0 ? -1 : lOut.length);
            pExchange.getResponseBody().write(lOut);
            pExchange.close();
        });
        lServer.start();
        endpoints.add(lServer);
        return lServer.getAddress().getPort();
    }

    @Test
    public void redmineBugTrackerAndRequirements() throws Exception
    {
        String lUrl = "http://127.0.0.1:" + startRedmineEndpoint();
        configure("bugtracking", "Redmine (REST)", lUrl, "", "xstudio", "xstudio123", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        AbstractQueryEngine lEngine = ServiceLocator.getBugTrackingEngine(0);
        String lTree = bugTree(lEngine);
        assertTrue(lTree, lTree.contains("Demo: ") && lTree.contains("[1] Login page is slow (New)") && lTree.contains("[2] Export to PDF (In Progress)"));
        String lDetails = lEngine.loadSession(null, "2");
        assertTrue(lDetails, lDetails.contains("Export to PDF") && lDetails.contains("In Progress") && lDetails.contains("XStudio Tester"));

        configure("requirement", "Redmine (REST)", lUrl, "", "xstudio", "xstudio123", "");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectRequirementDatabases());
        AbstractIssueSource lSource = ServiceLocator.getRequirementEngine(0);
        lTree = requirementTree(lSource);
        assertTrue(lTree, lTree.contains("Demo: ") && lTree.contains("[2] Export to PDF (In Progress)"));
        lDetails = lSource.getIssueStatus(null, "1");
        assertTrue(lDetails, lDetails.contains("Login page is slow"));

        // The bad password makes the endpoint answer 401, and the connect call aborts.
        configure("bugtracking", "Redmine (REST)", lUrl, "", "xstudio", "wrong", "");
        assertEquals(DatabaseSetup.RESULT_ABORT, DatabaseSetup.connectBugTrackingDatabases());
    }

    /** the issue-type filter holds tracker ids (as the issue list request sends them): an issue of tracker 1 is a change */
    @Test
    public void redmineBugTrackerSeesChangesInFilteredTrackers() throws Exception
    {
        String lUrl = "http://127.0.0.1:" + startRedmineEndpoint();
        // Filter "1" matches tracker id 1, the one every seeded issue has, so checkSession returns
        // true.
        configure("bugtracking", "Redmine (REST)", lUrl, "", "xstudio", "xstudio123", "", "1");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
        assertTrue(ServiceLocator.getBugTrackingEngine(0).checkSession(null, 0L));
    }

    /**
     * A requirement connector whose tracker filter holds tracker ids (as the issue query sends them)
     * sees the issues changed on the server.
     */
    @Test
    public void redmineRequirementChangesSeenWithTrackerFilter() throws Exception
    {
        String lUrl = "http://127.0.0.1:" + startRedmineEndpoint();
        configure("requirement", "Redmine (REST)", lUrl, "", "xstudio", "xstudio123", "", "1");
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectRequirementDatabases());
        // With tracker filter 1 the requirement connector sees the seeded issues, so
        // isSessionValid returns true.
        assertTrue(ServiceLocator.getRequirementEngine(0).isSessionValid(null, 0L));
    }
}
