package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Role tree for the owner dialog, with the roles in AppSettings.allowedRoles preselected.
 */
class SelectionTreeView implements TreeSpecHost {
	
	/**
	 * owner
	 */
	final ResultsTabsPanel owner;
	
	/**
	 * tree view
	 */
	private final UserTreeFact treeView;

	/**
	 * Constructor
	 * @param owner owner dialog
	 * @param rootNode root node to build the other nodes from
	 * @param selectedNodesCopy selected nodes
	 * @param nodeHashMapCopy node hash map
	 */
	public SelectionTreeView(ResultsTabsPanel owner
			, FilterableTreeNode rootNode
			, Hashtable selectedNodesCopy
			, Hashtable nodeHashMapCopy) {
		this.owner = owner;

		// create tree manager and build the tree from the model
		treeView = new UserTreeFact(this); 
		
		// column
		Vector columns = new Vector();
		columns.add((short)33);

		treeView.build((short)4
				, rootNode
				, selectedNodesCopy
				, nodeHashMapCopy);

		Vector results = new Vector();
		String uniqueId;
		FilterableTreeNode node;
		// Each allowed role must be a numeric string; it becomes a unique id of type 33, and roles
		// not in the tree are skipped.
		for (int i = 0; i < AppContext.allowedRoles.size(); i++) {
			uniqueId = NodeInfo2.uniqueIdFor((short)33, Integer.parseInt(AppSettings.allowedRoles.get(i)));
			node = (FilterableTreeNode)treeView.getNodeIndex().get(uniqueId);
			if (node != null)
				results.add(node);
		}
		treeView.setNodesSelectState(results, (short)2);
		
		// The first level is expanded only when fewer nodes are selected than the configured
		// maximum.
		if (results.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			treeView.expandAllFromRoot();
		}
	}
	
	public JPanel getPanel() {
		return treeView.getPanel();
	}

	
	// ----------------------------------------------  TreeSpecHost -----------------------------------------------
	
	@Override
	public boolean getShowingOnlySelectedNodes() {
		// This host never filters to selected nodes, and the setters below ignore their input.
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeView;
	}

}
