package acme;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

/**
 * Reordering a campaign by dependency puts each test after the tests it depends on, keeps the
 * current order where the dependencies leave a choice, and reports a dependency cycle as conflicts.
 */
public class ListComparisonTest
{
    private static Node list(String pXml) throws Exception
    {
        // The fragments have several top-level elements, and a document needs a single root, so
        // they are wrapped in <list>.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(("<list>" + pXml + "</list>").getBytes("UTF-8"))).getDocumentElement();
    }

    @Test
    public void testsComeAfterTheTestsTheyDependOn() throws Exception
    {
        Node lOrder = list("<object id=\"1\" name=\"login\"/><object id=\"2\" name=\"search\"/>"
            + "<object id=\"3\" name=\"logout\"/><object id=\"4\" name=\"setup\"/>");
        // login depends on setup, logout depends on login; search has no dependency
        Node lDependencies = list("<object id=\"1\" name=\"login\" parentId=\"4\"/><object id=\"3\" name=\"logout\" parentId=\"1\"/>");

        // The dependencies come first and the current order second.
        ListComparison lComparison = new ListComparison(lDependencies, lOrder);

        assertTrue(lComparison.getConflicts().isEmpty());
        // setup (4) comes before login (1), which comes before logout (3). search (2), which has
        // no dependency, is not among the items.
        assertEquals("<object id=\"4\" name=\"setup\"/><object id=\"1\" name=\"login\"/><object id=\"3\" name=\"logout\"/>",
            lComparison.getXmlItems());
    }

    @Test
    public void aDependencyCycleIsReportedAsConflicts() throws Exception
    {
        Node lOrder = list("<object id=\"1\" name=\"a\"/><object id=\"2\" name=\"b\"/><object id=\"3\" name=\"c\"/>");
        Node lDependencies = list("<object id=\"1\" name=\"a\" parentId=\"2\"/><object id=\"2\" name=\"b\" parentId=\"1\"/>"
            + "<object id=\"3\" name=\"c\" parentId=\"1\"/>");

        ListComparison lComparison = new ListComparison(lDependencies, lOrder);

        // The cycle between a and b gives two conflicts, and c depends on a, which makes three.
        // The items are empty.
        assertEquals(3, lComparison.getConflicts().size());
        assertEquals("", lComparison.getXmlItems());
    }
}
