/*
 * Holds a user tree for a bug-generation panel and serves as its TreeSpecHost. It builds the tree
 * from the given root and tables and exposes the tree's Swing panel to the owner.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreePanelHolder implements TreeSpecHost {

	private final UserTreeFact  treeView;


	final GenerateBugsPanel owner;

	public TreePanelHolder (final GenerateBugsPanel i_owner, FilterableTreeNode i_rootNode, Hashtable i_nodesByKey, Hashtable i_nodeIndex){


		owner = i_owner;

		treeView  = new UserTreeFact(this) ;
		treeView.build((short) 3, i_rootNode, i_nodesByKey, i_nodeIndex);

		// The tree expands fully only when the key table holds fewer entries than the configured
		// auto-expand limit.
		if( i_nodesByKey.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded() )
			treeView.expandAll();

	}


	public JPanel getPanel(){
		return treeView.getPanel();
	}

	@Override
	public ObjectTreeManager getTreeFactory () {
		return treeView;
	}


	@Override
	public void setSelectedColumns(Vector i_columns){
	}

	/**
	 * Showing only selected nodes is never active here, and the setter ignores its argument.
	 */
	@Override
	public boolean getShowingOnlySelectedNodes () {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes (boolean i_b) {
	}


}
