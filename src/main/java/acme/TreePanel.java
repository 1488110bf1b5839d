package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A panel which provides a test tree.
 */
class TreePanel implements TreeSpecHost {

	/** The tree panel maintained by this panel. */
	private final TreePanelFactory treeFactory;

	
	final CreateTestPanel owner;

	
	/**
	 * Creates an instance.
	 * 
	 * @param aowner      The owner of this tree panel.
	 * @param root        The root node of the tree to be created.
	 * @param nodeIndex   The Hashtable containing the tree node indices.
	 * @param userDrivers The users drivers relevant to the JTree model.
	 */
	public TreePanel(CreateTestPanel aowner, FilterableTreeNode root, Hashtable nodeIndex, Hashtable userDrivers) {
		// owner is set before the factory is created with this as host.
		this.owner = aowner;

		// build the tree
		treeFactory = new TreePanelFactory(this);

		Vector vLoadNodeTypes = new Vector();
		vLoadNodeTypes.add(Short.valueOf((short) 37));
		
		// Only node types in vLoadNodeTypes are loaded into the tree.
		treeFactory.init((short) 4, vLoadNodeTypes, root, nodeIndex, userDrivers);
	}

	
	/**
	 * Returns the panel containing the tree.
	 * 
	 * @return The panel containing the tree.
	 */
	public JPanel getPanel() {
		return treeFactory.getPanel();
	}

	
	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

	
	// not interesting
	@Override
	public void setSelectedColumns(Vector selectedColumns) {}
	@Override
	public boolean getShowingOnlySelectedNodes() {return false;}
	@Override
	public void setShowingOnlySelectedNodes(boolean b) {return;}
}
