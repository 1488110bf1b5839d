/*
 * Shows the harddisk child elements of a DOM node as a one-column table, with an optional filter
 * toolbar above it. addHardDisk and removeHardDisks change the children of parentNode, then call
 * rebuildList. rebuildList swaps in a new ColumnListPanel built from the same presentation and
 * parent nodes, inside the shared container panel. The DOM node is the only state the list draws
 * on, so the table is regenerated after each change rather than edited row by row. toXml writes
 * the current children out as a storage feature element.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HardDiskListPanel extends BasePanel {

	/**
	 * Defines one read-only string column, titled with a localized label and bound to each
	 * element's name attribute, with its sizes scaled by AppSettings.scaleX.
	 */
	static final String harddiskPresentationXml = 
		
		CStyleUtils.scaleFormSizes(AppSettings.scaleX,
				
				"<Presentation>" +
				"<Type name=\"harddisk\" nodeName=\"harddisk\" detailsEnabled=\"false\">" +
				"<Column name=\""+AppContext.localization.getTerm("label.Name")+"\" preferedSize=\"200\" minimumSize=\"20\" maximumSize=\"3000\" readOnly=\"true\" sourceAttribute=\"name\" type=\"string\"></Column>" +
				"</Type>" +
				"</Presentation>");
	
	FilterPanel toolbar;
	
	ColumnListPanel listPanel;
	
    private final boolean showToolbar;
	
	private final Node parentNode;
	
	private final Node presentationNode;
	
	public HardDiskListPanel(ResultsTabsPanel parent, Node parentNode, String title, boolean showToolbar)
	{
		super(parent);
		
		this.parentNode		= parentNode;
		
		this.showToolbar = showToolbar;
		
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp attach   ]  ", "disp panel list constructed");
			
		if (showToolbar)
		{
			// Only slot 18 of the 25-entry action mask gets two bits added before the toolbar
			// reads it; the other slots stay zero.
			long[] actions = new long[25];
		
			actions[18] += 1024L;
		
			actions[18] += 2048L;
		
			toolbar = new FilterPanel(this, actions);
		}
		
		Document xmlDocument = CXmlDocumentFactory.createXMLDoc(harddiskPresentationXml);
		
		// The root of the presentation document is kept so that each rebuild reuses it instead of
		// parsing the XML again.
		presentationNode	= xmlDocument.getFirstChild();
	
		listPanel	= new ColumnListPanel(parent, null, presentationNode, this.parentNode);
		
		listPanel.getTablePanel().getTable().getSelectionModel().addListSelectionListener(new SelectionEnabler2(this));
		
		panel = new JPanel(new BorderLayout());
		if (showToolbar)
			panel.add(toolbar.getPanel(), BorderLayout.NORTH);
		panel.add(listPanel.getMainPanel(), BorderLayout.CENTER);
	}
	
	public ColumnListPanel getListPanel() {
		return listPanel;
	}

	public void addHardDisk(String diskName)
	{
		// The element is created by parentNode's own document, since DOM only lets a node be
		// appended within the document that made it.
		Node hardDiskNode = parentNode.getOwnerDocument().createElement("harddisk");
		((Element)hardDiskNode).setAttribute("name", diskName);
		
		parentNode.appendChild(hardDiskNode);
		
		rebuildList();
		
		// rebuildList has just selected row 0, so this moves the selection to the last row, where
		// the appended disk should appear; with two disks already listed, adding one gives a row
		// count of 3 and selects index 2.
		int nLastRow = listPanel.getTablePanel().getTable().getRowCount();
		listPanel.getTablePanel().getTable().setRowSelectionInterval(nLastRow-1, nLastRow-1);
	}
	
	public void removeHardDisks(Vector diskNames)
	{
		// Each harddisk child whose name attribute equals an entry in diskNames, compared by
		// Vector.contains, is detached from parentNode before the table is rebuilt once.
		NodeList hardDiskNodes = CXmlDocumentFactory.getNodeObjListFromXPath(parentNode, "harddisk");
		
		for (int i = 0; i < hardDiskNodes.getLength(); i++)
		{
			Node currentHardDisk = hardDiskNodes.item(i);
			if (diskNames.contains(currentHardDisk.getAttributes().getNamedItem("name").getNodeValue()))
			{
				parentNode.removeChild(currentHardDisk);
			}
		}
		
		rebuildList();
	}

	/**
	 * The selection listener has to be attached again because it belongs to the new table's
	 * selection model; revalidate makes the container lay out the replaced component. A non-empty
	 * list selects its first row, and an empty one disables the toolbar's action button, because
	 * no row is left to act on.
	 */
	private void rebuildList() {
		listPanel	= new ColumnListPanel(parent, null, presentationNode, parentNode);
		
		listPanel.getTablePanel().getTable().getSelectionModel().addListSelectionListener(new SelectionEnabler2(this));
		
		panel.removeAll();
		if (showToolbar)
			panel.add(toolbar.getPanel(), BorderLayout.NORTH);
		panel.add(listPanel.getMainPanel(), BorderLayout.CENTER);
		panel.revalidate();
		
		if (listPanel.getTablePanel().getTable().getRowCount() > 0)
			listPanel.getTablePanel().getTable().setRowSelectionInterval(0, 0);
		else if (toolbar != null && toolbar.getActionButton() != null)
			toolbar.getActionButton().setEnabled(false);
	}
	
	public String toXml() {
		StringBuffer buff = new StringBuffer();
		buff.append("<feature name=\"storage\">");
		NodeList hardDiskNodes = CXmlDocumentFactory.getNodeObjListFromXPath(parentNode, "harddisk");
		for (int i = 0; i < hardDiskNodes.getLength(); i++)
		{
			// The ampersand is replaced first so the entities added after it are not escaped
			// twice; a name a"b&c becomes a&quot;b&amp;c.
			String diskName = hardDiskNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
			// escape the name so it stays a valid attribute value
			buff.append("<harddisk name=\"" + diskName.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"/>");
		}
		buff.append("</feature>");
		return buff.toString();
	}
}
