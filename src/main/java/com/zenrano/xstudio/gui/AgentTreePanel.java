/*
 * Builds the agent tree pane. It creates a tree factory bound to this panel, optionally reloads
 * the shared agent tree, copies that shared model, indexes the copy by ID and by reference, and
 * builds the factory's tree from it. When the ZENRANO_ALM plugin is registered, one configuration
 * flag decides whether column 2 stays visible. The TreeSpecHost methods do nothing, and
 * getTreeFactory hands the built factory to callers.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.AppContext;

import acme.AgentTreeFactory;
import acme.BugTrackerConnector;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.FilterableTreeNode;
import acme.ServiceLocator;
import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This pane contains a tree of agents
 */
public class AgentTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeSpecHost {

	final MainFrame mainFrame7;

	/*
	 * variables required to implement the TreeSpecHost interface
	 */
	protected AgentTreeFactory treeModel;

	public AgentTreePanel(final MainFrame parentFrame, boolean demo) {
		super(parentFrame);
		this.mainFrame7 = parentFrame;

		CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true,
				"[mainframe     ]  ",
				"instanciating a CMainFrame_AgentTreeContainer...");
		treeModel = new AgentTreeFactory(this);
		treeModel.setSelectStateMode(true);

		// Demo mode skips both the thread cancel and the reload, so the tree below is built from
		// whatever the shared model already holds.
		if (!demo) {
			AppContext.viewSettings.cancelThreads((short) 3);
            ServiceLocator.getTreeManager().loadAgentTree(false);
		}

        // Building works on a copy returned for code 3, not on AppContext.agentTreeModel itself.
        FilterableTreeNode agentRoot = ObjectTreeManager.copyTree((short) 3,
                AppContext.agentTreeModel);

		Hashtable<Integer, FilterableTreeNode> hashByID = new Hashtable<Integer, FilterableTreeNode>();
		Hashtable<Integer, FilterableTreeNode> hashByRef = new Hashtable<Integer, FilterableTreeNode>();
		// Both tables start empty and are filled here; buildTree receives the filled tables, so
		// indexing has to come before it.
		ObjectTreeManager.indexTree(agentRoot, hashByID, hashByRef);
		treeModel.buildTree((short) 6, agentRoot, hashByID, hashByRef);

		// Column hiding applies only when the plugin is registered; without it every built column
		// stays visible.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			if (!AppContext.applicationConfigBackup.agentNumbersInAgentTreeEnabled) {
				treeModel.hideColumn(2);
			}
		}

	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeModel;
	}

	// *********************************
	// * public TreeSpecHost interface
	// *********************************
	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		// Dummy
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		// dummy, not used
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean show) {
		// This implementation does not handle that feature
	}
}
