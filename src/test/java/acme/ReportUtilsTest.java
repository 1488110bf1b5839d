/*
 * Tests ReportUtils on a small work folder built in a temporary directory. The folder holds three
 * copies of one stylesheet under export/xsl. Report choices are derived from the template file
 * names. A report is generated with stylesheet parameters and then wrapped into a .docx file.
 */
package acme;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportUtilsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The stylesheet prints the domain parameter, a colon, and the report's name attribute. For
     * example, domain 3 and name R1 give "3:R1".
     */
    private static final String XSLT = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:param name=\"domain\"/><xsl:output method=\"html\"/>"
        + "<xsl:template match=\"/\"><html><body><xsl:value-of select=\"$domain\"/>:<xsl:value-of select=\"/report/@name\"/></body></html></xsl:template>"
        + "</xsl:stylesheet>";

    /**
     * Template names follow the pattern domain + "HTML_" + type + ".xslt". The testplan template
     * lets the choice tests show that other domains are left out.
     */
    private File workDir() throws Exception
    {
        File lXsl = new File(folder.getRoot(), "work/export/xsl");
        lXsl.mkdirs();
        Files.write(new File(lXsl, "requirementHTML_Complete_with_stats.xslt").toPath(), XSLT.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(lXsl, "requirementHTML_Basic.xslt").toPath(), XSLT.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(lXsl, "testplanHTML_Basic.xslt").toPath(), XSLT.getBytes(StandardCharsets.UTF_8));
        return new File(folder.getRoot(), "work");
    }

    @Test
    public void reportTypesComeFromTheDomainTemplates() throws Exception
    {
        String lDir = workDir().getAbsolutePath();
        // Only the two requirement templates are listed, with Basic first. With the extra flag set
        // to true, only Basic remains. A folder that does not exist yields an empty string.
        assertEquals("<choice value=\"Basic (HTML)\"/><choice value=\"Complete_with_stats (HTML)\"/>", ReportUtils.getReportChoices("requirement", lDir));
        assertEquals("<choice value=\"Basic (HTML)\"/>", ReportUtils.getReportChoices("requirement", lDir, true));
        assertEquals("", ReportUtils.getReportChoices("requirement", folder.getRoot().getAbsolutePath() + "/none"));
    }

    @Test
    public void reportIsTransformedWithItsParametersAndConvertedToDocx() throws Exception
    {
        File lWork = workDir();
        File lDestination = folder.newFolder("out");
        // Null patterns are passed. The parameter string sets domain to 3, and the unused
        // parameter other is also passed.
        String lBase = ReportUtils.generateReport(null, lWork, lDestination, null, null, "requirement", "<report name=\"R1\"/>",
            "Basic", "ZenraNo", "HTML", "report1", "", false, "domain=\"3\" other=\"x\"");
        // The base path is the destination folder plus the report name, with no extension.
        assertEquals(lDestination.getAbsolutePath() + "/report1", lBase);
        String lHtml = new String(Files.readAllBytes(new File(lBase + ".html").toPath()), StandardCharsets.UTF_8);
        assertTrue(lHtml, lHtml.contains("3:R1"));

        // Turns base.html into a .docx archive that holds both the Word document part and the HTML
        // as word/report.html.
        ReportUtils.convertToDocx(lBase);
        try (ZipFile lDocx = new ZipFile(lBase + ".docx")) {
            assertNotNull(lDocx.getEntry("word/document.xml"));
            assertNotNull(lDocx.getEntry("word/report.html"));
        }
    }
}
