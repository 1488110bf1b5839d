/*
 * Hosts a UserTreeFact built with type 3 from the given root and the find and popup maps, and
 * exposes its panel and tree manager to the TabContainer parent. Column selection and the
 * show-only-selected filter do nothing here, and the filter always reports false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/* hosts a users tree */

class NodeTreeTab2 implements TreeSpecHost {
	private final UserTreeFact tree;
	final TabContainer parent;


	public NodeTreeTab2(TabContainer parent, FilterableTreeNode root, Hashtable findMap, Hashtable popmap) {
		this.parent = parent;

		tree = new UserTreeFact(this);
		tree.build((short) 3, root, findMap, popmap);
		/* expand automatically only when few nodes are selected */
		if (findMap.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			// With a maximum of 50, a findMap holding 50 entries leaves the tree collapsed.
			tree.expandAll();
		}
	}


	public JPanel getTreePanel() {
		return tree.getPanel();
	}


	@Override
	public ObjectTreeManager getTreeFactory() {
		return tree;
	}


	@Override
	public void setSelectedColumns(Vector columns) { }


	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}


	@Override
	public void setShowingOnlySelectedNodes(boolean flag) { }
}
