/*
 * Builds the requirement tree panel for the main frame. The constructor may cancel work under code
 * 4 and reload the shared requirement model. It then copies the model, indexes the copy into two
 * tables and builds the panel from them with argument 6. Up to three columns are then hidden
 * according to the saved configuration. The host methods for selected columns and selection
 * filtering do nothing, and the filter is always reported as off.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ServiceLocator;
import acme.RequirementTreeFactory;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class RequirementTreeContainer extends TreeContainerBase implements
		ImportTask, TreeSpecHost {

	final MainFrame owner;
	protected RequirementTreeFactory requirementTree;

	/**
	 * Shorthand for a container whose tree still has to be loaded.
	 */
	public RequirementTreeContainer(MainFrame mainFrame) {
		this(mainFrame, false);
	}

	public RequirementTreeContainer(MainFrame mainFrame, boolean alreadyLoaded) {
		super(mainFrame);
		owner = mainFrame;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[mainframe     ]  ",
				"instanciating a CMainFrame_ReqTreeContainer...");

		requirementTree = new RequirementTreeFactory(this);

		requirementTree.setActive(true);
		// The reload comes before the copy, so the copy is taken from the model as it stands after
		// any loading.
		if (!alreadyLoaded) {
			AppSettings.viewSettings.cancelThreads((short) 4);
			ServiceLocator.getTreeManager().loadRequirementTree();
		}
		// create the model and load the data
		FilterableTreeNode treeRootNode = ObjectTreeManager
				.copyTree((short) 4,
						AppSettings.requirementTreeModel);
		Hashtable nodeInstances = new Hashtable();
		Hashtable localizedNodes = new Hashtable();
		ObjectTreeManager.indexTree(treeRootNode, nodeInstances,
				localizedNodes);
		requirementTree
				.build((short) 6,
						treeRootNode, nodeInstances,
						localizedNodes);
		
		// Column hiding applies only when the ZENRANO_ALM plugin is present; otherwise columns 3 to
		// 5 stay visible whatever the settings say.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			// Each of the three flags is checked on its own; with only the coverage-number flag
			// off, for example, column 4 alone is hidden.
			if (!AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled) {
				requirementTree.hideColumn(3);
			}
			if (!AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled) {
				requirementTree.hideColumn(4);
			}
			if (!AppSettings.applicationConfigBackup.requirementNumbersInRequirementTreeEnabled) {
				requirementTree.hideColumn(5);
			}
		}
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return this.requirementTree;
	}

	@Override
	public void setSelectedColumns(Vector newSelectedColumns) {
	}

	/**
	 * Returns the tree's last selected path component. The cast requires every tree node to be a
	 * FilterableTreeNode.
	 */
	public FilterableTreeNode getSelectedNode() {
		FilterableTreeNode node = (FilterableTreeNode) requirementTree.getTreeView().getTree()
				.getLastSelectedPathComponent();
		return node;
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
	}

}
