/*
 * Shows a tree built by TreeFactoryImpl2 in select-state mode from a given root and root tables,
 * inside a bordered content panel, and serves as that factory's host. Showing only selected nodes
 * is fixed to false: the setter only traces. setSelectedColumns ignores its argument.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class SpecTreeDisplayPanel extends BasePanel implements TreeSpecHost
{
	private ControlBar panel;
	protected TreeFactoryImpl2 treeFactory;

	public SpecTreeDisplayPanel(ResultsTabsPanel parentPanel,
	                   String caption,
	                   FilterableTreeNode root,
	                   Hashtable roots,
	                   Hashtable selectedRoots)
	{
		super(parentPanel);

		CTraceUtils.trace((short) 4,
		      AppContext.traceLevel, 
		      true,
		      "[disp spec test]  ",
		      "disp panel list constructed");

		// The factory receives this panel as its host. Select-state mode is set before buildTree
		// runs.
		this.treeFactory = new TreeFactoryImpl2(this);
		this.treeFactory.setSelectStateMode(true);
		this.treeFactory.buildTree((short) 16,
		                           (short) -1,
		                           (short) -1,
		                           root,
		                           roots,
		                           selectedRoots);

		// expand the tree only when the selection is small enough
		if (roots.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		{
			// The tree is expanded only when the number of roots is below the configured maximum.
			// For example, with a maximum of 50, 49 roots are expanded and 50 are not.
			this.treeFactory.expandAll();
		}

		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(AppContext.cellBorder);
		contentPanel.add(this.treeFactory.getPanel(), BorderLayout.CENTER);
	}

	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return this.treeFactory;
	}

	@Override
	public ControlBar getButtonPanel()
	{
		return this.panel;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOrNot)
	{
		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, 
		      true,
		      "[disp spec test]  ",
		      "setting showing only selected nodes to " + showingOrNot + "...");
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return false;
	}

	@Override
	public void setSelectedColumns(Vector v)
	{
	}
}
