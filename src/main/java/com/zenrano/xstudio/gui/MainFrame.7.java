package com.zenrano.xstudio.gui;
import acme.ImportTask;
import acme.ThreadSafeTreeUtils;
import acme.NodeInfo2;
import acme.ReportService;
import acme.AppSettings;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.Box;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

public class MainFrame implements ImportTask, IConstantsStyle, ChangeListener {
	Hashtable registry = new Hashtable();

	TestTreeContainer testTree;
	CampaignTreePanel campaignTree;
	DefectTreePanel defectTree;
	ProjectTreePanel projectTree;
	SqlReportTreeContainer documentTree2;

  JSplitPane mainSplitPane;
  JSplitPane detailSplitPane;

  private JTabbedPane tabbedPane;


	// Load states: 0 = nothing pending, 1 = reload from DB needed, 2 = model loaded by the background thread
	private void smartRefreshCampaignTree(boolean ondemand, String filter, boolean forceChange) {
		String disabledTip = tabbedPane.getToolTipTextAt(AppSettings.retryAttempts);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshCampaignTree"+"  (reselect="+ondemand+" uniqueId="+filter+" traceChange="+forceChange+")");
		// The tree counts as never built only when all three hold: the tab still holds a
		// Box.Filler placeholder, its tooltip is still the localized "Campaigns" term, and no
		// result model exists. Any other combination takes the refresh or reselect paths below.
		if (!(tabbedPane.getComponentAt(AppSettings.retryAttempts) instanceof Box.Filler) || !disabledTip.equals(AppSettings.localization.getTerm("element.Campaigns")) || AppSettings.resultModel != null) {
			// A pending reload request and an outdated report both force a full DB reload, and
			// this check comes before state 2. So a model already loaded in the background is
			// discarded when the data is outdated.
			if (AppSettings.loadStateFD == 1 || (ReportService.getReportService().isOutdated((short) 8))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB CAMPAIGN ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] refreshing Campaign tree from DB...");
				// Cached view settings for this tree are invalidated before the DB reload. The
				// local-model paths skip this, so their view settings survive.
				AppSettings.viewSettings.invalidate((short) 8);
				refreshCampaignTree(true, filter, false);
				// Every refresh path returns the state to 0 and replaces the cache with an empty
				// map. The next call then falls through to the reselect or select branches, unless
				// something sets the state again.
				AppSettings.loadStateFD = 0;
				AppSettings.stepCache = new HashMap();
			} else if (AppSettings.loadStateFD == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL CAMPAIGN ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] refreshing Campaign tree from local model...");
				// The third argument is true only when rebuilding from the model the background
				// thread produced. All DB paths pass false.
				refreshCampaignTree(true, filter, true);
				AppSettings.loadStateFD = 0;
				AppSettings.stepCache = new HashMap();
			} else if (AppSettings.loadStateFD == 0 && campaignTree == null && AppSettings.resultModel != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH CAMPAIGN (thread not ready yet) ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] refreshing CAMPAIGN tree (thread running but not ready yet)...");
				int wtAttempt = 1;
				// Polls a state the background thread sets, sleeping 500 ms per check. Because
				// wtAttempt starts at 1 and is tested before it is incremented, the body runs at
				// most 9 times (attempts 1 to 9), so the wait is about 4.5 s. The loop ends early
				// only when the state reaches 2.
				while (AppSettings.loadStateFD != 2 && wtAttempt++ < 10) {  // if thread did not complete in about 5s refresh from DB
					System.out.print(".");
					CUtils.sleep(500L);
				}
				System.out.println();
				// The state is checked again after the wait, because the loop also exits when the
				// attempts run out.
				if (AppSettings.loadStateFD == 2) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] the thread terminated, refreshing CAMPAIGN tree from local model...");
					refreshCampaignTree(true, filter, true);
					AppSettings.loadStateFD = 0;
					AppSettings.stepCache = new HashMap();
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] the thread did not terminate under timeout limit, refreshing CAMPAIGN tree from DB...");
					AppSettings.viewSettings.invalidate((short) 8);
					refreshCampaignTree(true, filter, false);
					AppSettings.loadStateFD = 0;
					AppSettings.stepCache = new HashMap();
				}
			} else if (ondemand) {
				if (campaignTree != null && campaignTree.getSelectedNode() != null) {
					try {
						NodeInfo2 node = (NodeInfo2) campaignTree.getSelectedNode().getUserObject();
						// The selected node is refreshed only if its type has an entry in the
						// cache. A missing entry means nothing relevant changed, so the selection
						// is left alone.
						if (AppSettings.stepCache.get(node.getType()) != null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE CAMPAIGN ************************");
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignNode] refreshing node \"" + node + "\" in Campaign tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(campaignTree.getTreeFactory(), node.getUniqueId(), false, forceChange);
							// The cache is cleared after a reselect. A repeated on-demand call for
							// the same type does nothing until the type is marked again.
							AppSettings.stepCache = new HashMap();
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT CAMPAIGN TAB INDEX ************************");
							selectTab(AppSettings.retryAttempts);
						} else {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignNode] refreshing node \"" + node + "\" in Campaign tree not necessary...");
						}
					} catch (Exception e) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignNode] refreshing node impossible...");
					}
				}
			} else if (filter != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE CAMPAIGN ************************");
				ThreadSafeTreeUtils.selectTreeNodeOnThread(campaignTree.getTreeFactory(), filter, false, forceChange);
				AppSettings.stepCache = new HashMap();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT CAMPAIGN TAB INDEX ************************");
				selectTab(AppSettings.retryAttempts);
			}
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE CAMPAIGN ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing Campaign tree from DB...");
			AppSettings.viewSettings.invalidate((short) 8);
			// The first argument is false only on this initial build; every refresh of an existing
			// tree passes true.
			refreshCampaignTree(false, filter, false);
			AppSettings.loadStateFD = 0;
			AppSettings.stepCache = new HashMap();
		}
	}
  
	/**
	 * Defect counterpart of smartRefreshCampaignTree. It uses tab index lockCount, state
	 * loadStateFE, report type 9 and userCache, with the same order of checks.
	 */
	private void smartRefreshDefectTree(boolean ondemand, String filter, boolean forceChange) {
		String disabledTip = tabbedPane.getToolTipTextAt(AppSettings.lockCount);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshDefectTree"+"  (reselect="+ondemand+" uniqueId="+filter+" traceChange="+forceChange+")");
		// The tree counts as never built only when the tab holds a Box.Filler placeholder, its
		// tooltip is the localized "Defects" term, and no report model exists.
		if (!(tabbedPane.getComponentAt(AppSettings.lockCount) instanceof Box.Filler) || !disabledTip.equals(AppSettings.localization.getTerm("element.Defects")) || AppSettings.reportModel != null) {
			// Same precedence as the campaign tree: a pending reload or an outdated report forces
			// a DB reload before the background model is used.
			if (AppSettings.loadStateFE == 1 || (ReportService.getReportService().isOutdated((short) 9))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB DEFECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] refreshing Defect tree from DB...");
				AppSettings.viewSettings.invalidate((short) 9);
				refreshDefectTree(true, filter, false);
				AppSettings.loadStateFE = 0;
				AppSettings.userCache = new HashMap();
			} else if (AppSettings.loadStateFE == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL DEFECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] refreshing Defect tree from local model...");
				// Rebuilds from the background-loaded model, so view settings are not invalidated.
				refreshDefectTree(true, filter, true);
				AppSettings.loadStateFE = 0;
				AppSettings.userCache = new HashMap();
			} else if (AppSettings.loadStateFE == 0 && defectTree == null && AppSettings.reportModel != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DEFECT (thread not ready yet) ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] refreshing DEFECT tree (thread running but not ready yet)...");
				int wtAttempt = 1;
				// Same bounded wait as the campaign tree: at most 9 sleeps of 500 ms, about 4.5 s,
				// ending early only when loadStateFE reaches 2.
				while (AppSettings.loadStateFE != 2 && wtAttempt++ < 10) {  // if thread did not complete in about 5s refresh from DB
					System.out.print(".");
					CUtils.sleep(500L);
				}
				System.out.println();
				if (AppSettings.loadStateFE == 2) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] the thread terminated, refreshing DEFECT tree from local model...");
					refreshDefectTree(true, filter, true);
					AppSettings.loadStateFE = 0;
					AppSettings.userCache = new HashMap();
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] the thread did not terminate under timeout limit, refreshing DEFECT tree from DB...");
					AppSettings.viewSettings.invalidate((short) 9);
					refreshDefectTree(true, filter, false);
					AppSettings.loadStateFE = 0;
					AppSettings.userCache = new HashMap();
				}
			} else if (ondemand) {
				if (defectTree != null && defectTree.getSelectedNode() != null) {
					try {
						NodeInfo2 node = (NodeInfo2) defectTree.getSelectedNode().getUserObject();
						// The defect node is reselected only when its type is present in
						// userCache.
						if (AppSettings.userCache.get(node.getType()) != null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE DEFECT ************************");
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectNode] refreshing node \"" + node + "\" in Defect tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(defectTree.getTreeFactory(), node.getUniqueId(), false, forceChange);
							// The cache is cleared after a reselect, so the next on-demand call
							// needs a new entry before it reselects again.
							AppSettings.userCache = new HashMap();
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT DEFECT TAB INDEX ************************");
							selectTab(AppSettings.lockCount);
						} else {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectNode] refreshing node \"" + node + "\" in Defect tree not necessary...");
						}
					} catch (Exception e) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectNode] refreshing node impossible...");
					}
				}
			} else if (filter != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE DEFECT ************************");
				ThreadSafeTreeUtils.selectTreeNodeOnThread(defectTree.getTreeFactory(), filter, false, forceChange);
				AppSettings.userCache = new HashMap();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT DEFECT TAB INDEX ************************");
				selectTab(AppSettings.lockCount);
			}
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE DEFECT ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing Defect tree from DB...");
			AppSettings.viewSettings.invalidate((short) 9);
			// Initial build: the first argument is false, unlike every refresh path.
			refreshDefectTree(false, filter, false);
			AppSettings.loadStateFE = 0;
			AppSettings.userCache = new HashMap();
		}
	}

 /**
  * Project counterpart of smartRefreshCampaignTree. It uses tab index exportedItems, state
  * loadStateFB, report type 6 and filterCache, with the same order of checks.
  */
 private void smartRefreshProjectTree(boolean ondemand, String filter, boolean forceChange) {
		String disabledTip = tabbedPane.getToolTipTextAt(AppSettings.exportedItems);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshProjectTree"+"  (reselect="+ondemand+" uniqueId="+filter+" traceChange="+forceChange+")");
		// The tree counts as never built only when the tab holds a Box.Filler placeholder, its
		// tooltip is the localized "Projects" term, and no iteration model exists.
		if (!(tabbedPane.getComponentAt(AppSettings.exportedItems) instanceof Box.Filler) || !disabledTip.equals(AppSettings.localization.getTerm("element.Projects")) || AppSettings.iterationModel != null) {
			// Same precedence as the other trees: a pending reload or an outdated report forces a
			// DB reload ahead of the local model.
			if (AppSettings.loadStateFB == 1 || (ReportService.getReportService().isOutdated((short) 6))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB PROJECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] refreshing Project tree from DB...");
				AppSettings.viewSettings.invalidate((short) 6);
				refreshProjectTree(true, filter, false);
				AppSettings.loadStateFB = 0;
				AppSettings.filterCache = new HashMap();
			} else if (AppSettings.loadStateFB == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL PROJECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] refreshing Project tree from local model...");
				// Rebuilds from the background-loaded model without invalidating view settings.
				refreshProjectTree(true, filter, true);
				AppSettings.loadStateFB = 0;
				AppSettings.filterCache = new HashMap();
			} else if (AppSettings.loadStateFB == 0 && projectTree == null && AppSettings.iterationModel != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH PROJECT (thread not ready yet) ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] refreshing Project tree (thread running but not ready yet)...");
				int wtAttempt = 1;
				// Same bounded wait as the campaign tree: at most 9 sleeps of 500 ms, about 4.5 s,
				// ending early only when loadStateFB reaches 2.
				while (AppSettings.loadStateFB != 2 && wtAttempt++ < 10) {  // if thread did not complete in about 5s refresh from DB
					System.out.print(".");
					CUtils.sleep(500L);
				}
				System.out.println();
				if (AppSettings.loadStateFB == 2) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] the thread terminated, refreshing PROJECT tree from local model...");
					refreshProjectTree(true, filter, true);
					AppSettings.loadStateFB = 0;
					AppSettings.filterCache = new HashMap();
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] the thread did not terminate under timeout limit, refreshing PROJECT tree from DB...");
					AppSettings.viewSettings.invalidate((short) 6);
					refreshProjectTree(true, filter, false);
					AppSettings.loadStateFB = 0;
					AppSettings.filterCache = new HashMap();
				}
			} else if (ondemand) {
				if (projectTree != null && projectTree.getSelectedNode() != null) {
					try {
						NodeInfo2 node = (NodeInfo2) projectTree.getSelectedNode().getUserObject();
						// The project node is reselected only when its type is present in
						// filterCache.
						if (AppSettings.filterCache.get(node.getType()) != null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE PROJECT ************************");
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectNode] refreshing node \"" + node + "\" in Project tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(projectTree.getTreeFactory(), node.getUniqueId(), false, forceChange);
							// The cache is cleared after a reselect, so the next on-demand call
							// needs a new entry before it reselects again.
							AppSettings.filterCache = new HashMap();
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT PROJECT TAB INDEX ************************");
							selectTab(AppSettings.exportedItems);
						} else {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectNode] refreshing node \"" + node + "\" in Project tree not necessary...");
						}
					} catch (Exception e) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectNode] refreshing node impossible...");
					}
				}
			} else if (filter != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE PROJECT ************************");
				ThreadSafeTreeUtils.selectTreeNodeOnThread(projectTree.getTreeFactory(), filter, false, forceChange);
				AppSettings.filterCache = new HashMap();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT PROJECT TAB INDEX ************************");
				selectTab(AppSettings.exportedItems);
			}
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE PROJECT ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing Project tree from DB...");
			AppSettings.viewSettings.invalidate((short) 6);
			// Initial build: the first argument is false, unlike every refresh path.
			refreshProjectTree(false, filter, false);
			AppSettings.loadStateFB = 0;
			AppSettings.filterCache = new HashMap();
		}
	}
  
}
