/*
 * Builds the asset tree panel for the main frame and serves it through the tree host interface.
 * The constructor creates the panel. It may cancel running work and reload the shared asset model.
 * It then copies that model, indexes the copy into two lookup tables and initialises the panel
 * with them. The host methods for selected columns and selection filtering do nothing, so after
 * construction the container mainly hands out the tree factory and the selected node.
 */
package com.zenrano.xstudio.gui;

import acme.AppContext;

import acme.AppSettings;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ServiceLocator;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.TreePanelFactory;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class AssetTreeContainer extends TreeContainerBase implements
		ImportTask, TreeSpecHost {

	final MainFrame owner;
	protected TreePanelFactory assetTree;

	public AssetTreeContainer(MainFrame mainFrame, boolean alreadyLoaded) {
		super(mainFrame);
		owner = mainFrame;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[mainframe     ]  ",
						"instanciating a CMainFrame_AssetTreeContainer...");

		assetTree = new TreePanelFactory(this);

		assetTree.setActive(true);
		// When the caller has not loaded the tree yet, threads under code 12 are cancelled before
		// the reload, and the same code is passed to the copy below.
		if (!alreadyLoaded) {
			AppContext.viewSettings
					.cancelThreads((short) 12);
			ServiceLocator.getTreeManager().loadAssetTree();
		}
		// create the model and load the data
		FilterableTreeNode treeRootNode = ObjectTreeManager
				.copyTree((short) 12, AppSettings.assetTreeModel);
		Hashtable nodeInstances = new Hashtable();
		Hashtable localizedNodes = new Hashtable();
		ObjectTreeManager.indexTree(treeRootNode, nodeInstances,
				localizedNodes);
		assetTree.init((short) 0, treeRootNode,
				nodeInstances, localizedNodes);
		// The asset number column can be hidden only when the ZENRANO_ALM plugin is present.
		if (AppSettings.pluginVersions
				.get("ZENRANO_ALM") != null) {
			if (!AppSettings.applicationConfigBackup.assetNumbersInAssetTreeEnabled) {
				assetTree
						.hideColumn(1);
			}
		}
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return this.assetTree;
	}

	@Override
	public void setSelectedColumns(Vector newSelectedColumns) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
	return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
	}

	/**
	 * Returns the tree's last selected path component. The cast assumes that every node in the
	 * tree is a FilterableTreeNode.
	 */
	public FilterableTreeNode getSelectedNode() {
		FilterableTreeNode node = (FilterableTreeNode) assetTree
				.getTreeView().getTree()
				.getLastSelectedPathComponent();
		return node;
	}

}
