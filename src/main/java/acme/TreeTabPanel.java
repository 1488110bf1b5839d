package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 *  Tree tab hosting a tree factory built from the given filtered node
 *  and node tables.
 */
class TreeTabPanel implements TreeSpecHost {
	/**
	 * The tree factory is created with this host, so it can call back the TreeSpecHost methods
	 * below while it builds.
	 */
	private final UserTreeFact tree;
	final CreateDefectPanel4 owner;

	/**
	 * constructor
	 */
	public TreeTabPanel(CreateDefectPanel4 owner, FilterableTreeNode filtList, Hashtable allNodes, Hashtable specialNodes) {
		this.owner = owner;
		tree = new UserTreeFact(this);
		tree.build((short) 3, filtList, allNodes, specialNodes);
		// Auto-expansion only happens when the node table is smaller than the configured maximum;
		// larger trees are left collapsed.
		if (allNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			tree.expandAll();
		}
	}
	public JPanel getPanel() {
		return tree.getPanel();
	}

	/**
	 *  return the tree factory linked to this host.
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		return tree;
	}

	/**
	 *  callback from tree factory on project list filling; ignored here.
	 *  @param noUsedRef the currently visible list of columns
	 */
	@Override
	public void setSelectedColumns(Vector noUsedRef) {
	}
	
    /**
     *  this host never shows only the selected nodes
     */
    @Override
    public boolean getShowingOnlySelectedNodes() {
       return false;
    }
    
    /**
     *  ignored: this host never shows only the selected nodes
     */
    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
    }
}
