/*
 * Builds the SQL report tree-table panel for the main frame. The constructor creates the factory
 * and may cancel work under code 11 and reload the shared report model. It then copies the model,
 * indexes the copy into an instance table and a localised-node table, and builds the panel from
 * them. The container has no selected-node accessor, and its host methods for selected columns and
 * selection filtering do nothing.
 */
package com.zenrano.xstudio.gui;


import acme.AppContext;
import acme.AppSettings;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ServiceLocator;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.TreeTableFactory;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class SqlReportTreeContainer extends TreeContainerBase implements
		ImportTask, TreeSpecHost {

	final MainFrame owner;
	protected TreeTableFactory sqlReportTree;

	public SqlReportTreeContainer(MainFrame mainFrame, boolean alreadyLoaded) {
		super(mainFrame);
		owner = mainFrame;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[mainframe     ]  ",
						"instanciating a CMainFrame_SqlReportTreeContainer...");

		sqlReportTree = new TreeTableFactory(this);

		sqlReportTree.setActive(true);
		// Loading is skipped when alreadyLoaded is true; the copy below then uses whatever the
		// shared model already holds.
		if (!alreadyLoaded) {
			AppContext.viewSettings
					.cancelThreads((short) 11);
			ServiceLocator.getTreeManager().loadSqlReportTree();
		}
		// create the model and load the data
		FilterableTreeNode treeRootNode = ObjectTreeManager
				.copyTree((short) 11, AppSettings.sqlReportTreeModel);
		Hashtable nodeInstances = new Hashtable();
		Hashtable localizedNodes = new Hashtable();
		ObjectTreeManager.indexTree(treeRootNode, nodeInstances,
				localizedNodes);
		sqlReportTree.build((short) 0, treeRootNode,
				nodeInstances, localizedNodes);
		// The report number column is hidden only when the ZENRANO_ALM plugin is present and the
		// setting is off.
		if (AppSettings.pluginVersions
				.get("ZENRANO_ALM") != null) {
			if (!AppSettings.applicationConfigBackup.sqlReportNumbersInSqlReportTreeEnabled) {
				sqlReportTree
						.hideColumn(1);
			}
		}
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return this.sqlReportTree;
	}

	@Override
	public void setSelectedColumns(Vector newSelectedColumns) {
	}

	/**
	 * Always false: this container never filters to selected nodes, and the setter below ignores
	 * its argument.
	 */
	@Override
	public boolean getShowingOnlySelectedNodes() {
	return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
	}

}
