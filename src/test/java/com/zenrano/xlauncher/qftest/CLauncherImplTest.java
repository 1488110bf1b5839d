/*
 * runs CLauncherImpl against a suite file written to a temporary folder: setUp writes
 * demo/login.qft with one testcase that logs a message and one that logs an error, builds the
 * configuration XML with the test root, the install path under stubs/qftest and the options, and
 * initializes the launcher. Initialization must return 1 before any test runs or scans.
 */
package com.zenrano.xlauncher.qftest;

import static org.junit.Assert.*;

import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * the QF-Test launcher runs a test case through the QF-Test command (here the stand-in in
 * stubs/qftest) and turns the report it writes into the testcase result.
 */
public class CLauncherImplTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CLauncherImpl launcher;

    @Before
    public void setUp() throws Exception
    {
        // the suite lies at demo/login.qft, which is why run later gets "demo" and "login" as its
        // path and name.
        File lRoot = tmp.newFolder("tests");
        new File(lRoot, "demo").mkdirs();
        Files.write(new File(lRoot, "demo/login.qft").toPath(), (
            "<RootStep name=\"login\"><TestSet name=\"set\">"
          + "<TestCase name=\"ok\"><ServerScript><code>rc.logMessage(\"opened\")</code></ServerScript></TestCase>"
          + "<TestCase name=\"bad\"><ServerScript><code>rc.logError(\"wrong title\")</code></ServerScript></TestCase>"
          + "</TestSet></RootStep>").getBytes("UTF-8"));

        launcher = new CLauncherImpl();
        // getFirstChild hands over the conf element, not the document; the form and item names
        // mark each setting.
        launcher.setConfiguration(CXmlDocumentFactory.createXMLDoc(
            "<conf>"
          + "<form name=\"General\">" + item(1, "Test root path", lRoot.getAbsolutePath()) + "</form>"
          + "<form name=\"QF-Test\">" + item(2, "QF-Test install path", new File("stubs/qftest").getAbsolutePath())
          + item(3, "Options", "-batch") + "</form>"
          + "</conf>").getFirstChild());
        assertEquals(1, launcher.initialize(1, "sut", "S").getResult());
    }

    /**
     * values are inserted without escaping, so a path containing a quote or '&' would break the
     * XML.
     */
    private static String item(int pId, String pName, String pValue)
    {
        return "<item type=\"string\" id=\"" + pId + "\" name=\"" + pName + "\" value=\"" + pValue + "\" readOnly=\"false\"/>";
    }

    @Test
    public void passedAndFailedTestcases()
    {
        // "ok" returns 1, while "bad", whose script logs an error, returns 2.
        CReturnStatus lOk = launcher.run(1, "demo", "login", 1, 1, "ok", new Vector(), "S");
        assertEquals(1, lOk.getResult());
        CReturnStatus lBad = launcher.run(1, "demo", "login", 2, 2, "bad", new Vector(), "S");
        assertEquals(2, lBad.getResult());
    }

    @Test
    public void scansTheTestcasesOfEachSuite()
    {
        Vector lTests = launcher.scanPhysicalTests();
        // the one suite file yields one entry.
        assertEquals(1, lTests.size());
    }
}
