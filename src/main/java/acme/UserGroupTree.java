package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
* Type: Host class for a user tree-table.
*/
class UserGroupTree implements TreeSpecHost {
	//
	// Attributes
	//
	private final UserTreeFact treeFactory;
	final CategoryCreationPanel owner;

	//
	// Construction
	//
	/**
	* Constructor.
	* @param owner Parent object.
	* @param rootNode Root node containing the tree structure to be used.
	* @param nodeIndex Hashtable index of nodes to be used for quick access on already-existing nodes.
	* @param searchIndex Full index of the nodes to be used for search feature.
	*/
	public UserGroupTree (CategoryCreationPanel owner, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex) {
		this.owner = owner;
		// The factory gets this object as its host, and getTreeFactory hands back this same
		// instance.
		this.treeFactory = new UserTreeFact(this);
		// Built but never passed to the tree manager.
		final Vector extraTypes = new Vector();
		extraTypes.add(Short.valueOf((short) 33));

		// The tree has to be built before the loop, because node lookups use the index that the
		// build fills.
		treeFactory.build ((short) 4, rootNode, nodeIndex, searchIndex);

		//choose selection
		final Vector selectedNode = new Vector();
		// selectedNode keeps the order of allowedRoles.
		for (int i = 0; i < AppSettings.allowedRoles.size(); i++) {
			// Every allowed role entry must be a numeric string, or parseInt throws; roles with no
			// node in the index are skipped.
			String id = NodeInfo2.uniqueIdFor((short) 33, Integer.parseInt(AppSettings.allowedRoles.get(i)));
			FilterableTreeNode node = (FilterableTreeNode)treeFactory.getNodeIndex().get(id);
			if (node != null) {
				// A role listed twice in allowedRoles adds its node twice, and the count compared
				// with the auto-expand limit grows by one for each copy.
				selectedNode.add(node);
			}
		}
		// All allowed roles are set to state 2 in one call; an empty list selects nothing.
		treeFactory.setNodesSelectState(selectedNode, (short) 2);

		//expand the tree if only a few nodes are selected
		if (selectedNode.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
			treeFactory.expandAllFromRoot();

	}

	/**
	* Returns the panel containing the tree.
	* @return Panel containing the tree.
	*/
	public JPanel getPanel () {
		return treeFactory.getPanel();
	}

	//
	// TreeSpecHost interface implementation
	//
	/**
	* Returns tree manager instance used by the host application.
	* @return Tree manager instance used by the host application.
	*/
	@Override
	public ObjectTreeManager getTreeFactory () {
		return treeFactory;
	}

	/**
	* Defines list of columns that must be displayed in the table area.
	* @param	selectedColumns		Vector of columns to be displayed on the table area.
	*/
	@Override
	public void setSelectedColumns (Vector selectedColumns) {
       // do nothing
	}

	/**
	* Indicates if only the selected nodes are displayed.
	* @return Always `false`.
	*/
	@Override
	public boolean getShowingOnlySelectedNodes (){
		// The setter below ignores its argument, so the whole tree is always shown.
		return false;
	}

	/**
	* Defines if only the selected nodes must be displayed; ignored here.
	* @param showingOnly Indication of which set of nodes must be displayed on the tree (`false` for all nodes, `true` for selected nodes only).
	*/
	@Override
	public void setShowingOnlySelectedNodes (boolean showingOnly) {

	}
}
