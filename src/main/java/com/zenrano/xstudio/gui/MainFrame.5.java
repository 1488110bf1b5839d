package com.zenrano.xstudio.gui;
import acme.AgentUtils;
import acme.AppSettings;
import acme.FilterPanel;
import acme.ImportTask;
import acme.ResultsTabsPanel;
import acme.ServiceRegistry;
import acme.ThreadSafeTreeUtils;
import acme.TreeNode2;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainFrame implements ImportTask,IConstantsStyle,ChangeListener {

	Hashtable registry = new Hashtable();

	DashboardTaskTreeContainer dashboardTaskTree;

	DashboardTrackTreeContainer dashboardFirstPanel;
	DashboardTrackTreeContainer dashboardSecondPanel;

	// dashboard sub-tabs
	JTabbedPane contentTabs;

	SutTreeContainer sutTree;
	RequirementTreeContainer requirementTree;
	SpecTreeContainer specificationTree;

	TestTreeContainer testTree;

	UserTreeContainer userTree;
	AssetTreeContainer assetTree;
	AgentTreePanel agentTree;
	DocumentTreePanel documentTree;
	SqlReportTreeContainer documentTree2;

	JSplitPane mainSplitPane;

	JSplitPane reqSplit;

	JSplitPane assetSplitPane;

	JSplitPane campaignSplitPane;

	private ArrayList dashboardNodes;

	private JPanel leftPanel;
	private JPanel bannerPanel;

	private FilterPanel dashboardModel;

	// main tabbed pane
	private JTabbedPane tabbedPane;

	HashMap inactiveTabIcons = new HashMap();
	HashMap activeTabIcons = new HashMap();

	// index of the previously selected main tab
	private int initialTabIndex = -1;
	private int lastTabIndex = -1;

	/**
	 * Reacts to a tab change in the main tabbed pane or in the dashboard sub-tabs.
	 * <BR><BR>
	 * Selecting a main tab swaps the tab icons and refreshes the matching tree. Selecting a dashboard
	 * sub-tab that only holds a placeholder builds its content.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {

		JTabbedPane pane = (JTabbedPane) e.getSource();

		if (pane == tabbedPane) {
			lastTabIndex = tabbedPane.getSelectedIndex();
			// Swap the icons: the previously selected tab goes back to its inactive icon and the
			// new one gets its active icon. Both maps are keyed by tab index, so their keys must
			// match the tab positions in tabbedPane.
			tabbedPane.setIconAt(initialTabIndex, (Icon) inactiveTabIcons.get(initialTabIndex));
			tabbedPane.setIconAt(lastTabIndex, (Icon) activeTabIcons.get(lastTabIndex));
			initialTabIndex = lastTabIndex;

			// -- determine the selected tab
			String tabLabel = pane.getToolTipTextAt(lastTabIndex);

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> Tab " + tabLabel + " selected");
			CTraceUtils.flush((short) 1);

			// Tabs are identified by their tooltip text compared with localized terms, so each
			// main tab's tooltip must equal the matching term exactly. A tab matching none of them
			// is only traced.
			if (tabLabel.equals(AppSettings.localization.getTerm("element.Dashboard"))) {
				if (dashboardTaskTree != null) {
					dashboardNodes = dashboardTaskTree.getTreeFactory().getTreeNodes();
					dashboardTaskTree.getTreeFactory().getTreePanel().removeAll();
					dashboardTaskTree = null;
				}
				if (dashboardFirstPanel != null && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
					dashboardFirstPanel.dispose();
					dashboardFirstPanel = null;
				}
				if (dashboardSecondPanel != null && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
					dashboardSecondPanel.dispose();
					dashboardSecondPanel = null;
				}
				// Every dashboard sub-tab is reset to a glue placeholder. Box.createGlue yields a
				// Box.Filler, which is what the instanceof checks use to tell an unbuilt tab from
				// a built one.
				contentTabs.setComponentAt(0, Box.createGlue());
				contentTabs.setComponentAt(1, Box.createGlue());
				contentTabs.setComponentAt(2, Box.createGlue());

				// rebuild the previously selected dashboard sub-tab
				if (AppSettings.pendingTestCount == 0) {
					initDashboardTaskTree();
				}
				else if (AppSettings.pendingTestCount == 1) {
					initPublicTracks();
				}
				else if (AppSettings.pendingTestCount == 2) {
					initPrivateTracks();
				}

				// If this changes the selection, it fires the contentTabs branch of this method.
				// That branch stores the index again and only builds content if the tab still
				// holds a placeholder.
				contentTabs.setSelectedIndex(AppSettings.pendingTestCount);
				// Returns early, so the dashboard never reaches the tabbed pane debug print at the
				// end.
				return;
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Suts"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh sut");
				refreshTree((short) 2);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Requirements"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh req");
				refreshTree((short) 4);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Specifications"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh spec");
				refreshTree((short) 5);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Tests"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh test");
				refreshTree((short) 7);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Campaigns"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh camp");
				refreshTree((short) 8);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Defects"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh def");
				refreshTree((short) 9);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Projects"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh proj");
				refreshTree((short) 6);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Users"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh user");
				refreshTree((short) 1);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Assets"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh asset");
				refreshTree((short) 12);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Agents"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh agent");
				refreshTree((short) 3);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Documents"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh doc");
				refreshTree((short) 10);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Sql_reports"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh report");
				refreshTree((short) 11);
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh ???");
			}
			ResultsTabsPanel.printTabbedPanecontent(tabbedPane);
		}
		else if (pane == contentTabs) {
			int selectedIndex = pane.getSelectedIndex();

			// Stored even when nothing is selected (-1), in which case no content is built.
			AppSettings.pendingTestCount = selectedIndex;    // remember the selected dashboard sub-tab

			if (selectedIndex >= 0) {
				// Content is built only for a sub-tab still holding a placeholder, so reselecting
				// a built sub-tab does nothing.
				if (pane.getComponentAt(selectedIndex) instanceof Box.Filler) {
					String selected = pane.getTitleAt(selectedIndex);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> " + selected + " sub-tab selected");
					// All listeners on the sub-tab pane are detached while its content is built,
					// so replacing the placeholder does not re-enter this method. This removes
					// every listener, not only this one, and only this one is re-added below.
					CUtils.removeAllListeners(pane);
					if (selected.equals(AppSettings.localization.getTerm("label.My_tasks"))) {
						initDashboardTaskTree();
					}
					else if (selected.equals(AppSettings.localization.getTerm("label.Public_tracks"))) {
						initPublicTracks();
					}
					else if (selected.equals(AppSettings.localization.getTerm("label.My_private_tracks"))) {
						initPrivateTracks();
					}
					// Re-attach only this listener once the sub-tab has real content.
					pane.addChangeListener(this);
				}
			}
		}
 }

	/**
	 * Refreshes the trees for the given element type, reselecting the current node.
	 */
	public void refreshTree(short typeToRefresh) {
		// Reselects the current node and forces expansion; no specific node is requested.
		smartRefreshTrees(typeToRefresh, true, null, true);
	}

	/**
	 * Same as refreshTree, but the caller decides whether the current node is reselected.
	 */
	public void refreshTreeReselect(short typeToRefresh, boolean refreshReselectNode) {
		smartRefreshTrees(typeToRefresh, refreshReselectNode, null, true);
	}

	/**
	 * Refreshes the tree of the given element type; trees whose coverage or quality figures are shown in it are refreshed first.
	 */
	public void smartRefreshTrees(short typeToRefresh, boolean refreshReselectNode, String uniqueIdToSelect, boolean forceExpand) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "~~~~~~> smartRefreshAllNecessaryTrees " + AgentUtils.getObjectTypeName(typeToRefresh) + " (reselect=" + refreshReselectNode + " uniqueId=" + uniqueIdToSelect + " traceChange=" + forceExpand + ")");
		// Type codes follow the main tab mapping in stateChanged, e.g. 1 users, 2 SUTs, 4
		// requirements, 7 tests. Unknown codes do nothing.
		switch (typeToRefresh) {
			case 1:
				refreshUserTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 2:
				if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled) {
					// When the SUT tree shows coverage or quality figures, the requirement tree is
					// refreshed first, without reselection, so those figures rest on fresh data.
					// The recursion ends because type 7 refreshes only the test tree.
					smartRefreshTrees((short) 4, false, null, false);
					// A requirement container is created if none exists yet, so the SUT figures
					// have a source.
					if (requirementTree == null || requirementTree.getTreeFactory() == null) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshReqTree (+real rendering)");
						requirementTree = new RequirementTreeContainer(this);
					}
				}
				else {
					// Without figures in the SUT tree, the requirement tree is refreshed directly
					// with no reselection.
					refreshRequirementTree(false, null, forceExpand);
				}

				refreshSutTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 3:
				refreshAgentTree(refreshReselectNode);
				break;

			case 4:
				// With specifications in the lifecycle, requirement figures depend on the
				// specification tree; otherwise they depend on the test tree. Whichever one
				// applies is refreshed first.
				if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
					if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled) {
						smartRefreshTrees((short) 5, false, null, false);
						if (specificationTree == null || specificationTree.getTreeFactory() == null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshSpecTree (+real rendering)");
							specificationTree = new SpecTreeContainer(this);
						}
					}
					else {
						refreshSpecTree(false, null, forceExpand);
					}
				}
				else {
					if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled) {
						smartRefreshTrees((short) 7, false, null, false);
						if (testTree == null || testTree.getTreeFactory() == null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshTestTree (+real rendering)");
							testTree = new TestTreeContainer(this);
							}
					}
					else {
						refreshTestTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
					}
				}

				refreshRequirementTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 5:
				// The specification tree depends on the test tree whenever figures are shown in
				// the SUT, requirement or specification trees.
				if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageInSpecificationTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSpecificationTreeEnabled) {
					smartRefreshTrees((short) 7, false, null, false);
					if (testTree == null || testTree.getTreeFactory() == null) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshTestTree (+real rendering)");
						testTree = new TestTreeContainer(this);
					}
				}
				else {
					refreshTestTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				}
				refreshSpecTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 6:
				refreshProjectTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 7:
				refreshTestTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 8:
				refreshCampaignTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 9:
				refreshDefectTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 10:
				refreshDocumentTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 11:
				refreshSqlReportTree(refreshReselectNode);
				break;

			case 12:
				refreshAssetTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			default:
				break;
		}
	}
