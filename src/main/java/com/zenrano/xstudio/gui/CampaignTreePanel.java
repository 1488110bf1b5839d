/*
 * Builds the campaign tree pane. A tree factory is created for this panel, and the shared campaign
 * model is refreshed unless in demo mode, then copied and indexed by ID and by reference. The
 * build mode comes from configuration: 3 when result columns are wanted, 2 when only progress
 * columns are, otherwise 1. Each mode has its own column layout, so the same count column is
 * hidden under a different number in each branch. getSelectedNode reads the selection from the
 * factory's tree view, and the TreeSpecHost setters do nothing.
 */
package com.zenrano.xstudio.gui;
import acme.AppSettings;

import acme.CampTreeFactory;
import acme.BugTrackerConnector;
import acme.ObjectTreeManager;
import acme.TreeSpecHost;
import acme.FilterableTreeNode;
import acme.ServiceLocator;
import acme.AppContext;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class CampaignTreePanel extends TreeContainerBase implements
		BugTrackerConnector, TreeSpecHost {
	final MainFrame mainFrame8;

	protected CampTreeFactory treeModel;

	/**
	 * This pane contains a tree of campaigns
	 */
	public CampaignTreePanel(final MainFrame parentFrame, boolean demo) {
		super(parentFrame);
		this.mainFrame8 = parentFrame;

		CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true,
				"[mainframe     ]  ",
				"instanciating a CMainFrame_CampaignTreeContainer...");

		treeModel = new CampTreeFactory(this);
		treeModel.setSelectStateMode(true);

		// Demo mode skips cancelling view threads and refreshing, so the copy below is taken from
		// the campaign model as it currently stands.
		if (!demo) {
			AppContext.viewSettings.cancelThreads((short) 8);
            ServiceLocator.getTreeManager().refreshCampaignTree();
		}

		FilterableTreeNode root = ObjectTreeManager.copyTree((short) 8, AppSettings.campaignTreeModel);
		Hashtable<Integer, FilterableTreeNode> hashByID = new Hashtable<Integer, FilterableTreeNode>();
		Hashtable<Integer, FilterableTreeNode> hashByRef = new Hashtable<Integer, FilterableTreeNode>();
		// Indexing fills both tables before any build call, and each build branch receives them
		// along with the root.
		ObjectTreeManager.indexTree(root, hashByID, hashByRef);

		// Result columns take priority: if either result flag is on, mode 3 is used even when
		// progress flags are also on. In this layout, columns 2 to 8 are each hidden when their
		// flag is off, in this order: progress, progress numbers, result, result numbers,
		// campaign, campaign session and exploratory session counts.
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
				&& (AppContext.applicationConfigBackup.resultInCampaignTreeEnabled
						|| AppContext.applicationConfigBackup.resultNumbersInCampaignTreeEnabled)) {
			treeModel.build((short) 3, root, hashByID,
					hashByRef);

			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {

				if (!AppContext.applicationConfigBackup.progressInCampaignTreeEnabled) {
					treeModel
							.hideColumn(2);
				}
				if (!AppContext.applicationConfigBackup.progressNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(3);
				}
				if (!AppContext.applicationConfigBackup.resultInCampaignTreeEnabled) {
					treeModel
							.hideColumn(4);
				}
				if (!AppContext.applicationConfigBackup.resultNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(5);
				}
				if (!AppContext.applicationConfigBackup.campaignNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(6);
				}
				if (!AppContext.applicationConfigBackup.campaignSessionNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(7);
				}
				if (!AppContext.applicationConfigBackup.exploratorySessionNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(8);
				}
			}

		} else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
				&& (AppContext.applicationConfigBackup.progressInCampaignTreeEnabled
						|| AppContext.applicationConfigBackup.progressNumbersInCampaignTreeEnabled)) {
			// Mode 2 has no result columns, so the campaign, campaign session and exploratory
			// session columns move down two places to 4, 5 and 6. Example: progress on and
			// progress numbers off selects mode 2 and hides column 3.
			treeModel
					.build((short) 2, root, hashByID,
							hashByRef);
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {

				if (!AppContext.applicationConfigBackup.progressInCampaignTreeEnabled) {
					treeModel
							.hideColumn(2);
				}
				if (!AppContext.applicationConfigBackup.progressNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(3);
				}
				if (!AppContext.applicationConfigBackup.campaignNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(4);
				}
				if (!AppContext.applicationConfigBackup.campaignSessionNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(5);
				}
				if (!AppContext.applicationConfigBackup.exploratorySessionNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(6);
				}
			}

		} else {
			// Reached when the plugin is absent or all four progress and result flags are off;
			// mode 1 has no progress or result columns.
			treeModel.build((short) 1, root, hashByID,
					hashByRef);

			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
				// With the plugin present, column 2 is hidden unconditionally in this layout, and
				// the campaign, session and exploratory counts sit at columns 3 to 5.
				treeModel.hideColumn(2);
				if (!AppContext.applicationConfigBackup.campaignNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(3);
				}
				if (!AppContext.applicationConfigBackup.campaignSessionNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(4);
				}
				if (!AppContext.applicationConfigBackup.exploratorySessionNumbersInCampaignTreeEnabled) {
					treeModel
							.hideColumn(5);
				}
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

	/**
	 * Returns the last selected node of the factory's tree, or null when nothing is selected; the
	 * cast assumes every node in that tree is a FilterableTreeNode.
	 */
	public FilterableTreeNode getSelectedNode() {
		return (FilterableTreeNode) treeModel.getTreeView().getTree()
				.getLastSelectedPathComponent();
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean show) {
		// Dummy
	}

}
