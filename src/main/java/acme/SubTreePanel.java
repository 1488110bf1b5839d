/*
 * Wraps a UserTreeFact built with code 3 from a given root and its two indexes, and exposes that
 * tree's panel. The column and show-only-selected methods that TreeSpecHost requires do nothing,
 * and getShowingOnlySelectedNodes always returns false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/** Inner panel holding an object tree. */
class SubTreePanel implements TreeSpecHost {
	/** Tree navigation panel.*/
	final private UserTreeFact treePanel;
  final GenerateBugsPanel owner;

	public SubTreePanel(final GenerateBugsPanel _GenerateBugsPanel, final FilterableTreeNode treeRoot, final Hashtable treeIndex, final Hashtable selfHealingIndex) {
		owner = _GenerateBugsPanel;
	    treePanel = new UserTreeFact(this);
	    // builds the tree
	    treePanel.build((short) 3, treeRoot, treeIndex, selfHealingIndex);
	  }

	public JPanel getPanel() {
		return treePanel.getPanel();
	}

	public ObjectTreeManager getTreeFactory() {
		return treePanel;
	}

	public void setSelectedColumns(final Vector selectedColumns) {
		// does nothing
	}

	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	public void setShowingOnlySelectedNodes(final boolean status) {
		// does nothing
	}

}
