/*
 * Checks trigger loading end to end. Before each test the nested RecordingTrigger class is packed
 * into a fresh jar under triggers/ and the settings read from xstudio.conf are replaced with a
 * copy that names that jar. The main test loads the trigger, checks what it was built with, then
 * drives the REST server and reads back the recorded events. After each test the jar is removed
 * and AppSettings.trigger is cleared, so tests share no state.
 */
package com.zenrano.xtrigger;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import acme.ApiServletTest;
import acme.AppSettings;
import acme.XStudioRestClient;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xstudio_agent.SessionRunner;

/**
 * a customer's trigger jar, named by trigger.implementation in xstudio.conf and dropped in
 * triggers/, is loaded by the client's own loader (SessionRunner.loadTrigger, as setUpApplication
 * calls it), gets the database settings of the configuration, and receives the events the program
 * fires (here onTestcaseCreated from the REST API's testcase creation). Needs the local MariaDB.
 */
public class TriggerLoadingTest
{
    /** the customer's implementation: records every event it receives */
    public static class RecordingTrigger extends CTrigger
    {
        /**
         * Events are kept in call order as plain strings, which lets the final assertion compare
         * the whole history through Vector.toString.
         */
        public final Vector events = new Vector();
        public final CDatabaseConnectionProperties connectionProperties;

        /**
         * The test checks this object's template and username against the configuration, so it
         * confirms the loader passed the configuration's database settings here.
         */
        public RecordingTrigger(CDatabaseConnectionProperties pConnectionProperties)
        {
            super("recording");
            connectionProperties = pConnectionProperties;
        }

        /**
         * Each handler returns a new default status; the test expects its result to be 1.
         */
        private CTriggerStatus record(String pEvent)
        {
            events.add(pEvent);
            return new CTriggerStatus();
        }

        public CTriggerStatus initialize() { return record("initialize"); }
        public CTriggerStatus onRequirementsTreeRefreshed() { return record("onRequirementsTreeRefreshed"); }
        public CTriggerStatus onRequirementCreated(int id, String name, String description, short status, short priority, int parentId) { return record("onRequirementCreated " + id); }
        public CTriggerStatus onRequirementUpdated(int id, Vector changes) { return record("onRequirementUpdated " + id); }
        public CTriggerStatus onRequirementsDeleted(Vector ids) { return record("onRequirementsDeleted " + ids); }
        public CTriggerStatus onRequirementsMoved(Vector ids, int parentId) { return record("onRequirementsMoved " + ids); }
        public CTriggerStatus onTestsTreeRefreshed() { return record("onTestsTreeRefreshed"); }
        /**
         * Handlers that the test may inspect record their arguments; most of the others record
         * only the id or id list.
         */
        public CTriggerStatus onTestCreated(int id, String name, short status, short priority, short type) { return record("onTestCreated " + id + " " + name + " " + status + " " + priority + " " + type); }
        public CTriggerStatus onTestUpdated(int id, Vector changes) { return record("onTestUpdated " + id); }
        public CTriggerStatus onTestsDeleted(Vector ids) { return record("onTestsDeleted " + ids); }
        public CTriggerStatus onTestsMoved(Vector ids, int parentId) { return record("onTestsMoved " + ids); }
        public CTriggerStatus onTestcaseCreated(int id, String name, String description, boolean implemented, boolean enabled, String owner) { return record("onTestcaseCreated " + id + " " + name); }
        public CTriggerStatus onTestcaseUpdated(int id, Vector changes) { return record("onTestcaseUpdated " + id); }
        public CTriggerStatus onTestcasesDeleted(Vector ids) { return record("onTestcasesDeleted " + ids); }
        public CTriggerStatus onTestcaseExecuted(int id, short result) { return record("onTestcaseExecuted " + id + " " + result); }
        public CTriggerStatus onBugsTreeRefreshed() { return record("onBugsTreeRefreshed"); }
        public CTriggerStatus onBugCreated(int id, String summary, String description, String reporter, short status, int projectId, int milestoneId, short severity, short priority, short resolution, int assigneeId, Vector attachments, Vector links, Hashtable stringFields, Hashtable intFields, Hashtable dateFields, Hashtable boolFields, Hashtable listFields) { return record("onBugCreated " + id + " " + summary + " " + reporter + " " + status + " " + projectId + " " + milestoneId + " " + severity + " " + priority + " " + resolution + " " + assigneeId); }
        public CTriggerStatus onBugUpdated(int id, Vector changes) { return record("onBugUpdated " + id); }
        public CTriggerStatus onBugsDeleted(Vector ids) { return record("onBugsDeleted " + ids); }
        public CTriggerStatus onBugsMoved(Vector ids, int parent) { return record("onBugsMoved " + ids); }
        public CTriggerStatus terminate() { return record("terminate"); }
    }

    private final File lTriggersDir = new File("triggers");
    /**
     * The timestamp keeps each run's jar name unique, so a jar left over from an earlier run
     * cannot be mistaken for this one.
     */
    private final String lJarName = "recording_" + System.currentTimeMillis() + ".jar";
    private boolean lCreatedDir;

