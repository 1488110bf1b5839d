/*
 * Builds the defect tree pane. A defect tree factory tied to this panel is created in select-state
 * mode, and the shared defect model is refreshed outside demo mode. A copy of that model is then
 * indexed by ID and by reference and built in mode 3. When the ZENRANO_ALM plugin is registered,
 * two configuration flags decide whether columns 3 and 4 (defect and test counts) are shown.
 * getSelectedNode exposes the tree's current selection, and the TreeSpecHost setters are no-ops.
 */
package com.zenrano.xstudio.gui;
import acme.AppSettings;

import acme.BugTrackerConnector;
import acme.DefectTreeFactory;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.FilterableTreeNode;
import acme.ServiceLocator;
import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class DefectTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeSpecHost {
	final MainFrame mainFrame5;

	protected DefectTreeFactory treeModel;

	public DefectTreePanel(final MainFrame parentFrame, boolean demo) {
		super(parentFrame);
		this.mainFrame5 = parentFrame;

		CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[mainframe     ]  ",
				"instanciating a CMainFrame_DefectTreeContainer...");
		// *********************/
		// Defect tree creation
		// *********************/
		treeModel = new DefectTreeFactory(this);
		treeModel.setSelectStateMode(true);

		// The refresh honours AppSettings.forceReload; demo mode skips it and the thread cancel,
		// so the model is used as it stands.
		if (!demo) {
			AppContext.viewSettings.cancelThreads((short) 9);
            ServiceLocator.getTreeManager().refresh(AppSettings.forceReload);
		}

		FilterableTreeNode defectRoot = ObjectTreeManager.copyTree((short) 9, AppSettings.defectTreeModel);
		Hashtable<Integer, FilterableTreeNode> hashByID = new Hashtable<Integer, FilterableTreeNode>();
		Hashtable<Integer, FilterableTreeNode> hashByRef = new Hashtable<Integer, FilterableTreeNode>();
		ObjectTreeManager.indexTree(defectRoot, hashByID, hashByRef);

		treeModel.buildTree((short) 3, defectRoot, hashByID, hashByRef);

		// Each flag hides its own column independently. For example, defect numbers off and test
		// numbers on hides only column 3.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			if (!AppContext.applicationConfigBackup.defectNumbersInDefectTreeEnabled) {
				treeModel.hideColumn(3);
			}
			if (!AppContext.applicationConfigBackup.testNumbersInDefectTreeEnabled) {
				treeModel.hideColumn(4);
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

	/**
	 * Null when no node is selected; the cast assumes the tree holds only FilterableTreeNode
	 * nodes.
	 */
	public FilterableTreeNode getSelectedNode() {
        return (FilterableTreeNode) treeModel.getTreeView().getTree().getLastSelectedPathComponent();
	}

}
