package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * An instance of this class represents a "jtree" to select an option for
 * copying a campaign.
 */
class CampaignCopyPanel implements TreeSpecHost {

	/** The owner of the copy campaign panel. */
	final CopyCampaignPanel owner;
	
	/** The underlying tree representation object. */
	private final CampTreeFactory treeFactory;
	
	
	/**
	 * Creates an instance.
	 * 
	 * @param aowner    The owner of the panel to be created.
	 * @param atnRoot   The root node of the tree to be created.
	 * @param nodeIndex The Hashtable containing the tree node indices.
	 * @param drivers   The drivers relevant to the tree model.
	 */
	public CampaignCopyPanel(CopyCampaignPanel aowner, FilterableTreeNode atnRoot, Hashtable nodeIndex, Hashtable drivers) {
		// owner is set before the tree is built with this as host.
		this.owner = aowner;

		treeFactory = new CampTreeFactory(this);
		treeFactory.setSelectStateMode(true);
		
		Vector vLoadNodeTypes = new Vector();
		vLoadNodeTypes.add(Short.valueOf((short) 3));
		
		treeFactory.build((short) 5, vLoadNodeTypes, atnRoot, nodeIndex, drivers);

		// find the node matching the owner's parent node
		String strVisibleTabName = ((NodeInfo2)((FilterableTreeNode) aowner.treeTableNode.getParent()).getUserObject()).getUniqueId();
		FilterableTreeNode tnNewChosenNode = treeFactory.findNodeByKey(strVisibleTabName);
		
		// If the node is not in the tree, the exception is caught and only traced. The panel stays
		// usable with nothing preselected.
		try {
			((CampaignNode) tnNewChosenNode.getUserObject()).setChoiceState(true);
			treeFactory.setChosenNode(tnNewChosenNode);
			treeFactory.expandToNode(tnNewChosenNode);
		} catch (Exception e1) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel cpy camp]  ", "object not visible with current access rights");
		}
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
	public void setShowingOnlySelectedNodes(boolean b) {}
}
