/*
 * Panel that serves TreeSpecHost callers a tree manager and a flag for showing only selected
 * nodes, with the flag starting false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;

public class TreeViewPanel2 extends BasePanel implements TreeSpecHost
{
	protected ObjectTreeManager				treeFactory;
	private boolean									showingOnlySelectedNodes = false;

	public TreeViewPanel2(ResultsTabsPanel father, final short columnProfile, final String rootNodeName, final FilterableTreeNode rootNode,
		final Hashtable result, final Hashtable modifiedResult, final Node xmlButtonsTable)
	{
		super(father);
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return showingOnlySelectedNodes;
	}

	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return treeFactory;
	}

	@Override
	public void setSelectedColumns(Vector items)
	{}

	/**
	 * Only traces and stores the flag; nothing in this class redraws the tree when it changes.
	 */
	@Override
	public void setShowingOnlySelectedNodes(final boolean select)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp          ]  ", "setting showing only selected nodes to " + select + "...");
		showingOnlySelectedNodes = select;
	}
}
