package com.zenrano.xstudio.gui;

import acme.BugTrackerConnector;
import acme.DefectTreeFactory;
import acme.TreeFactory;
import acme.TreeHost;
import acme.TreeNode2;
import acme.ServiceRegistry;
import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class DefectTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeHost {
	final MainFrame mainFrame5;

	protected DefectTreeFactory treeModel;

	/**
	 * In demo mode the view type and reload are skipped and the tree is built from the current
	 * model.
	 */
	public DefectTreePanel(final MainFrame parentFrame, boolean demo) {
		super(parentFrame);
		this.mainFrame5 = parentFrame;

		CTraceUtils.trace(
				(short) 3,
				AppContext.traceLevel,
				true,
				"[mainframe     ]  ",
				"instanciating a CMainFrame_DefectTreeContainer...");
		// *********************/
		// Defect tree creation
		// *********************/
		treeModel = new DefectTreeFactory(this);
		treeModel.setSelectStateMode(true);

		if (!demo) {
			// Applied before the reload and root creation so they use the defect view.
			AppContext.viewSettings.applyViewType((short) 9);
            ServiceRegistry.getReportService().reload(AppContext.forceReload);
		}

		TreeNode2 defectRoot = TreeFactory.createRootNode((short) 9, AppContext.reportModel);
		Hashtable<Integer, TreeNode2> hashByID = new Hashtable<Integer, TreeNode2>();
		Hashtable<Integer, TreeNode2> hashByRef = new Hashtable<Integer, TreeNode2>();
		// Both hashtables are filled from the root before buildTree uses them.
		TreeFactory.indexTree(defectRoot, hashByID, hashByRef);

		treeModel.buildTree((short) 3, defectRoot, hashByID, hashByRef);

		// Number columns are hidden only with the ALM plugin installed and the matching option
		// off.
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
			if (!AppContext.applicationConfigBackup.defectNumbersInDefectTreeEnabled) {
				treeModel.hideColumn(3);
			}
			if (!AppContext.applicationConfigBackup.testNumbersInDefectTreeEnabled) {
				treeModel.hideColumn(4);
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
        // Null when no node is selected.
        return (TreeNode2) treeModel.getTreeView().getSelectionModel().getLastSelectedPathComponent();
	}

}
