package com.zenrano.xcommon;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML documents (org.w3c.dom) from strings and files, and XPath reads on them.
 * A document that can't be parsed gives null; an XPath that matches nothing gives null
 * (or an empty list).
 */
public class CXmlDocumentFactory
{
    /**
     * U+FEFF, a single char.
     */
    private static final String BOM = "\uFEFF";

    // XPath objects are not thread-safe: one per thread
    private static final ThreadLocal<XPath> xpaths = ThreadLocal.withInitial(() -> XPathFactory.newInstance().newXPath());

    private static DocumentBuilder newDocumentBuilder() throws Exception
    {
        DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
        // Secure processing is on, external DTDs are not loaded and entity references are not
        // expanded. If the parser in use doesn't know the load-external-dtd feature, setFeature
        // throws and every parse here returns null.
        lFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        lFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        lFactory.setExpandEntityReferences(false);
        // A new factory and builder are made for each parse, so no builder is shared between
        // threads.
        DocumentBuilder lBuilder = lFactory.newDocumentBuilder();
        // parse errors are reported through the exception only (no printing on stderr)
        lBuilder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()
        {
            @Override
            public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
            {
                // Recoverable errors are rethrown so they fail the parse. Fatal errors still throw
                // through DefaultHandler, and warnings are ignored.
                throw e;
            }
        });
        return lBuilder;
    }

    // ---------------------------------------------------------------------------------------------
    // documents

    /** Parses an XML string (a leading byte-order mark or white space is skipped); null if it is not XML. */
    public static Document createXMLDoc(String pXml)
    {
        if (pXml == null) {
            CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "createXMLDoc(): null XML content");
            return null;
        }
        try {
            // The BOM must go before trim, because trim only strips characters up to U+0020 and
            // keeps U+FEFF. A BOM behind leading spaces is therefore not removed.
            return newDocumentBuilder().parse(new InputSource(new StringReader(removeBOMIfAnyFromXmlContent(pXml).trim())));
        }
        catch (Exception e) {
            // Only the first 200 characters of the content go into the trace.
            CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "createXMLDoc(): " + e + " in " + CTextUtils.leftWithIndicators(pXml, 200));
            return null;
        }
    }

    /** Parses an XML file; null if it can't be read or is not XML. */
    public static Document createXMLDoc(File pFile)
    {
        try {
            return newDocumentBuilder().parse(pFile);
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "createXMLDoc(): " + e + " in file " + pFile);
            return null;
        }
    }

    /** Removes the byte-order mark that some editors put in front of UTF-8 files. */
    public static String removeBOMIfAnyFromXmlContent(String pXmlContent)
    {
        if (pXmlContent != null && pXmlContent.startsWith(BOM)) {
            return pXmlContent.substring(BOM.length());
        }
        return pXmlContent;
    }

    /** The XML text of a node, without XML declaration. */
    public static String nodeToString(Node pNode)
    {
        return nodeToString(pNode, true);
    }

    /**
     * The XML text of a node.
     *
     * @param pOmitXmlDeclaration true: no "<?xml ...?>" in front
     */
    public static String nodeToString(Node pNode, boolean pOmitXmlDeclaration)
    {
        if (pNode == null) {
            return null;
        }
        try {
            Transformer lTransformer = TransformerFactory.newInstance().newTransformer();
            lTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, pOmitXmlDeclaration ? "yes" : "no");
            // The output goes to a StringWriter, so the encoding only shows in the declaration
            // when the declaration is kept.
            lTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter lWriter = new StringWriter();
            lTransformer.transform(new DOMSource(pNode), new StreamResult(lWriter));
            return lWriter.toString();
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "nodeToString(): " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // XPath reads

    /** The nodes an XPath selects from pNode (an empty list if none or if the XPath is wrong). */
    public static NodeList getNodeObjListFromXPath(Node pNode, String pXPath)
    {
        try {
            // A wrong XPath gives an empty CNodeList, never null, so callers can loop on
            // getLength.
            return (NodeList) xpaths.get().evaluate(pXPath, pNode, XPathConstants.NODESET);
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "getNodeObjListFromXPath(" + pXPath + "): " + e);
            return new CNodeList();
        }
    }

    /** The first node an XPath selects from pNode, null if none. */
    public static Node getNodeFromXPath(Node pNode, String pXPath)
    {
        try {
            return (Node) xpaths.get().evaluate(pXPath, pNode, XPathConstants.NODE);
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "getNodeFromXPath(" + pXPath + "): " + e);
            return null;
        }
    }

    /**
     * The value an XPath selects from pNode: an attribute's value, or an element's text.
     * An XPath that computes a value (count(...), concat(...)) gives that value.
     *
     * @return the value, null if the XPath selects no node
     */
    public static String getNodeStringValueFromXPath(Node pNode, String pXPath)
    {
        if (pNode == null) {
            return null;
        }
        XPath lXPath = xpaths.get();
        try {
            // When several nodes match, the first one in document order is used.
            Node lNode = (Node) lXPath.evaluate(pXPath, pNode, XPathConstants.NODE);
            if (lNode == null) {
                return null;
            }
            // Elements and documents give all their descendant text, so <a>x<b>y</b></a> gives
            // "xy"; attributes, text and comments give their own value.
            return lNode.getNodeType() == Node.ELEMENT_NODE || lNode.getNodeType() == Node.DOCUMENT_NODE
                    ? lNode.getTextContent()
                    : lNode.getNodeValue();
        }
        catch (XPathExpressionException e) {
            // not a node-set: a computed value
            try {
                // count(//a) is not a node-set, so the NODE evaluation throws and this STRING
                // evaluation gives its value: three "a" elements give "3". The XPath is evaluated
                // twice, and one with a syntax error fails both times and gives null.
                return (String) lXPath.evaluate(pXPath, pNode, XPathConstants.STRING);
            }
            catch (XPathExpressionException e2) {
                CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "getNodeStringValueFromXPath(" + pXPath + "): " + e2);
                return null;
            }
        }
    }

    // numeric value of an XPath (NaN when nothing or no number is selected)
    private static double getNodeNumberValueFromXPath(Node pNode, String pXPath)
    {
        if (pNode == null) {
            return Double.NaN;
        }
        try {
            // A missing node or a non-numeric text gives NaN; the text "12.7" gives 12.7.
            return ((Double) xpaths.get().evaluate(pXPath, pNode, XPathConstants.NUMBER)).doubleValue();
        }
        catch (XPathExpressionException e) {
            CTraceUtils.trace((short) 1, (short) 1, true, "[xml factory   ]  ", "getNodeNumberValueFromXPath(" + pXPath + "): " + e);
            return Double.NaN;
        }
    }

    /** The integer an XPath selects or computes (count(...)); 0 if it selects no number. */
    public static int getNodeIntegerValueFromXPath(Node pNode, String pXPath)
    {
        double lValue = getNodeNumberValueFromXPath(pNode, pXPath);
        // The cast drops the fraction toward zero, so 12.7 gives 12 and -1.5 gives -1. Numbers
        // beyond the int range stop at Integer.MAX_VALUE or MIN_VALUE.
        return Double.isNaN(lValue) ? 0 : (int) lValue;
    }

    /** The short an XPath selects or computes; 0 if it selects no number. */
    public static short getNodeShortValueFromXPath(Node pNode, String pXPath)
    {
        // Values outside the short range wrap: 40000 gives -25536.
        return (short) getNodeIntegerValueFromXPath(pNode, pXPath);
    }

    /** True if the value an XPath selects is "true" (any case) or "1". */
    public static boolean getNodeBooleanValueFromXPath(Node pNode, String pXPath)
    {
        String lValue = getNodeStringValueFromXPath(pNode, pXPath);
        // Spaces around the value are ignored, so " TRUE " is true; "yes", "0" or no node are
        // false.
        return lValue != null && (lValue.trim().equalsIgnoreCase("true") || lValue.trim().equals("1"));
    }

    /** The text of a node: its text and CDATA children put together ("" for none or a null node). */
    public static String getNodeTextOrCDataContent(Node pNode)
    {
        if (pNode == null) {
            return "";
        }
        if (pNode.getNodeType() == Node.ATTRIBUTE_NODE || pNode.getNodeType() == Node.TEXT_NODE
                || pNode.getNodeType() == Node.CDATA_SECTION_NODE) {
            // Attributes, text and CDATA give their own value without looking at children.
            return pNode.getNodeValue();
        }
        StringBuilder lContent = new StringBuilder();
        NodeList lChildren = pNode.getChildNodes();
        for (int i = 0; i < lChildren.getLength(); i++) {
            Node lChild = lChildren.item(i);
            // Only direct children count, and nested element text is left out:
            // <a>x<b>y</b><![CDATA[z]]></a> gives "xz".
            if (lChild.getNodeType() == Node.TEXT_NODE || lChild.getNodeType() == Node.CDATA_SECTION_NODE) {
                lContent.append(lChild.getNodeValue());
            }
        }
        return lContent.toString();
    }

    /** The text of the node an XPath selects ("" if none). */
    public static String getNodeTextOrCDataContent(Node pNode, String pXPath)
    {
        return getNodeTextOrCDataContent(getNodeFromXPath(pNode, pXPath));
    }

    // ---------------------------------------------------------------------------------------------
    // elements by name

    /** The first element named pName in pNode (a document or an element), null if none. */
    public static Node getNode(Node pNode, String pName)
    {
        NodeList lNodes = getNodeList(pNode, pName);
        // getElementsByTagName searches all descendants, not only children, and never returns
        // pNode itself.
        return lNodes.getLength() > 0 ? lNodes.item(0) : null;
    }

    /** All the elements named pName in pNode (a document or an element), in document order. */
    public static NodeList getNodeList(Node pNode, String pName)
    {
        if (pNode instanceof Document) {
            return ((Document) pNode).getElementsByTagName(pName);
        }
        if (pNode instanceof Element) {
            return ((Element) pNode).getElementsByTagName(pName);
        }
        // Any other node type, null included, gives an empty list.
        return new CNodeList();
    }

    // ---------------------------------------------------------------------------------------------
    // changes

    /**
     * Puts the attributes of the pChildName children of pOverwritingRoot onto the pChildName
     * children of pRoot that have the same values for all pKeyAttributes. The others are kept.
     *
     * @return pRoot, changed
     */
    public static Node overwriteFlatNodes(Node pRoot, Node pOverwritingRoot, String pChildName, Vector pKeyAttributes)
    {
        if (pRoot == null || pOverwritingRoot == null) {
            return pRoot;
        }
        NodeList lOverwritingNodes = pOverwritingRoot.getChildNodes();
        NodeList lNodes = pRoot.getChildNodes();
        for (int i = 0; i < lNodes.getLength(); i++) {
            Node lNode = lNodes.item(i);
            // Only direct element children of pRoot named pChildName are changed; deeper elements
            // and pRoot itself are not.
            if (lNode.getNodeType() != Node.ELEMENT_NODE || !lNode.getNodeName().equals(pChildName)) {
                continue;
            }
            for (int j = 0; j < lOverwritingNodes.getLength(); j++) {
                Node lOverwritingNode = lOverwritingNodes.item(j);
                if (lOverwritingNode.getNodeType() == Node.ELEMENT_NODE && lOverwritingNode.getNodeName().equals(pChildName)
                        && haveSameKeys((Element) lNode, (Element) lOverwritingNode, pKeyAttributes)) {
                    NamedNodeMap lAttributes = lOverwritingNode.getAttributes();
                    for (int k = 0; k < lAttributes.getLength(); k++) {
                        ((Element) lNode).setAttribute(lAttributes.item(k).getNodeName(), lAttributes.item(k).getNodeValue());
                    }
                    // The first matching overwriting child wins and later matches are ignored.
                    // Attributes are added or replaced, never removed.
                    break;
                }
            }
        }
        return pRoot;
    }

    private static boolean haveSameKeys(Element pElement1, Element pElement2, Vector pKeyAttributes)
    {
        if (pKeyAttributes == null) {
            // Null keys match every pair, so each child takes the attributes of the first
            // overwriting child; an empty Vector does the same.
            return true;
        }
        for (int i = 0; i < pKeyAttributes.size(); i++) {
            String lKey = (String) pKeyAttributes.get(i);
            // getAttribute gives "" for a missing attribute, so a missing key matches an empty
            // one.
            if (!pElement1.getAttribute(lKey).equals(pElement2.getAttribute(lKey))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a read-only string column for each name to a table presentation (the "Column"
     * elements under the "Type" elements of the "Presentation" root). The column shows the
     * attribute that addAttributes sets for that name.
     */
    public static void addColumnsToPresentationRootNode(Node pPresentationNode, Collection pNames)
    {
        if (pPresentationNode == null || pNames == null) {
            return;
        }
        Vector lTypes = new Vector();
        NodeList lChildren = pPresentationNode.getChildNodes();
        for (int i = 0; i < lChildren.getLength(); i++) {
            if (lChildren.item(i).getNodeType() == Node.ELEMENT_NODE && lChildren.item(i).getNodeName().equals("Type")) {
                lTypes.add(lChildren.item(i));
            }
        }
        // With no Type children, the columns go right under the presentation root.
        if (lTypes.isEmpty()) {
            lTypes.add(pPresentationNode);
        }
        Document lDoc = pPresentationNode.getOwnerDocument();
        for (int i = 0; i < lTypes.size(); i++) {
            Node lType = (Node) lTypes.get(i);
            for (Iterator it = pNames.iterator(); it.hasNext();) {
                // Names may be any objects, and null gives the name "null".
                String lName = String.valueOf(it.next());
                Element lColumn = lDoc.createElement("Column");
                lColumn.setAttribute("name", lName);
                lColumn.setAttribute("preferedSize", "100");
                lColumn.setAttribute("minimumSize", "10");
                lColumn.setAttribute("maximumSize", "2000");
                lColumn.setAttribute("readOnly", "true");
                // The same mapping as addAttributes, so the column finds the value set there.
                lColumn.setAttribute("sourceAttribute", toAttributeName(lName));
                lColumn.setAttribute("type", "string");
                lType.appendChild(lColumn);
            }
        }
    }

    /**
     * Sets on pNode one attribute for each name (the column that addColumnsToPresentationRootNode
     * adds reads it), valued from pValues ("" when pValues has no value for the name).
     */
    public static void addAttributes(Node pNode, Collection pNames, Map pValues)
    {
        if (!(pNode instanceof Element) || pNames == null) {
            return;
        }
        for (Iterator it = pNames.iterator(); it.hasNext();) {
            Object lName = it.next();
            // Values are looked up by the original name; only the attribute name is converted.
            Object lValue = pValues == null ? null : pValues.get(lName);
            ((Element) pNode).setAttribute(toAttributeName(String.valueOf(lName)), lValue == null ? "" : String.valueOf(lValue));
        }
    }

    // XML attribute name for a parameter or custom field name (which may hold spaces and the like)
    private static String toAttributeName(String pName)
    {
        // The "_" prefix keeps names that start with a digit, "-" or "." valid: "2nd due date"
        // gives "_2nd_due_date". Different names can give the same attribute, as "a b" and "a_b"
        // both give "_a_b".
        StringBuilder lName = new StringBuilder("_");
        for (int i = 0; i < pName.length(); i++) {
            char c = pName.charAt(i);
            // Letters and digits of any script are kept as they are.
            lName.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        return lName.toString();
    }

    /** A list of nodes built by hand (empty results). */
    private static class CNodeList extends Vector<Node> implements NodeList
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Node item(int pIndex)
        {
            // An index out of range gives null, as NodeList.item does.
            return pIndex >= 0 && pIndex < size() ? get(pIndex) : null;
        }

        @Override
        public int getLength()
        {
            return size();
        }
    }
}
