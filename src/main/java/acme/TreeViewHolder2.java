/*
 * Wraps a SutTreePanel in select-state mode, built with mode 4 and a node id list holding only 11,
 * from the given root, stats and selections. All nodes are expanded only when stats is under the
 * configured auto-expand limit. Column and show-only-selected callbacks from the host interface
 * are ignored, and show-only-selected always reads false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewHolder2 implements TreeSpecHost {
	
	private final SutTreePanel treeView;
	
	final ExplorerModule owner;
	
	public TreeViewHolder2(ExplorerModule owner, FilterableTreeNode root, Hashtable stats, Hashtable selections) {
		this.owner = owner;
		treeView = new SutTreePanel(this);
		treeView.setSelectStateMode(true);
		Vector nodeIds = new Vector();
		nodeIds.add(Short.valueOf((short) 11));
		treeView.build((short) 4, nodeIds, root, stats, selections);
		// Example: with a limit of 50, 49 stats entries expand the whole tree and 50 do not.
		if (stats.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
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
	public void setSelectedColumns(Vector cols) {}
	
	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}
	
	@Override
	public void setShowingOnlySelectedNodes(boolean showOnly) {}
	
}