    @Before
    public void packTheTriggerJar() throws Exception
    {
        // mkdir returns true only when it creates the directory, so removeTheJar deletes triggers/
        // only if this test made it.
        lCreatedDir = lTriggersDir.mkdir();
        Manifest lManifest = new Manifest();
        lManifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        lManifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, RecordingTrigger.class.getName());
        // For the nested class the name is
        // com.zenrano.xtrigger.TriggerLoadingTest$RecordingTrigger, giving the entry
        // com/zenrano/xtrigger/TriggerLoadingTest$RecordingTrigger.class.
        String lEntry = RecordingTrigger.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream lJar = new JarOutputStream(new FileOutputStream(new File(lTriggersDir, lJarName)), lManifest);
             InputStream lClass = RecordingTrigger.class.getClassLoader().getResourceAsStream(lEntry))
        {
            lJar.putNextEntry(new JarEntry(lEntry));
            // Only this one class file goes into the jar.
            lClass.transferTo(lJar);
            lJar.closeEntry();
        }
        Properties lProperties = new Properties();
        try (FileInputStream lIn = new FileInputStream("xstudio.conf"))
        {
            lProperties.load(lIn);
        }
        // The jar name is padded with spaces; the test trims it before calling loadTrigger, so the
        // padding must not reach the loader.
        lProperties.setProperty("trigger.implementation", " " + lJarName + " ");
        // Every setting from xstudio.conf is kept, with only the trigger implementation
        // overridden.
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(lProperties);
        // A null server URL is what loadTrigger receives in both tests.
        AppSettings.serverUrl = null;
    }

    @After
    public void removeTheJar()
    {
        new File(lTriggersDir, lJarName).delete();
        if (lCreatedDir)
        {
            lTriggersDir.delete();
        }
        // Clearing the shared setting stops a later test from seeing this test's trigger.
        AppSettings.trigger = null;
    }

    @Test
    public void triggerNamedInTheConfigurationIsLoadedAndHearsATestcaseCreation() throws Exception
    {
        // Loading goes through the same static entry point the client uses, with the name taken
        // from the configuration.
        CTrigger lLoaded = SessionRunner.loadTrigger(AppSettings.applicationConfigBackup.getTriggerImplementation().trim(), AppSettings.serverUrl);

        assertTrue(lLoaded instanceof RecordingTrigger);
        RecordingTrigger lTrigger = (RecordingTrigger) lLoaded;
        assertEquals(AppSettings.applicationConfigBackup.getTemplate(), lTrigger.connectionProperties.template);
        assertEquals(AppSettings.applicationConfigBackup.getUsername(), lTrigger.connectionProperties.username);
        // initialize is called by hand here, so it is the first recorded event.
        assertEquals(1, lTrigger.initialize().getResult());
        // Set before the server starts; the final assertion expects this very instance to have
        // heard the testcase creation.
        AppSettings.trigger = lTrigger;

        // a testcase created through the REST API (TestRestService.createTestcase) fires onTestcaseCreated
        ApiServletTest.startServer();
        try
        {
            XStudioRestClient lClient = new XStudioRestClient(ApiServletTest.baseUrl, "admin", "password");
            assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
            // The test name carries a timestamp so repeated runs create distinct tests under
            // folder 5.
            String lTest = lClient.sendPost("?command=createTest&parentFolderId=5", "{\"form\":{\"formItem\":["
                + "{\"id\":0,\"value\":\"trigger test " + System.currentTimeMillis() + "\"},{\"id\":1,\"value\":\"1\"},{\"id\":2,\"value\":\"\"},"
                + "{\"id\":3,\"value\":\"\"},{\"id\":4,\"value\":\"1s\"},{\"id\":8,\"value\":\"\"},{\"id\":10,\"value\":\"10\"},"
                + "{\"id\":13,\"value\":\"1\"},{\"id\":31,\"value\":\"\"},{\"id\":20,\"content\":\"\"},{\"id\":21,\"content\":\"\"}]}}");
            // The id from the JSON reply becomes the testId of the testcase created next.
            int lTestId = new JSONObject(lTest).getInt("id");
            String lTestcase = lClient.sendPost("?command=createTestcase&testId=" + lTestId, "{\"form\":{\"formItem\":["
                + "{\"id\":0,\"value\":\"1\"},{\"id\":1,\"value\":\"recorded case\"},{\"id\":3,\"content\":\"made by the trigger test\"}]}}");
            int lTestcaseId = new JSONObject(lTestcase).getInt("id");

            // The whole history must match exactly and in order: for a testcase id of 42 it reads
            // [initialize, onTestcaseCreated 42 recorded case]. Any extra event fails the test.
            assertEquals("[initialize, onTestcaseCreated " + lTestcaseId + " recorded case]", lTrigger.events.toString());
        }
        finally
        {
            // Stopping in finally shuts the server down even when a request or assertion fails.
            ApiServletTest.stopServer();
        }
    }

    @Test
    public void missingJarLoadsNoTrigger()
    {
        // An unknown jar name must give null rather than throw.
        assertNull(SessionRunner.loadTrigger("no_such_trigger.jar", null));
    }
}
