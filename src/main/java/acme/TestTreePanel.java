/*
 * Adapts a user tree factory as a tree host for the test-creation panel. It builds a tree limited
 * to one visible node type from the given tree and index tables, then marks the current user's
 * node active, chooses it and expands the path to it. Column selections and the
 * only-selected-nodes setting are ignored, and the latter always reads false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TestTreePanel implements TreeSpecHost
{
	private final UserTreeFact treeFactory;
	final CreateTestPanel parent;

	public TestTreePanel(CreateTestPanel parent, FilterableTreeNode tree, Hashtable selectedIndex, Hashtable flagIndex)
	{
		this.parent = parent;
		this.treeFactory = new UserTreeFact(this);
		Vector visibleTypes = new Vector();
		visibleTypes.add(Short.valueOf((short) 12));

		treeFactory.build((short) 6, visibleTypes, tree, selectedIndex, flagIndex);

		// setting selected node and expanding all nodes to the selected node
		String probe = AppContext.getCurrentUserNodeKey();
		FilterableTreeNode pNode = treeFactory.findNodeByKey(probe);
		// If the current user's node is absent or its user object is not UserNodeData, the
		// exception is only traced, leaving the tree built with no chosen node.
		try
		{
			UserNodeData ui = (UserNodeData)pNode.getUserObject();
			ui.setActive(true);
			treeFactory.setChosenNode(pNode);
			treeFactory.expandToNode(pNode);
		}
		catch(Exception ex)
		{
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel crt test]  ", "object not visible with current access rights");
		}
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
	public void setSelectedColumns(Vector columns)
	{
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean selected)
	{
	}
}
