/*
 * Edits a list of process entries held as child "process" elements of a DOM node, shows their
 * names in a one-column table, and writes them back out as a "memory" feature XML string with two
 * option flags. The node is the single source of the list: addProcess and removeProcesses change
 * its children, then rebuildTable builds a new table from it and lays out the inherited
 * contentPanel again. The constructor reads the starting flag values from the node's attributes.
 * toXml reads the live check-box states plus the node's current children.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MemoryProcessPanel extends BasePanel 
{
	/**
	 * Built once when the class loads. It defines one read-only string column, with a localized
	 * heading, that shows each process element's name attribute, and its form sizes are scaled by
	 * AppContext.scaleX.
	 */
	static final String presentationXml = CStyleUtils.scaleFormSizes(AppContext.scaleX,
        "<Presentation>" +
            "<Type name=\"process\" nodeName=\"process\" detailsEnabled=\"false\">" +
                "<Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" preferedSize=\"200\" minimumSize=\"20\" maximumSize=\"3000\" readOnly=\"true\" sourceAttribute=\"name\" type=\"string\">" +
                "</Column>" +
            "</Type>" +
        "</Presentation>");

    private final JPanel optionsPanel;
	private ColumnListPanel tableView;
    FilterPanel filterPanel;
	
	private final boolean m_enabled;
	private final Node m_node;
	private final Node m_presNode;
    private final TreeCheckBox includeAllBox;
    private final TreeCheckBox includeSumSelectedBox;

    public MemoryProcessPanel(final ResultsTabsPanel parent, Node node, String name, boolean enabled) {
        super(parent);

        m_node = node;
        m_enabled = enabled;

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp attach   ]  ", "disp panel list constructed");

        if(enabled) {
            // filter flags, one slot per filter id; slot 18 gets bits 256 and 512
            long[] filters = new long[25];
            filters[18]    |= 256L;
            filters[18]    |= 512L;
            filterPanel = new FilterPanel(this, filters);
        }

        // These defaults stay when an attribute is absent, because getNamedItem then returns null
        // and the call on it throws. A missing includeAll also jumps past the includeSumSelected
        // read, so both keep their defaults.
        boolean includeAll = true;
        boolean includeSumSelected = false;
        try{
            includeAll = parseFlag(node.getAttributes().getNamedItem("includeAll").getNodeValue());
            includeSumSelected = parseFlag(node.getAttributes().getNamedItem("includeSumSelected").getNodeValue());
        }
        catch(Exception e){ }

        includeAllBox = new TreeCheckBox("include all", includeAll);
        includeSumSelectedBox = new TreeCheckBox("include sum selected", includeSumSelected);
        // When the panel is not enabled, the flags are shown but cannot be changed.
        includeAllBox.setEnabled(enabled);
        includeSumSelectedBox.setEnabled(enabled);
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(includeAllBox);
        panel.add(includeSumSelectedBox);
        panel.add(Box.createHorizontalGlue());

        optionsPanel = new JPanel(new BorderLayout());
        optionsPanel.add(panel, BorderLayout.NORTH);
        // filterPanel is only created when enabled, so it is only placed in the layout in that
        // case.
        if(enabled) {
            optionsPanel.add(filterPanel.getPanel(), BorderLayout.CENTER);
        }

        // Kept in a field so that rebuildTable can build each new table from the same column
        // definition.
        m_presNode = CXmlDocumentFactory.createXMLDoc(presentationXml).getFirstChild();
        tableView = new ColumnListPanel(parent, null, m_presNode, node);
        tableView.getTable().getJTable().getSelectionModel().addListSelectionListener(new SelectionListener(this));

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(optionsPanel, BorderLayout.NORTH);
        contentPanel.add(tableView.getView(), BorderLayout.CENTER);
    }

    public ColumnListPanel getTableView() {
        return tableView;
    }

    public void addProcess(String name){
        Element process = m_node.getOwnerDocument().createElement("process");
        process.setAttribute("name", name);
        m_node.appendChild(process);
        rebuildTable();
        // rebuildTable has just selected row 0, so this moves the selection to the last row, where
        // the appended element is expected to appear.
        int index = tableView.getTable().getJTable().getRowCount() - 1;
        tableView.getTable().getJTable().setRowSelectionInterval(index, index);
    }

    public void removeProcesses(Vector names){
        // Entries are matched by their name attribute using Vector.contains, which compares with
        // equals. An element without a name attribute makes getNamedItem return null and the next
        // call throw.
        NodeList processNodes = CXmlDocumentFactory.getNodeObjListFromXPath(m_node, "process");
        for(int i = 0; i < processNodes.getLength(); i++){
            Node processNode = processNodes.item(i);
            String processName = processNode.getAttributes().getNamedItem("name").getNodeValue();
            if(names.contains(processName))
                m_node.removeChild(processNode);
        }
        rebuildTable();
    }

    /**
     * The table is replaced rather than refreshed, so the selection listener must be attached
     * again. The options panel is re-added first to keep the same NORTH/CENTER layout as the
     * constructor.
     */
    private void rebuildTable(){
        tableView = new ColumnListPanel(parent, null, m_presNode, m_node);
        tableView.getTable().getJTable().getSelectionModel().addListSelectionListener(new SelectionListener(this));
        contentPanel.removeAll();
        contentPanel.add(optionsPanel, BorderLayout.NORTH);
        contentPanel.add(tableView.getView(), BorderLayout.CENTER);
        // Without revalidate, Swing would not lay out the newly added children.
        contentPanel.revalidate();
        if (tableView.getTable().getJTable().getRowCount() > 0) {
            tableView.getTable().getJTable().setRowSelectionInterval(0, 0);
        }
        else{
            // An empty list leaves nothing to act on, so the filter's action button is switched
            // off.
            if (filterPanel.getActionButton() != null) {
                filterPanel.getActionButton().setEnabled(false);
            }
        }
    }

    public String toXml(){
        StringBuffer xml = new StringBuffer();
        // The flags are written as 1 or 0, which parseFlag reads back as true and false.
        xml.append("<feature name=\"memory\" includeAll=\"" + (includeAllBox.isSelected() ? 1 : 0) + "\" includeSumSelected=\"" + (includeSumSelectedBox.isSelected() ? 1 : 0) + "\">");
        NodeList processNodes = CXmlDocumentFactory.getNodeObjListFromXPath(m_node, "process");
        for(int i = 0; i < processNodes.getLength(); i++){
            Node processNode = processNodes.item(i);
            String processName = processNode.getAttributes().getNamedItem("name").getNodeValue();
            // Names are escaped because they go inside a double-quoted attribute. For example, A&B
            // is written as A&amp;B.
            xml.append("<process name=\"" + escapeXml(processName) + "\"/>");
        }
        xml.append("</feature>");
        return xml.toString();
    }

    // reads a flag stored as 1/0 or true/false
    private static boolean parseFlag(String value){
        // "1" gives true, and so does "true" in any letter case, for example "TRUE". Any other
        // text, such as "yes" or "0", and null all give false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    // escapes a value for use inside an XML attribute
    private static String escapeXml(String value){
        // A null input gives null back. Only the five markup characters are replaced, so a"b
        // becomes a&quot;b and all other characters pass through unchanged.
        if(value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++){
            char ch = value.charAt(i);
            switch(ch){
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
