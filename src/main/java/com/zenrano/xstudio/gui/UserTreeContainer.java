/*
 * Builds the user tree panel for the main frame. The constructor may cancel work under code 1 and
 * reload the shared user model. It then copies the model with the same code, indexes the copy into
 * two tables and builds the panel from them with argument 5. The host methods for selected columns
 * and selection filtering do nothing and the filter is always reported as off, so after
 * construction the container mainly hands out the tree factory and the selected node.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ServiceLocator;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.UserTreeFact;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class UserTreeContainer extends TreeContainerBase implements
		ImportTask, TreeSpecHost {

	final MainFrame owner;
	protected UserTreeFact userTree;

	public UserTreeContainer(MainFrame mainFrame, boolean alreadyLoaded) {
		super(mainFrame);
		owner = mainFrame;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[mainframe     ]  ",
						"instanciating a CMainFrame_UserTreeContainer...");

		userTree = new UserTreeFact(this);

		userTree.setActive(true);
		// Skipped when alreadyLoaded is true; the copy below then reads the shared model as it
		// already is.
		if (!alreadyLoaded) {
			AppSettings.viewSettings.cancelThreads((short) 1);
			ServiceLocator.getTreeManager().loadUserTreeInMainThread();
		}
		// create the model and load the data
		FilterableTreeNode treeRootNode = ObjectTreeManager
				.copyTree((short) 1,
						AppSettings.userTreeModel);
		Hashtable nodeInstances = new Hashtable();
		Hashtable localizedNodes = new Hashtable();
		ObjectTreeManager.indexTree(treeRootNode, nodeInstances,
				localizedNodes);
		userTree.build((short) 5,
				treeRootNode, nodeInstances, localizedNodes);
		// The user number column can be hidden only when the ZENRANO_ALM plugin is present.
		if (AppSettings.pluginVersions
				.get("ZENRANO_ALM") != null) {
			// With the plugin present and this flag off, column 1 is hidden; without the plugin,
			// it stays visible.
			if (!AppSettings.applicationConfigBackup.userNumbersInUserTreeEnabled) {
				userTree.hideColumn(
						1);
			}
		}

	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return this.userTree;
	}

	@Override
	public void setSelectedColumns(Vector newSelectedColumns) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(
			boolean showingOnlySelectedNodes) {
	}

	/**
	 * Casts the tree's last selected path component, so every node in the tree must be a
	 * FilterableTreeNode.
	 */
	public FilterableTreeNode getSelectedNode() {
		FilterableTreeNode node = (FilterableTreeNode) userTree
				.getTreeView().getTree()
				.getLastSelectedPathComponent();
		return node;
	}

}
