/*
 * Wraps a tree in selection mode for the track-creation panel, built from a root node and two
 * index tables that the caller supplies. The tree is filtered to node types 1, 2 and 3 and is
 * expanded only when the selection is smaller than a configured limit. The column and
 * showing-only-selected hooks do nothing.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class NodeTreePanel2 implements TreeSpecHost {

	private final TreeFactoryImpl2 nodeTreePane;

	final CreateTrackPanel2 parent;

	/**
	 * constructor
	 * 
	 * @param newParent
	 */
	public NodeTreePanel2(final CreateTrackPanel2 newParent, 
			final FilterableTreeNode rootNode,
			final Hashtable selectedNodeIndex,
			final Hashtable potentialNodeIndex) {
		super();

		parent = newParent;
		
		nodeTreePane = new TreeFactoryImpl2(this);

		// selection mode
		nodeTreePane.setSelectStateMode(true);

		final Vector filter = new Vector();
		filter.add(Short.valueOf((short) 1));
		filter.add(Short.valueOf((short) 2));
		filter.add(Short.valueOf((short) 3));

		nodeTreePane.buildTree((short) 6, (short) -1,
				(short) -1, filter, rootNode, selectedNodeIndex,
				potentialNodeIndex);

		// only auto-expand small selections
		if (selectedNodeIndex.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		{
			// The comparison is strict, so with a limit of 50, 49 selected nodes expand the tree
			// but 50 leave it collapsed.
			nodeTreePane.expandAll();
		}
	}

	/**
	 * Returns the panel of the wrapped tree for embedding in the parent.
	 */
	public JPanel getPanel() {
		return nodeTreePane.getPanel();
	}
	
	@Override
	public ObjectTreeManager getTreeFactory() {
		return nodeTreePane;
	}
	
	@Override
	public void setSelectedColumns(Vector columnNames) {
		
	}
	
	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}
	
	@Override
	public void setShowingOnlySelectedNodes(boolean showing) {
		
	}
}
