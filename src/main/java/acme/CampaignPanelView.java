/*
 * Builds a record tree panel through CampTreeFactory, acting as its host, then selects and expands
 * the node of one record. The constructor builds the tree from the given root and tables, looks up
 * the record's node by its unique id, marks it chosen and expands it. getShowingOnlySelectedNodes
 * always returns false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class CampaignPanelView implements TreeSpecHost
{
	/** a factory to build the GUI component and the tree data
	 */
	private final CampTreeFactory treeFactory;

	final CopyCampaignSessionPanel2 owner;

	public JPanel getPanel()
	{
		return treeFactory.getPanel();
	}

	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return treeFactory;
	}

	@Override
	public void setSelectedColumns(Vector v)
	{
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return false;
	}
	
	@Override
	public void setShowingOnlySelectedNodes(boolean b)
	{
	}

	public CampaignPanelView
	(
		CopyCampaignSessionPanel2 owner,
		FilterableTreeNode root, 
		Hashtable h,
		Hashtable itemsTable,
		String idRecord
	)
	{
		this.owner = owner;
		treeFactory = new CampTreeFactory(this);
		treeFactory.setSelectStateMode(true);
		
		// build the tree
		Vector modes = new Vector();
		modes.add(Short.valueOf((short) 3));
		treeFactory.build
		(
			(short) 5,
			modes,
			root,
			h,
			itemsTable
		);
		
		// The key uses the same type code 3 placed in modes; parseInt throws outside the try when
		// idRecord is not a number.
		String uniqueId = NodeInfo2.uniqueIdFor
		(
			(short) 3, 
			Integer.parseInt(idRecord)
		);
		// A record missing from the node index gives null here, so the next line throws and the
		// catch traces it as not visible.
		FilterableTreeNode rootRecord = 
			(FilterableTreeNode)treeFactory.getNodeIndex().get(uniqueId);
		// select the record node
		try
		{
			((NodeInfo2)rootRecord.getUserObject()).setChoiceState(true);
			
			treeFactory.setChosenNode(rootRecord);

			treeFactory.expandNode(rootRecord);
		}
		catch(Exception e)
		{
			CTraceUtils.trace
			(
				(short) 2,
				AppContext.traceLevel,
				true,
				"[panel res camp]  ",
				"object not visible with current access rights"
			);
		}
	}
}
