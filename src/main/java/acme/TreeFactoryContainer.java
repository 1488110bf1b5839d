/*
 * TreeSpecHost without a panel of its own: it builds a UserTreeFact tree from the given root and
 * indexes and expands it fully only when the dataset index has fewer entries than the configured
 * auto-expand maximum. Callers show the tree through getPanel. Column selection and the
 * only-selected setting are ignored, and the only-selected flag always reads false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeFactoryContainer implements TreeSpecHost{

	private final UserTreeFact treeView;
	final SprintTabHost owner;
	
	public TreeFactoryContainer(SprintTabHost owner, FilterableTreeNode rootNode, Hashtable datasetIndex, Hashtable unfilteredTreeTableNodeLookupByArtifactId){
		this.owner = owner;
		treeView = new UserTreeFact(this);
		treeView.build((short) 3, rootNode, datasetIndex, unfilteredTreeTableNodeLookupByArtifactId);
		if (datasetIndex.size()<AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
			treeView.expandAll();
	}
	
	public JPanel getPanel() {
		return treeView.getPanel();
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeView;
	}


	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		;
	}


	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}


	@Override 
	public void setShowingOnlySelectedNodes(boolean onlySelected) {
		;
	}

	
	
}
