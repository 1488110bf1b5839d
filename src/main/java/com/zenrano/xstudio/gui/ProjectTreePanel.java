package com.zenrano.xstudio.gui;

import acme.AppContext;
import acme.BugTrackerConnector;
import acme.ProjectTreeFactory;
import acme.TreeFactory;
import acme.TreeHost;
import acme.TreeNode2;
import acme.ServiceRegistry;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class ProjectTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeHost {
	final MainFrame mainFrame4;

	protected ProjectTreeFactory treeModel;

	/**
	 * When demo is true the view type is not applied and the service is not loaded, so the tree is
	 * built from whatever model data already exists.
	 */
	public ProjectTreePanel(final MainFrame parentFrame, boolean demo) {
		super(parentFrame);
		this.mainFrame4 = parentFrame;

		CTraceUtils.trace((short) 3,
				AppContext.traceLevel, true,
				"[mainframe     ]  ",
				"instanciating a CMainFrame_ProjectTreeContainer...");

		treeModel = new ProjectTreeFactory(this);
		treeModel.setSelectStateMode(true);

		if (!demo) {
			// Must run before the root node is created so the model reflects the selected view.
			AppContext.viewSettings.applyViewType((short) 6);
            ServiceRegistry.getReportService().loadView(AppContext.hideEmpty,
					AppContext.showDetails);
		}

		TreeNode2 projectRoot = TreeFactory.createRootNode((short) 6, AppContext.iterationModel);

		Hashtable<Integer, TreeNode2> hashByID = new Hashtable<Integer, TreeNode2>();
		Hashtable<Integer, TreeNode2> hashByRef = new Hashtable<Integer, TreeNode2>();
		// Both indexes are filled from the whole tree before buildTree, which receives them by
		// reference.
		TreeFactory.indexTree(projectRoot, hashByID, hashByRef);
		treeModel.buildTree((short) 0, projectRoot, hashByID, hashByRef);

		// Column visibility settings only apply when the ALM plugin is present; otherwise all
		// columns stay visible.
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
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
	public TreeFactory getTreeFactory() {
		return treeModel;
	}

	// *********************************
	// * public TreeHost interface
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

	public TreeNode2 getSelectedNode() {
        // Returns null when nothing is selected; the cast fails if a non-TreeNode2 node is in the
        // tree.
        return (TreeNode2) treeModel.getTreeView().getSelectionModel().getLastSelectedPathComponent();
	}

}
