package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Vue éclatée de l'arbre
 *
 */
class ExpandingTreeTabView implements TreeSpecHost {

	private final UserTreeFact treeView;

   /** Owner panel  */
   final CreateCampaignSessionPanel owner;

	/**
	 * Constructor
	 *
	 * @param tcp
	 *           Tab Container Panel
	 * @param dataTree
	 *           Entity tree data
	 * @param fatherTable
	 *           generic node
	 * @param selectedEntityTable
	 *           selected entities by the user
	 */
	public ExpandingTreeTabView(CreateCampaignSessionPanel tcp, FilterableTreeNode dataTree, Hashtable fatherTable, Hashtable selectedEntityTable) {

		this.owner = tcp;
		this.treeView = new UserTreeFact(this);

		// Build the tree
		Vector toDisplayColumnsVector = new Vector();
		// This column vector is filled but not passed to build, so it has no effect on the tree.
		toDisplayColumnsVector.add(Short.valueOf((short) 12));
		this.treeView.build((short) 3, dataTree, fatherTable, selectedEntityTable);

		// if the selected nodes' number is below a treshold, the tree is expanded
		if (selectedEntityTable.size() < AppSettings.applicationConfig.getMaxNumberSelectedNodesAutoExpanded()) {
			this.treeView.expandAll();
		}
	}

	/**
	 * Return the panel
	 *
	 * @return JPanel
	 */
	public JPanel getPanel() {
		return this.treeView.getPanel();
	}

	/**
	 * Access the ObjectTreeManager
	 *
	 * @return Control of the ObjectTreeManager
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		return this.treeView;
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		// empty method
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean onlySelectedNodes) {
		// empty method
	}

}
