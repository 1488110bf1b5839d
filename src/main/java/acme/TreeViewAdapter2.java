/*
 * Hosts a type 2 AgentTreeFactory for a CreateSchedulePanel owner and serves as that tree's
 * TreeSpecHost. Column selection and showing only selected nodes are not supported.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewAdapter2 implements TreeSpecHost
{
	private final AgentTreeFactory		treeFactory;
	final CreateSchedulePanel			owner;
	
	
	
	public TreeViewAdapter2(CreateSchedulePanel owner, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex)
	{
		this.owner= owner;
		treeFactory= new AgentTreeFactory(this);
		
		this.treeFactory.buildTree((short) 2, rootNode, nodeIndex, searchIndex);
		
		// Expands everything when the node index holds fewer entries than the configured maximum.
		// Example: 30 entries against a maximum of 50 expand.
		if (nodeIndex.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) this.treeFactory.expandAll();
	}
	
	
	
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
	public void setSelectedColumns(Vector selectedColumns)
	{
	}
	
	
	
	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return false;
	}
	
	
	
	@Override
	public void setShowingOnlySelectedNodes(boolean value)
	{
	}
}
