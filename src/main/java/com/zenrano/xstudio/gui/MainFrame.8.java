package com.zenrano.xstudio.gui;
import acme.AppContext;
import acme.ImportTask;
import acme.ServiceLocator;
import acme.ThreadSafeTreeUtils;
import acme.TreeNode2;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.Box;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * Main panel present in the application
 */
public class MainFrame implements ImportTask, IConstantsStyle,
		ChangeListener {
	Hashtable registry = new Hashtable();
	DashboardTrackTreeContainer dashboardFirstPanel;
	DashboardTrackTreeContainer dashboardSecondPanel;
	RequirementTreeContainer requirementTree;
	TestTreeContainer testTree;
	UserTreeContainer userTree;
	AssetTreeContainer assetTree;
	DocumentTreePanel documentTree;

	JSplitPane reqSplit;
	JSplitPane assetSplitPane;
	JSplitPane campaignSplitPane;

	/** Tabs holding the trees */
	private JTabbedPane tabbedPane;

	/**
	 * Refreshes the user tree, from the database or from the local model,
	 * or reselects a node in it
	 */
	private void smartRefreshUserTree(boolean forceRefresh,
			String useNodeUniqueIdAfterLoad, boolean refreshNodes) {
		String tabName = tabbedPane.getToolTipTextAt(AppContext.openRequests);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
				"------> smartRefreshUserTree  (reselect="
				+ forceRefresh + " uniqueId="
				+ useNodeUniqueIdAfterLoad + " traceChange=" + refreshNodes
				+ ")");
		// The tree counts as never built only when its tab still holds a Box.Filler placeholder,
		// the tab tooltip equals the localized "element.Users" term, and AppContext.testCaseModel
		// is null. Every other state falls through to the refresh branches below.
		if (tabbedPane.getComponentAt(AppContext.openRequests) instanceof Box.Filler
				&& tabName.equals(AppContext.localization.getTerm("element.Users"))
				&& AppContext.testCaseModel == null) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "**************** INITIALIZE USER ************************");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "(notLoadedTree) refreshing User tree from DB...");
			AppContext.viewSettings.invalidate((short) 1);
			// The first load passes false as the first argument, where every later reload passes
			// true. The view settings are invalidated just before it so the build does not reuse
			// stale settings.
			refreshUserTreeNode(false, useNodeUniqueIdAfterLoad, false);
			// Each path that reloads the tree resets loadStateEV to 0 and replaces bugCache with
			// an empty map, so the next call starts from a clean state.
			AppContext.loadStateEV = 0;
			AppContext.bugCache = new HashMap();
		} else {
			// A state of 1, or the report service asking for a database refresh, takes priority
			// over a state of 2. A pending database reload therefore wins over a local-model
			// reload.
			if (AppContext.loadStateEV == 1
					|| ServiceLocator.getReportService().needsDbRefresh((short) 1)) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH DB USER ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshUserTree] refreshing User tree from DB...");
				AppContext.viewSettings.invalidate((short) 1);
				refreshUserTreeNode(true, useNodeUniqueIdAfterLoad, false);
				AppContext.loadStateEV = 0;
				AppContext.bugCache = new HashMap();
			} else if (AppContext.loadStateEV == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH LOCAL USER ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshUserTree] refreshing User tree from local model...");
				refreshUserTreeNode(true, useNodeUniqueIdAfterLoad, true);
				AppContext.loadStateEV = 0;
				AppContext.bugCache = new HashMap();
			} else {
				// This branch covers state 0 while the user tree has not been built yet but the
				// model already exists. The code then waits briefly for the loader to reach state
				// 2 before choosing a source.
				if (AppContext.loadStateEV == 0
						&& userTree == null
						&& AppContext.testCaseModel != null) {
					// Not enough to get the model, lets see if we used an
					// opened thread
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** REFRESH USER (thread not ready yet) ************************");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"[tagRefreshUserTree] refreshing USER tree (thread running but not ready yet)...");
					// nLoop starts at 1 and the post-increment test stops once it reaches 10, so
					// the loop runs at most 9 times. At 500 ms per sleep the caller blocks for up
					// to about 4.5 s, printing one dot per wait.
					int nLoop = 1;
					while (AppContext.loadStateEV != 2
							&& nLoop++ < 10) {
						System.out.print(".");
						// poll until the loading thread has completed
						CUtils.sleep(500);
					}
					System.out.println();
					// If the loader reached state 2 within the wait, the tree is rebuilt from the
					// local model. Otherwise it falls back to a database reload with invalidated
					// view settings.
					if (AppContext.loadStateEV == 2) {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshUserTree] the thread terminated, refreshing USER tree from local model...");
						refreshUserTreeNode(true,
								useNodeUniqueIdAfterLoad, true);
						AppContext.loadStateEV = 0;
						AppContext.bugCache = new HashMap();
					} else {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshUserTree] the thread did not terminate under timeout limit, refreshing USER tree from DB...");
						AppContext.viewSettings
								.invalidate((short) 1);
						refreshUserTreeNode(true, useNodeUniqueIdAfterLoad,
								false);
						AppContext.loadStateEV = 0;
						AppContext.bugCache = new HashMap();
					}
				} else if (forceRefresh == true) {
					// forceRefresh only reselects the node that is already selected. If nothing is
					// selected, or the tree is absent, nothing happens.
					if (userTree != null
							&& userTree.getSelectedNode() != null){
						try {
                            TreeNode2 currentNode = (TreeNode2) userTree
                                                    .getSelectedNode().getUserObject();
							// The node is reselected only when bugCache has an entry for the
							// node's type. Otherwise the refresh is only traced as unnecessary.
							if (AppContext.bugCache.get(currentNode.getType()) != null) {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
										"[panel         ]  ",
										"**************** RESELECT NODE USER ************************");
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshUserNode] refreshing node \""
												+ currentNode
												+ "\" in User tree from DB...");
							    // The selection is delegated to ThreadSafeTreeUtils. refreshNodes
							    // is passed through unchanged, and the cache is cleared only after
							    // the selection has been requested.
							    ThreadSafeTreeUtils.selectTreeNodeOnThread(userTree.getTreeFactory(),
					                                      currentNode.getUniqueId(),false, refreshNodes);
							    
								AppContext.bugCache = new HashMap();
								CTraceUtils.trace((short) 3, AppContext.traceLevel,
										true, "[panel         ]  ",
										"**************** SELECT USER TAB INDEX ************************");
								// After a reselect, the tab at index AppContext.openRequests is
								// brought to the front.
								selectTab(AppContext.openRequests);
							} else {
				                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				            				"[panel         ]  ", "[tagRefreshUserNode] refreshing node \""+currentNode+"\" in User tree not necessary...");
							}
						} catch (Exception e){
	                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
	            				"[panel         ]  ", "[tagRefreshUserNode] refreshing node impossible...");
						}
					}
				} else if (useNodeUniqueIdAfterLoad != null) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT NODE USER ************************");
					
			         ThreadSafeTreeUtils.selectTreeNodeOnThread(userTree.getTreeFactory(),
			                            useNodeUniqueIdAfterLoad,false, refreshNodes);
					
					AppContext.bugCache = new HashMap();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT USER TAB INDEX ************************");
					selectTab(AppContext.openRequests);
				}
			}
		}
	}

	/**
	 * Refreshes the asset tree, from the database or from the local model,
	 * or reselects a node in it
	 */
	private void smartRefreshAssetTree(boolean forceRefresh,
			String useNodeUniqueIdAfterLoad, boolean refreshNodes) {
		String tabName = tabbedPane.getToolTipTextAt(AppContext.pendingUpdates);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
				"------> smartRefreshAssetTree  (reselect="
				+ forceRefresh + " uniqueId="
				+ useNodeUniqueIdAfterLoad + " traceChange=" + refreshNodes
				+ ")");
		// This mirrors the user-tree check, using tab index AppContext.pendingUpdates, the
		// localized "element.Assets" term and AppContext.bugModel.
		if (tabbedPane.getComponentAt(AppContext.pendingUpdates) instanceof Box.Filler
				&& tabName.equals(AppContext.localization.getTerm("element.Assets"))
				&& AppContext.bugModel == null) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "**************** INITIALIZE ASSET ************************");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "(notLoadedTree) refreshing Asset tree from DB...");
			AppContext.viewSettings.invalidate((short) 12);
			// This is the first asset load, with view settings invalidated just before it. Every
			// asset reload resets loadStateFH to 0 and replaces projectCache.
			refreshAssetTreeNode(false, useNodeUniqueIdAfterLoad, false);
			AppContext.loadStateFH = 0;
			AppContext.projectCache = new HashMap();
		} else {
			// As for users, a state of 1 or a database refresh request wins over a state of 2
			// (local-model rebuild).
			if (AppContext.loadStateFH == 1
					|| ServiceLocator.getReportService().needsDbRefresh((short) 12)) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH DB ASSET ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshAssetTree] refreshing Asset tree from DB...");
				AppContext.viewSettings.invalidate((short) 12);
				refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad, false);
				AppContext.loadStateFH = 0;
				AppContext.projectCache = new HashMap();
			} else if (AppContext.loadStateFH == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH LOCAL ASSET ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshAssetTree] refreshing Asset tree from local model...");
				refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad, true);
				AppContext.loadStateFH = 0;
				AppContext.projectCache = new HashMap();
			} else {
				if (AppContext.loadStateFH == 0
						&& assetTree == null && AppContext.bugModel != null) {
					// Not enough to get the model, lets see if we used an
					// opened thread
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** REFRESH ASSET (thread not ready yet) ************************");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"[tagRefreshAssetTree] refreshing ASSET tree (thread running but not ready yet)...");
					// The wait is at most 9 sleeps of 500 ms, about 4.5 s, on the calling thread
					// while loadStateFH is not 2.
					int nLoop = 1;
					while (AppContext.loadStateFH != 2
							&& nLoop++ < 10) {
						System.out.print(".");
						// poll until the loading thread has completed
						CUtils.sleep(500);
					}
					System.out.println();
					// If the loader finished, the asset tree is rebuilt from the local model.
					// Otherwise it falls back to a database reload.
					if (AppContext.loadStateFH == 2) {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshAssetTree] the thread terminated, refreshing ASSET tree from local model...");
						refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad,
								true);
						AppContext.loadStateFH = 0;
						AppContext.projectCache = new HashMap();
					} else {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshAssetTree] the thread did not terminate under timeout limit, refreshing ASSET tree from DB...");
						AppContext.viewSettings
								.invalidate((short) 12);
						refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad,
								false);
						AppContext.loadStateFH = 0;
						AppContext.projectCache = new HashMap();
					}
				} else if (forceRefresh == true) {
					// reselect the current node if its type is in the cache
					if (assetTree != null
							&& assetTree.getSelectedNode() != null) {
						try {
                            TreeNode2 currentNode = (TreeNode2) assetTree
                                                    .getSelectedNode().getUserObject();
							// The selected asset node is reselected only if projectCache holds an
							// entry for its type.
							if (AppContext.projectCache.get(currentNode.getType()) != null) {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
										"[panel         ]  ",
										"**************** RESELECT NODE ASSET ************************");
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshAssetNode] refreshing node \""
												+ currentNode
												+ "\" in Asset tree from DB...");
				                ThreadSafeTreeUtils.selectTreeNodeOnThread(assetTree.getTreeFactory(),
				                        currentNode.getUniqueId(),false, refreshNodes);

								AppContext.projectCache = new HashMap();
								CTraceUtils.trace((short) 3, AppContext.traceLevel,
										true, "[panel         ]  ",
										"**************** SELECT ASSET TAB INDEX ************************");
								selectTab(AppContext.pendingUpdates);
							} else {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshAssetNode] refreshing node \""+currentNode+"\" in Asset tree not necessary...");
							}
						} catch (Exception e){
	                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
	            				"[panel         ]  ", "[tagRefreshAssetNode] refreshing node impossible...");
						}
					}
				} else if (useNodeUniqueIdAfterLoad != null) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT NODE ASSET ************************");
					// This selects the requested id in the existing asset tree, then clears
					// projectCache and shows the asset tab.
					ThreadSafeTreeUtils.selectTreeNodeOnThread(assetTree.getTreeFactory(),
                                            useNodeUniqueIdAfterLoad,false, refreshNodes);
					AppContext.projectCache = new HashMap();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT ASSET TAB INDEX ************************");
					selectTab(AppContext.pendingUpdates);
				}
			}
		}
	}

	/**
	 * Refreshes the document tree, from the database or from the local model,
	 * or reselects a node in it
	 */
	private void smartRefreshDocumentTree(boolean forceRefresh,
			String useNodeUniqueIdAfterLoad, boolean refreshNodes) {
		String tabName = tabbedPane.getToolTipTextAt(AppContext.writeErrors);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
				"------> smartRefreshDocumentTree  (reselect="
				+ forceRefresh + " uniqueId="
				+ useNodeUniqueIdAfterLoad + " traceChange=" + refreshNodes
				+ ")");
		// This is the same first-load test for documents: tab index AppContext.writeErrors, the
		// localized "element.Documents" term and a null AppContext.variableModel.
		if (tabbedPane.getComponentAt(AppContext.writeErrors) instanceof Box.Filler
				&& tabName.equals(AppContext.localization.getTerm("element.Documents"))
				&& AppContext.variableModel == null) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					,
					"**************** INITIALIZE DOCUMENT ************************");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "(notLoadedTree) refreshing Document tree from DB...");
			AppContext.viewSettings.invalidate((short) 10);
			// Every document reload resets loadStateEY to 0 and replaces columnCache. View
			// settings are invalidated only on the database paths.
			refreshDocumentTreeNode(false, useNodeUniqueIdAfterLoad, false);
			AppContext.loadStateEY = 0;
			AppContext.columnCache = new HashMap();
		} else {
			// A state of 1 or a database refresh request takes priority over a state of 2.
			if (AppContext.loadStateEY == 1
					|| ServiceLocator.getReportService().needsDbRefresh((short) 10)) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH DB DOCUMENT ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshDocumentTree] refreshing Document tree from DB...");
				AppContext.viewSettings.invalidate((short) 10);
				refreshDocumentTreeNode(true, useNodeUniqueIdAfterLoad, false);
				AppContext.loadStateEY = 0;
				AppContext.columnCache = new HashMap();
			} else if (AppContext.loadStateEY == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH LOCAL DOCUMENT ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshDocumentTree] refreshing Document tree from local model...");
				refreshDocumentTreeNode(true, useNodeUniqueIdAfterLoad, true);
				AppContext.loadStateEY = 0;
				AppContext.columnCache = new HashMap();
			} else {
				if (AppContext.loadStateEY == 0
						&& documentTree == null
						&& AppContext.variableModel != null) {
					// Not enough to get the model, lets see if we used an
					// opened thread
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** REFRESH DOCUMENT (thread not ready yet) ************************");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"[tagRefreshDocumentTree] refreshing DOCUMENT tree (thread running but not ready yet)...");
					// The wait is at most 9 polls of 500 ms (about 4.5 s) for loadStateEY to
					// become 2.
					int nLoop = 1;
					while (AppContext.loadStateEY != 2
							&& nLoop++ < 10) {
						System.out.print(".");
						// poll until the loading thread has completed
						CUtils.sleep(500);
					}
					System.out.println();
					// If the loader finished, the document tree is rebuilt from the local model.
					// Otherwise view settings are invalidated and the tree is reloaded from the
					// database.
					if (AppContext.loadStateEY == 2) {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshDocumentTree] the thread terminated, refreshing DOCUMENT tree from local model...");
						refreshDocumentTreeNode(true,
								useNodeUniqueIdAfterLoad, true);
						AppContext.loadStateEY = 0;
						AppContext.columnCache = new HashMap();
					} else {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshDocumentTree] the thread did not terminate under timeout limit, refreshing DOCUMENT tree from DB...");
						AppContext.viewSettings
								.invalidate((short) 10);
						refreshDocumentTreeNode(true,
								useNodeUniqueIdAfterLoad, false);
						AppContext.loadStateEY = 0;
						AppContext.columnCache = new HashMap();
					}
				} else if (forceRefresh == true) {
					if (documentTree != null
							&& documentTree.getSelectedNode() != null) {
						try {
                            TreeNode2 currentNode = (TreeNode2) documentTree
                                                    .getSelectedNode().getUserObject();
							// The selected document node is reselected only if columnCache has an
							// entry for its type.
							if (AppContext.columnCache.get(currentNode.getType()) != null) {
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
										"[panel         ]  ",
										"**************** RESELECT NODE DOCUMENT ************************");
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshDocumentNode] refreshing node \""+currentNode+"\" in Document tree from DB..." );
							    
					            ThreadSafeTreeUtils.selectTreeNodeOnThread(documentTree.getTreeFactory(),
					                                      currentNode.getUniqueId(),false, refreshNodes);
					                   
								AppContext.columnCache = new HashMap();
								CTraceUtils.trace((short) 3, AppContext.traceLevel,
										true, "[panel         ]  ",
										"**************** SELECT DOCUMENT TAB INDEX ************************");
								selectTab(AppContext.writeErrors);
							} else {
				                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				            				"[panel         ]  ", "[tagRefreshDocumentNode] refreshing node \""+currentNode+"\" in Document tree not necessary...");
							}
						} catch (Exception e){
	                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
	                				"[panel         ]  ", "[tagRefreshDocumentNode] refreshing node impossible...");
						}
					}
				} else if (useNodeUniqueIdAfterLoad != null) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT NODE DOCUMENT ************************");
			        // This selects the requested id in the existing document tree, then clears
			        // columnCache and shows the document tab.
			        ThreadSafeTreeUtils.selectTreeNodeOnThread(documentTree.getTreeFactory(),
                                            useNodeUniqueIdAfterLoad,false, refreshNodes);
					AppContext.columnCache = new HashMap();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT DOCUMENT TAB INDEX ************************");
					selectTab(AppContext.writeErrors);
				}
			}
		}
	}

}