//-------------------------------------------------

	private void refreshSutTree(boolean refreshReselectNode, String uniqueIdToSelect, boolean forceExpand) {

		String currentLabel = null;

		// AppSettings.closeRequests is used as the index of the tab checked for the SUT label.
		currentLabel = this.tabbedPane.getToolTipTextAt(AppSettings.closeRequests);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshSutTree (reselect=" + refreshReselectNode + " uniqueId=" + uniqueIdToSelect + " traceChange=" + forceExpand + ")");

		// First load happens only when the tab still holds its placeholder, carries the SUT label
		// and stepModel is null. The first argument of loadSutTree is false only on this path.
		if (this.tabbedPane.getComponentAt(AppSettings.closeRequests) instanceof Box.Filler && currentLabel.equals(AppSettings.localization.getTerm("element.Suts")) && AppSettings.stepModel == null) {
				// the SUT tab was never loaded: build the tree from the DB
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE SUT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing SUT tree from DB...");

				AppSettings.viewSettings.invalidate((short) 2);
				loadSutTree(false, uniqueIdToSelect, false);

				// Each load path ends by setting loadStateEW to 0 and clearing pluginCache. A
				// later call then takes the reselect or select branch unless the state is raised
				// again.
				AppSettings.loadStateEW = 0;
				AppSettings.pluginCache = new HashMap();
		}
		else if (AppSettings.loadStateEW == 1 || ServiceRegistry.getReportService().needsRefresh((short) 2)) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB SUT ************************");

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] refreshing SUT tree from DB...");

			AppSettings.viewSettings.invalidate((short) 2);
			loadSutTree(true, uniqueIdToSelect, false);

			AppSettings.loadStateEW = 0;
			AppSettings.pluginCache = new HashMap();
		}
		else if (AppSettings.loadStateEW == 2) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL SUT ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] refreshing SUT tree from local model...");

			loadSutTree(true, uniqueIdToSelect, true);    // from the local model, not the DB

			AppSettings.loadStateEW = 0;
			AppSettings.pluginCache = new HashMap();
		}
		else if (AppSettings.loadStateEW == 0 && sutTree == null && AppSettings.stepModel != null) {    // the model is loading but the SUT tree is not built yet

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH SUT (thread not ready yet) ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] refreshing SUT tree (thread running but not ready yet)...");

			// wait a few seconds for the local model, else load from the DB
			int msec = 500;
			int maxSeconds = 5;
			// 10 here: (1000 / 500) * 5. Because i starts at 1 and is tested with i++ < maxTimes,
			// the loop sleeps at most 9 times, about 4.5 seconds, before falling back to the DB.
			int maxTimes = (1000 / msec) * maxSeconds, i = 1;
			// loadStateEW is polled, not awaited, so it must be set to 2 from outside this method
			// while the loop runs. Polling stops as soon as it reads 2.
			while (AppSettings.loadStateEW != 2 && i++ < maxTimes) {
				System.out.print(".");
				CUtils.sleep(msec);
			}
			System.out.println();

			if (AppSettings.loadStateEW == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] the thread terminated, refreshing SUT tree from local model...");

				loadSutTree(true, uniqueIdToSelect, true);

				AppSettings.loadStateEW = 0;
				AppSettings.pluginCache = new HashMap();
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] the thread did not terminate under timeout limit, refreshing SUT tree from DB...");
				// The view settings are invalidated only before a DB load, never before a
				// local-model load.
				AppSettings.viewSettings.invalidate((short) 2);

				loadSutTree(true, uniqueIdToSelect, false);

				AppSettings.loadStateEW = 0;
				AppSettings.pluginCache = new HashMap();
			}
		}
		else if (refreshReselectNode) {
			if (sutTree != null && sutTree.getSelectedNode() != null) {
				try {
					TreeNode2 selectedNode = (TreeNode2) sutTree.getSelectedNode().getUserObject();
					// A node is refreshed only when its type has an entry in pluginCache;
					// otherwise the tree is left as is.
					if (AppSettings.pluginCache.get(selectedNode.getType()) != null) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE SUT ************************");
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutNode] refreshing node \"" + selectedNode + "\" in Sut tree from DB...");

						ThreadSafeTreeUtils.selectTreeNodeOnThread(sutTree.getTreeFactory(), selectedNode.getUniqueId(), false, forceExpand);

						// The cache is cleared after reselecting, so the same node type is not
						// refreshed again until it is re-flagged.
						AppSettings.pluginCache = new HashMap();

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT SUT TAB INDEX ************************");
						refreshTree(AppSettings.closeRequests);
					}
					else {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutNode] refreshing node \"" + selectedNode + "\" in Sut tree not necessary...");
					}

				}
				catch (Exception e) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutNode] refreshing node impossible...");
				}
			}
		}
		else if (uniqueIdToSelect != null) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE SUT ************************");
			ThreadSafeTreeUtils.selectTreeNodeOnThread(sutTree.getTreeFactory(), uniqueIdToSelect, false, forceExpand);

			AppSettings.pluginCache = new HashMap();

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT SUT TAB INDEX ************************");
			refreshTree(AppSettings.closeRequests);
		}
	}
 }
