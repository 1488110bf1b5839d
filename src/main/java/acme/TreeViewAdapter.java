/*
 * Hosts a UserTreeFact tree for a DefectCreatePanel. The constructor builds the tree from the
 * given node and the two Hashtables, and callers reach it through getPanel and getTreeFactory.
 * Column selection and the selected-nodes-only mode are ignored.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewAdapter implements TreeSpecHost {
	final DefectCreatePanel owner;
	private final UserTreeFact treeView;

	public TreeViewAdapter(DefectCreatePanel owner, FilterableTreeNode filterableTreeNode, Hashtable previousHash, Hashtable newHash) {
		this.owner = owner;
		treeView = new acme.UserTreeFact(this);
		treeView.build((short) 3, filterableTreeNode, previousHash, newHash);
		// Expands all nodes only when previousHash holds fewer entries than the configured
		// auto-expand limit.
		if (previousHash.size()  < acme.AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			treeView.expandAll();
		}
	}

	public JPanel getPanel() {
		return treeView.getPanel();
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeView;
	}

	@Override
	public void setSelectedColumns(Vector columns) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showing) {
	}
	
}
