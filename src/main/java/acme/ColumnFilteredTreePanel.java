/*
 * Builds a tree through a DefectTreeFactory over the given root and mapping tables, acts as that
 * factory's host, and hands its panel to the owner. The tree is built once in the constructor from
 * a one-entry type list. Column selection and the show-only-selected mode are accepted but
 * ignored, and the mode always reads false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class ColumnFilteredTreePanel implements TreeSpecHost
{
	private final DefectTreeFactory treeFactory;

	final TreeHost owner;

	public ColumnFilteredTreePanel(TreeHost owner, FilterableTreeNode tableRoot, Hashtable mappingByType, Hashtable mappingByIdAndType)
	{
		this.owner = owner;

		this.treeFactory = new DefectTreeFactory(this);

		Vector workItemTypeList = new Vector();
		workItemTypeList.add(Short.valueOf((short) 3));

		this.treeFactory.buildTree((short) 4, workItemTypeList, tableRoot, mappingByType, mappingByIdAndType);
	}

	public JPanel getPanel()
	{
		/* tree view */
		return this.treeFactory.getPanel();
	}

	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return this.treeFactory;
	}

	@Override
	public void setSelectedColumns(Vector selectedNodes)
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
