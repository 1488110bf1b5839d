package acme;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * The tests tab of the session view: the TestResultsPanel (results of the tests with their
 * attributes, custom fields and defects) under the name SessionResultsPanel keeps it with.
 */
public class TestsResultsPanel extends TestResultsPanel
{
    public TestsResultsPanel(ResultsTabsPanel aParent, Node aResultsXml, Hashtable pBooleanAttributes, Hashtable pIntegerAttributes,
        Hashtable pStringAttributes, Hashtable pBooleanFields, Hashtable pIntegerFields, Hashtable pStringFields, Hashtable pHtmlFields,
        Hashtable pChoiceFields, Hashtable pDefects)
    {
        super(aParent, aResultsXml, pBooleanAttributes, pIntegerAttributes, pStringAttributes, pBooleanFields, pIntegerFields, pStringFields,
            pHtmlFields, pChoiceFields, pDefects);
    }
}
