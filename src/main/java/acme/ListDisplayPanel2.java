/*
 * Read-only panel that shows a tree built by DefectTreeFactory from a prepared root node and
 * indexes. It marks as selected the nodes whose ids appear as "object" children of the given XML
 * node. After selection the constructor switches the show-all toggle on and applies it through
 * PanelNavigator. It expands the tree when few nodes are selected, then hides or disables the
 * toggles so the view stays fixed. getLevel reports the number of selected nodes that were
 * matched.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListDisplayPanel2 extends BasePanel implements CoverageSection
{
	
	protected DefectTreeFactory				treeFactory;
	
	/**
	 * Starts false and changes only through setShowingOnlySelectedNodes.
	 */
	private boolean showingOnlySelected= false;
	
	/**
	 * Counts only ids that resolved to tree nodes. Unknown ids are skipped and not counted.
	 */
	private int selectedCount=0;
	
	
	public ListDisplayPanel2(ResultsTabsPanel owner, String basepath, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex, Node xmlNode)
	{
		super(owner);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp def ro   ]  ", "disp panel list constructed");
		
		
		
// setup tree items
		
//	setup the tree
		treeFactory= new DefectTreeFactory(this);
		
//	configure the model
		treeFactory.setReadOnly(true);
		// The tree is built first because the id lookups below read treeFactory.getNodeIndex().
		treeFactory.buildTree((short) 5, rootNode,nodeIndex,searchIndex);
		
//	update the tree's nodes select state
		Vector selectedNodes= new Vector();
		
		NodeList selectedNodeItems= CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode, "object");
		for (int i= 0; i < selectedNodeItems.getLength(); i++)
		{
			// Each id attribute is parsed as an int and turned into a lookup key with type 10. A
			// missing attribute or a non-numeric value throws here.
			String uniqueId = NodeInfo2.uniqueIdFor((short) 10,Integer.parseInt(selectedNodeItems.item(i).getAttributes().getNamedItem("id").getNodeValue()));
			FilterableTreeNode selectedNode= (FilterableTreeNode) treeFactory.getNodeIndex().get(uniqueId);
			if (selectedNode != null)
			{
				selectedNodes.add(selectedNode);
			}
		}
		// Example: 5 object elements, of which 4 are found in the index, give selectedCount 4.
		selectedCount= selectedNodes.size();
		
//	set the corresponding nodes state to "selected"
		treeFactory.setNodesSelectState(selectedNodes, (short) 2);
		
		// The toggle is forced on and applied once, then disabled further down so the filter
		// cannot change.
		treeFactory.getTreeLayout().getShowAllToggle().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getShowAllToggle());
		
//	expand tree if nb of selected nodes is below the configured maximum
		if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		{
			// Expands only when there are strictly fewer selected nodes than the maximum. Example:
			// with a maximum of 50, 50 selected nodes stay collapsed.
			treeFactory.expandAllFromRoot();
		}
		
//	disable the hide/show unselected items toggle button
		treeFactory.getTreeLayout().getHideToggle().setVisible(false);
		treeFactory.getTreeLayout().getShowAllToggle().setEnabled(false);
		
		
// panel definition (the complete panel)
		panel= new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.cellBorder);
		panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
	}
	
	
	
	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return showingOnlySelected;
	}
	
	
	
	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return treeFactory;
	}
	
	
	
	/**
	 * Column selection is ignored by this panel.
	 */
	@Override
	public void setSelectedColumns(Vector selectedColumns)
	{
	}



	@Override
	public int getLevel() 
	{
		// Returns the count of matched selected nodes, not a depth.
		return selectedCount;
	}
	
	
	
	@Override
	public void setShowingOnlySelectedNodes(boolean value)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def ro   ]  ", "setting showing only selected nodes to " + value + "...");
		
		this.showingOnlySelected= value;
	}


}
