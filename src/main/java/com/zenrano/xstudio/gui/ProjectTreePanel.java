/*
 * Builds the project tree pane. A project tree factory tied to this panel is created in
 * select-state mode, and outside demo mode the shared trees are reloaded. A copy of the project
 * model is then indexed by ID and by reference and built in mode 0. When the ZENRANO_ALM plugin is
 * registered, three configuration flags decide whether columns 1 to 3, the project, sprint and
 * task counts, are shown. getTreeFactory and getSelectedNode give callers access to the built
 * tree.
 */
package com.zenrano.xstudio.gui;
import acme.AppSettings;

import acme.AppContext;
import acme.BugTrackerConnector;
import acme.ProjectTreeFactory;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.FilterableTreeNode;
import acme.ServiceLocator;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class ProjectTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeSpecHost {
	final MainFrame mainFrame4;

	protected ProjectTreeFactory treeModel;

	public ProjectTreePanel(final MainFrame parentFrame, boolean demo) {
		super(parentFrame);
		this.mainFrame4 = parentFrame;

		CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true,
				"[mainframe     ]  ",
				"instanciating a CMainFrame_ProjectTreeContainer...");

		treeModel = new ProjectTreeFactory(this);
		treeModel.setSelectStateMode(true);

		// Demo mode skips cancelling threads for code 6 and reloading, so the project model is
		// copied as it already is.
		if (!demo) {
			AppContext.viewSettings.cancelThreads((short) 6);
            // The load is driven by AppSettings.hideEmpty and AppContext.showDetails as they are
            // when the panel is built, so those must be set before construction.
            ServiceLocator.getTreeManager().loadTrees(AppSettings.hideEmpty,
					AppContext.showDetails);
		}

		FilterableTreeNode projectRoot = ObjectTreeManager.copyTree((short) 6, AppSettings.projectTreeModel);

		Hashtable<Integer, FilterableTreeNode> hashByID = new Hashtable<Integer, FilterableTreeNode>();
		Hashtable<Integer, FilterableTreeNode> hashByRef = new Hashtable<Integer, FilterableTreeNode>();
		ObjectTreeManager.indexTree(projectRoot, hashByID, hashByRef);
		// Indexing above must run first, since the build receives the tables it filled.
		treeModel.buildTree((short) 0, projectRoot, hashByID, hashByRef);

		// Each flag hides its column on its own. Example: sprint counts off and the other two on
		// hides only column 2.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			if (!AppContext.applicationConfigBackup.projectNumbersInProjectTreeEnabled) {
				treeModel.hideColumn(1);
			}
			if (!AppContext.applicationConfigBackup.sprintNumbersInProjectTreeEnabled) {
				treeModel.hideColumn(2);
			}
			if (!AppContext.applicationConfigBackup.taskNumbersInProjectTreeEnabled) {
				treeModel.hideColumn(3);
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
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean show) {
		// Dummy
	}

	public FilterableTreeNode getSelectedNode() {
        // Returns null when nothing is selected; the cast fails if a non-FilterableTreeNode node is in the
        // tree.
        return (FilterableTreeNode) treeModel.getTreeView().getTree().getLastSelectedPathComponent();
	}

}
