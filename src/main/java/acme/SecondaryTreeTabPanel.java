package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 *  Secondary tree tab hosting a tree factory built from the given
 *  filtered node and node tables.
 */
class SecondaryTreeTabPanel implements TreeSpecHost {
	private final DefectTreeFactory tree;
	/**
	 * The owner is kept for callers; this class does not use it.
	 */
	final DefectCreatePanel owner;

	/**
	 * constructor
	 */
	public SecondaryTreeTabPanel(DefectCreatePanel owner, FilterableTreeNode filtList, Hashtable allNodes, Hashtable specialNodes) {
		this.owner = owner;
		tree = new DefectTreeFactory(this);
		// The tree is built with a single column.
		Vector columns = new Vector();
		columns.add(Short.valueOf((short) 3));
		tree.buildTree((short) 4, columns, filtList, allNodes, specialNodes);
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
	 */
	@Override
	public void setSelectedColumns(Vector unused) {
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
