/*
 * Drives CXmlDocumentFactory through parsing, XPath reads, serialization and in-place edits of DOM
 * trees, checking each result with JUnit asserts. Most checks parse a small literal document with
 * createXMLDoc and then query the returned Document or one of its child nodes. Some tests go
 * further: the merge test builds two lists and merges the second into the first by key attributes.
 * The column test changes a presentation tree and an object node in place, then reads the new
 * columns back to find which object attribute each one names.
 */
package com.zenrano.xcommon;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CXmlDocumentFactoryTest
{
    /**
     * Starts with a byte-order mark before the XML declaration, so createXMLDoc must accept it.
     * The item with id 3 mixes a CDATA section with plain text, and two of the three test elements
     * have status 1.
     */
    private static final String FORM = "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
            + "<form><formItem id=\"1\" value=\"12\"/><formItem id=\"3\"><![CDATA[a <b>]]> c</formItem>"
            + "<test status=\"1\"/><test status=\"2\"/><test status=\"1\"/></form>";

    @Test
    public void xpathReads()
    {
        // A null result here would mean the byte-order mark or the CDATA content was rejected.
        Document lDoc = CXmlDocumentFactory.createXMLDoc(FORM);
        assertNotNull(lDoc);
        assertEquals("12", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "/form/formItem[@id='1']/@value"));
        assertEquals("a <b> c", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "/form/formItem[@id='3']"));
        // A path that matches nothing gives null as a string, but 0 as an integer further down.
        assertNull(CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "/form/formItem[@id='9']/@value"));
        assertEquals(12, CXmlDocumentFactory.getNodeIntegerValueFromXPath(lDoc, "/form/formItem[@id='1']/@value"));
        // A count() expression is accepted too: it counts two test elements with status 1 out of
        // three.
        assertEquals(2, CXmlDocumentFactory.getNodeIntegerValueFromXPath(lDoc, "count(//test[@status='1'])"));
        // Read as a string, the same count comes back as "2", not in a decimal form such as "2.0".
        assertEquals("2", CXmlDocumentFactory.getNodeStringValueFromXPath(lDoc, "count(//test[@status='1'])"));
        assertEquals(0, CXmlDocumentFactory.getNodeIntegerValueFromXPath(lDoc, "/form/missing/@id"));
        // The path "test" is relative to the form element, so it finds all three test children.
        assertEquals(3, CXmlDocumentFactory.getNodeObjListFromXPath(lDoc.getFirstChild(), "test").getLength());
        // A path with no match gives an empty list, not null, while getNodeFromXPath on the next
        // line gives null.
        assertEquals(0, CXmlDocumentFactory.getNodeObjListFromXPath(lDoc, "//none").getLength());
        assertNull(CXmlDocumentFactory.getNodeFromXPath(lDoc, "//none"));
        // CDATA and text content are joined, so the markup characters inside the CDATA come back
        // unescaped.
        assertEquals("a <b> c", CXmlDocumentFactory.getNodeTextOrCDataContent(lDoc, "/form/formItem[@id='3']"));
        // A null node gives an empty string instead of throwing.
        assertEquals("", CXmlDocumentFactory.getNodeTextOrCDataContent(null));
        assertEquals(3, CXmlDocumentFactory.getNodeList(lDoc, "test").getLength());
        assertEquals("form", CXmlDocumentFactory.getNode(lDoc, "form").getNodeName());
        // An attribute value of "1" is read as true.
        assertTrue(CXmlDocumentFactory.getNodeBooleanValueFromXPath(CXmlDocumentFactory.createXMLDoc("<o dynamic=\"1\"/>"), "o/@dynamic"));
    }

    @Test
    public void invalidXmlGivesNull()
    {
        // Both malformed markup and a null string give null, with no exception.
        assertNull(CXmlDocumentFactory.createXMLDoc("<form><unclosed></form>"));
        assertNull(CXmlDocumentFactory.createXMLDoc((String) null));
    }

    @Test
    public void nodeToStringRoundTrips()
    {
        Document lDoc = CXmlDocumentFactory.createXMLDoc("<a x=\"1\"><b>t</b></a>");
        String lXml = CXmlDocumentFactory.nodeToString(lDoc.getFirstChild());
        // Serializing the element gives the exact source markup: no declaration and no added
        // whitespace.
        assertEquals("<a x=\"1\"><b>t</b></a>", lXml);
        // Passing the document with false gives output that starts with the XML declaration.
        assertTrue(CXmlDocumentFactory.nodeToString(lDoc, false).startsWith("<?xml"));
    }

    @Test
    public void flatNodesAreOverwrittenOnMatchingKeys()
    {
        // The two objects share typeAttr and testId and differ only in id.
        Node lBase = CXmlDocumentFactory.createXMLDoc("<list><object typeAttr=\"1\" id=\"5\" testId=\"7\" value=\"old\"/>"
                + "<object typeAttr=\"1\" id=\"6\" testId=\"7\" value=\"kept\"/></list>").getFirstChild();
        Node lOverwriting = CXmlDocumentFactory.createXMLDoc("<list><object typeAttr=\"1\" id=\"5\" testId=\"7\" value=\"new\"/></list>").getFirstChild();
        Vector lKeys = new Vector();
        lKeys.add("typeAttr");
        lKeys.add("id");
        lKeys.add("testId");
        // Merges the second list into the first. An object whose typeAttr, id and testId all match
        // is replaced, so id 5 takes value "new" and id 6 keeps "kept".
        Node lResult = CXmlDocumentFactory.overwriteFlatNodes(lBase, lOverwriting, "object", lKeys);
        assertEquals("new", CXmlDocumentFactory.getNodeStringValueFromXPath(lResult, "object[@id='5']/@value"));
        assertEquals("kept", CXmlDocumentFactory.getNodeStringValueFromXPath(lResult, "object[@id='6']/@value"));
    }

    @Test
    public void addedColumnsShowTheAddedAttributes()
    {
        // The presentation type starts with one column, so the two added columns become items 1
        // and 2.
        Node lPresentation = CXmlDocumentFactory.createXMLDoc("<Presentation><Type name=\"t\"><Column name=\"id\" sourceAttribute=\"id\"/></Type></Presentation>").getFirstChild();
        Node lObject = CXmlDocumentFactory.createXMLDoc("<objects><object id=\"1\"/></objects>").getFirstChild().getFirstChild();
        Vector lNames = new Vector();
        lNames.add("browser name");
        lNames.add("os");
        Hashtable lValues = new Hashtable();
        lValues.put("browser name", "firefox");
        CXmlDocumentFactory.addColumnsToPresentationRootNode(lPresentation, lNames);
        // Only "browser name" has a value in the table. "os" is passed with no value, to see how a
        // missing entry is handled.
        CXmlDocumentFactory.addAttributes(lObject, lNames, lValues);

        NodeList lColumns = CXmlDocumentFactory.getNodeObjListFromXPath(lPresentation, "Type/Column");
        assertEquals(3, lColumns.getLength());
        assertEquals("browser name", ((Element) lColumns.item(1)).getAttribute("name"));
        // The object attribute is looked up through the column's sourceAttribute, not through the
        // display name, which contains a space.
        String lSource = ((Element) lColumns.item(1)).getAttribute("sourceAttribute");
        assertEquals("firefox", ((Element) lObject).getAttribute(lSource));
        // The name with no value still gets its attribute on the object, set to an empty string,
        // as the hasAttribute check confirms.
        assertEquals("", ((Element) lObject).getAttribute(((Element) lColumns.item(2)).getAttribute("sourceAttribute")));
        assertTrue(((Element) lObject).hasAttribute(((Element) lColumns.item(2)).getAttribute("sourceAttribute")));
    }
}
