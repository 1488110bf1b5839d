package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A panel which provides a test tree.
 */
class AutoExpandTreePanel implements TreeSpecHost {

	/** The tree panel maintained by this panel. */
	private final UserTreeFact treeFactory;

	
	final CopyTestPanel owner;

	
	/**
	 * Creates an instance.
	 * 
	 * @param aowner      The owner of this tree panel.
	 * @param root        The root node of the tree to be created.
	 * @param nodeIndex   The Hashtable containing the tree node indices.
	 * @param userDrivers The users drivers relevant to the JTree model.
	 */
	public AutoExpandTreePanel(CopyTestPanel aowner, FilterableTreeNode root, Hashtable nodeIndex, Hashtable userDrivers) {
		this.owner = aowner;

		treeFactory = new UserTreeFact(this);

		// build the tree
		Vector vLoadNodeTypes = new Vector();
		vLoadNodeTypes.add(Short.valueOf((short) 33));

		treeFactory.build((short) 4, root, nodeIndex, userDrivers);

		// convert string vector to tree interesting nodes array
		Vector vInterestingNodes = new Vector();
		for (int c = 0; c < AppContext.allowedRoles.size(); c++)
		{
			// allowedRoles must hold numeric strings; parseInt throws on anything else.
			String sKey = NodeInfo2.uniqueIdFor((short) 33, Integer.parseInt(AppContext.allowedRoles.get(c)));
			
			FilterableTreeNode tmpNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(sKey);	
			// Roles without a node in this tree are skipped.
			if (tmpNode != null)
				vInterestingNodes.add(tmpNode);
		}
		treeFactory.setNodesSelectState(vInterestingNodes, (short) 2);

		// The whole tree is expanded only when there are strictly fewer interesting nodes than the
		// configured maximum.
		if (vInterestingNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
			treeFactory.expandAllFromRoot();
	}

	
	/**
	 * Returns the panel containing the tree.
	 * 
	 * @return The panel containing the tree.
	 */
	public JPanel getPanel() {
		return treeFactory.getPanel();
	}

	
	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}


	// not interesting
	@Override
	public void setSelectedColumns(Vector selectedColumns) {}
	@Override
	public boolean getShowingOnlySelectedNodes() {return false;}
	@Override
	public void setShowingOnlySelectedNodes(boolean b) {return;}
}
