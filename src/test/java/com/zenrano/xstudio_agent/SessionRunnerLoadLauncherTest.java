/*
 * checks SessionRunner: loadLauncher turns a jar name from launchers/ into a launcher instance and
 * reports failure through the ThreadStateHolder it is given, and buildTestcaseResultXml writes
 * result fields as escaped XML text. The holder always returns the one CThreadState field, so the
 * test can read whatever state loadLauncher sets.
 */
package com.zenrano.xstudio_agent;

import static org.junit.Assert.*;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.type.CTestcaseParam;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * the agent loads a launcher from the jar the build puts in launchers/ (Main-Class of its
 * manifest) and drives it; a launcher jar that isn't there gives no launcher and thread state 4.
 */
public class SessionRunnerLoadLauncherTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * the state starts at 0, so a 4 afterwards can only have been set by loadLauncher.
     */
    private final CThreadState state = new CThreadState("test", (short) 0);
    private final ThreadStateHolder holder = new ThreadStateHolder() {
        public CThreadState getThreadState() { return state; }
    };

    @Test
    public void loadsTheQfTestLauncherJarAndRunsATestcase() throws Exception
    {
        File lRoot = tmp.newFolder("tests");
        new File(lRoot, "demo").mkdirs();
        Files.write(new File(lRoot, "demo/login.qft").toPath(), (
            "<RootStep name=\"login\"><TestSet name=\"set\">"
          + "<TestCase name=\"ok\"><ServerScript><code>rc.logMessage(\"opened\")</code></ServerScript></TestCase>"
          + "</TestSet></RootStep>").getBytes("UTF-8"));

        // the class name is asserted so that the jar's Main-Class, and no other class, is known to
        // have been instantiated.
        CLauncher lLauncher = SessionRunner.loadLauncher("qftest.jar", holder, null);
        assertNotNull(lLauncher);
        assertEquals("com.zenrano.xlauncher.qftest.CLauncherImpl", lLauncher.getClass().getName());

        // the same configuration shape the launcher's own test uses; getFirstChild passes the conf
        // element.
        lLauncher.setConfiguration(CXmlDocumentFactory.createXMLDoc(
            "<conf><form name=\"General\">" + item(1, "Test root path", lRoot.getAbsolutePath()) + "</form>"
          + "<form name=\"QF-Test\">" + item(2, "QF-Test install path", new File("stubs/qftest").getAbsolutePath())
          + item(3, "Options", "-batch") + "</form></conf>").getFirstChild());
        // initialize has to return 1 before run; the passing testcase "ok" then returns 1.
        assertEquals(1, lLauncher.initialize(1, "sut", "S").getResult());
        assertEquals(1, lLauncher.run(1, "demo", "login", 1, 1, "ok", new Vector(), "S").getResult());
    }

    @Test
    public void missingLauncherJarGivesNoLauncherAndState4()
    {
        // a missing jar yields null rather than an exception.
        assertNull(SessionRunner.loadLauncher("no_such_launcher.jar", holder, null));
        assertEquals(4, state.getState());
    }

    @Test
    public void testcaseResultXmlKeepsAmpersandsAndBracketsAsText()
    {
        Vector lParams = new Vector();
        lParams.add(new CTestcaseParam("login & <pass>", "a < b & c"));
        // the result is an XML fragment, so it is wrapped in a properties root to parse; parsing
        // succeeds only if '&', '<' and '"' were escaped, and XPath then reads back the decoded
        // text.
        String lXml = SessionRunner.buildTestcaseResultXml(null, 7, 1, "Tom & <Jerry>", "node <1> & 2", "Run & \"check\"", lParams, new CReturnStatus((short) 2, new Vector()));
        org.w3c.dom.Document lDoc = CXmlDocumentFactory.createXMLDoc("<properties>" + lXml + "</properties>");
        assertEquals("Tom & <Jerry>", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "properties/name"));
        assertEquals("node <1> & 2", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "properties/additionalInfo"));
        assertEquals("Run & \"check\"", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "properties/sessionName"));
        // the parameter name is written as an attribute and its value as the element text.
        assertEquals("login & <pass>", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "properties/param/@name"));
        assertEquals("a < b & c", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "properties/param"));
    }

    /**
     * values are inserted without escaping, so a path containing a quote or '&' would break the
     * XML.
     */
    private static String item(int pId, String pName, String pValue)
    {
        return "<item type=\"string\" id=\"" + pId + "\" name=\"" + pName + "\" value=\"" + pValue + "\" readOnly=\"false\"/>";
    }
}
