/*
 * Builds a panel that shows an agent tree for a session, with the nodes listed in the session
 * asset's "object" elements pre-selected. The constructor builds the tree, resolves each object id
 * to a tree node through the node index, and marks the matches selected. It then turns on the
 * show-selected filter toggle and expands the whole tree only when the selection is small. The
 * showedOnly flag is stored by setShowingOnlySelectedNodes and returned by
 * getShowingOnlySelectedNodes.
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


public class SessionDisplayPanel3 extends BasePanel implements TreeSpecHost {
	
	protected AgentTreeFactory treeFactory;

	private boolean showedOnly = false;

	public SessionDisplayPanel3 (ResultsTabsPanel tabs, String tabName, FilterableTreeNode root, Hashtable nodeIndex, Hashtable searchIndex, Node elementSessionAsset) {
		super(tabs);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sess agt ]  ", "disp panel list constructed");

		treeFactory = new AgentTreeFactory(this);
		treeFactory.buildTree((short) 1, root, nodeIndex, searchIndex);

		
		Vector<FilterableTreeNode> nodeSelections = new Vector<FilterableTreeNode>();
		
		NodeList nodesSelections = CXmlDocumentFactory.getNodeObjListFromXPath(elementSessionAsset, "object");

		for (int i = 0; i < nodesSelections.getLength(); i++) {
			
			// Integer.parseInt makes a missing or non-numeric id attribute throw. Ids with no
			// matching node are skipped silently.
			String matchUniquekey = NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(nodesSelections.item(i).getAttributes().getNamedItem("id").getNodeValue()));
			FilterableTreeNode matchTree = (FilterableTreeNode) treeFactory.getNodeIndex().get(matchUniquekey);
			if (matchTree != null) {
				
				nodeSelections.add(matchTree); 
			}			
		}
		treeFactory.setNodesSelectState(nodeSelections, (short) 2);
		

		treeFactory.getTreeLayout().getDefaultToggle().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getDefaultToggle());

		// Expansion is skipped once the selection reaches the configured maximum. For example,
		// with a limit of 50, exactly 50 selections leave the tree collapsed.
		if (nodeSelections.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			treeFactory.expandAllFromRoot();
		}

		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppContext.cellBorder);

		panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return showedOnly;
	}
	
	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}


	@Override
	public void setSelectedColumns(Vector vector) {
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean show) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp sess agt ]  ", "setting showing only selected nodes to " + show + "...");
		showedOnly = show;
	}
}
