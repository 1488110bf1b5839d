package com.zenrano.xstudio.gui;
import acme.AppSettings;
import acme.ImportTask;
import acme.NodeInfo2;
import acme.ThreadSafeTreeUtils;
import acme.TreeRefreshMonitor;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.Box;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * Supports tab change events
 */
public class MainFrame implements ImportTask, IConstantsStyle, ChangeListener 
{

	Hashtable registry = new Hashtable();

	private JTabbedPane tabbedPane;

	RequirementTreeContainer requirementTree;
	SpecTreeContainer specificationTree;
	TestTreeContainer testTree;
	
	CampaignTreePanel campaignTree;

	UserTreeContainer userTree;	
	AgentTreePanel agentTree;
	DocumentTreePanel documentTree;	

	
	/**
	 * Chooses how to bring the requirement tree up to date. The branches are tested in order: tab
	 * index not positive, tab still a placeholder, database reload wanted (state 1 or a pending
	 * refresh for code 4), local model ready (state 2), model still loading, or plain reselection.
	 * Every reload branch resets loadStateFB to 0 and replaces reportCache, so the next call falls
	 * through to the selection branch unless something sets the state again.
	 */
	private void smartRefreshReqTree(final boolean reselect, final String uniqueId, final boolean traceChange) 
	{
		
		String tabTitle = tabbedPane.getToolTipTextAt(AppSettings.REQUIREMENT_TAB);
		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","------> smartRefreshReqTree  (reselect=" + reselect + " uniqueId=" + uniqueId + " traceChange=" + traceChange + ")");

		// no requirement tab index: load the tree from DB
		// ------------------------------------------------
		if (AppSettings.REQUIREMENT_TAB <= 0) {  
			
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE REQUIREMENT (INTERNAL NEED)************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Requirement tree from DB...");
			// prepareDbRefresh is called before the database reload, using the same code that
			// isDbRefreshPending tests for this tree. The local-model branches never call it.
			AppSettings.viewSettings.prepareDbRefresh((short) 4);
			refreshRequirementTreeNode(false,uniqueId, false);				
			// Reset after the reload so that a later call does not repeat it. The cache is
			// replaced, not cleared, so any holder of the old map keeps its old contents.
			AppSettings.loadStateFB = 0;
			AppSettings.reportCache = new HashMap();
		}

		else if (tabbedPane.getComponentAt(AppSettings.REQUIREMENT_TAB) instanceof Box.Filler &&
				 tabTitle.equals(AppSettings.localization.getTerm("element.Requirements")) &&
		   		 AppSettings.scriptModel == null  ) {
			
			// tab still holds its placeholder and no model is loaded yet: load the tree from DB
			// ---------------------------------------------------------------------------------
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE REQUIREMENT ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Requirement tree from DB...");
			AppSettings.viewSettings.prepareDbRefresh((short) 4);
			refreshRequirementTreeNode(false,uniqueId, false);				
			AppSettings.loadStateFB = 0;
			AppSettings.reportCache = new HashMap();
					
		}
		
		// refresh from DB
		// ---------------
		else if (AppSettings.loadStateFB == 1 ||
				 TreeRefreshMonitor.getInstance().isDbRefreshPending((short) 4)) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH DB REQUIREMENT ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] refreshing Requirement tree from DB...");
			AppSettings.viewSettings.prepareDbRefresh((short) 4);
			refreshRequirementTreeNode(true,uniqueId, false);				
			AppSettings.loadStateFB = 0;
			AppSettings.reportCache = new HashMap();
		}		
		
		// cached...
		else if (AppSettings.loadStateFB == 2) {
			
			// refresh from local model
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH LOCAL REQUIREMENT ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] refreshing Requirement tree from local model...");
			refreshRequirementTreeNode(true,uniqueId, true);
			AppSettings.loadStateFB = 0;
			AppSettings.reportCache = new HashMap();
			
		}
		
		else if (AppSettings.loadStateFB == 0 &&
				 this.requirementTree ==null && 
				 AppSettings.scriptModel != null ) {
			
			// tree not created yet but its model is loading: wait a few seconds for the loading thread
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH REQUIREMENT (thread not ready yet) ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] refreshing REQ tree (thread running but not ready yet)...");
			int resumeIndex = 1;
			// Waits at most nine rounds of 500 ms (about 4.5 s) for loadStateFB to reach 2:
			// resumeIndex is compared as 1 through 9 before the increment fails the test at 10.
			// The calling thread is blocked for that time, and a dot is printed per round.
			while (AppSettings.loadStateFB != 2 && resumeIndex++<10){ 
				System.out.print(".");
				CUtils.sleep(500L);
			}
			System.out.println();

			// The state is read again after the loop, so a load that finished on the last round is
			// still taken from the local model. Otherwise the tree falls back to the database.
			if (AppSettings.loadStateFB == 2) {
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] the thread terminated, refreshing REQ tree from local model...");
				refreshRequirementTreeNode(true,uniqueId, true);
				AppSettings.loadStateFB = 0;
				AppSettings.reportCache = new HashMap();
			}
			else { 
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] the thread did not terminate under timeout limit, refreshing REQ tree from DB...");
				AppSettings.viewSettings.prepareDbRefresh((short) 4);
				refreshRequirementTreeNode(true,uniqueId, false);				
				AppSettings.loadStateFB = 0;
				AppSettings.reportCache = new HashMap();
			}
		}
		
		else {
			
			// refresh the selected node only if the cache holds an entry for it
			// ------------------------------------------------------------------
			if (reselect) {
				
				// re-select the current selected node...
				// -------------------------------------
				if (this.requirementTree!=null && this.requirementTree.getSelectedNode() != null) {
					
					// Any exception while reading or reselecting the node is turned into a trace
					// line, so the refresh never fails the caller. A user object that is not a
					// NodeInfo2 also ends here.
					try {

						NodeInfo2 nodeInfo = ((NodeInfo2)this.requirementTree.getSelectedNode().getUserObject());
						if (AppSettings.reportCache.get(nodeInfo.getType()) != null) {
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** RESELECT NODE REQUIREMENT ************************" );
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqNode] refreshing node \"" + nodeInfo + "\" in Requirement tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(this.requirementTree.getTreeFactory(),nodeInfo.getUniqueId(), false, traceChange);
							// The cache is replaced right after use, so the same node type
							// triggers reselection once per filled cache.
							AppSettings.reportCache = new HashMap();

							// select the requirement tab
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT REQ TAB INDEX ************************" );
							// The tab is switched only after the node selection has been handed to
							// ThreadSafeTreeUtils.
							selectTab(AppSettings.REQUIREMENT_TAB);	
						}
						else
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqNode] refreshing node \"" + nodeInfo + "\" in Requirement tree not necessary...");
					}
					catch (Exception e) {
						CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqNode] refreshing node impossible...");
					}
				}
				
			}
	
			// simply select uniqueId instead of current
			// ------------------------------------------
			else if (uniqueId != null) {			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT NODE REQUIREMENT ************************" );
				ThreadSafeTreeUtils.selectTreeNodeOnThread(this.requirementTree.getTreeFactory(),uniqueId, false, traceChange);
				AppSettings.reportCache = new HashMap();

				// select the requirement tab
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT REQ TAB INDEX ************************" );
				selectTab(AppSettings.REQUIREMENT_TAB);	
			}		
		}
	}

	
	/**
	 * Specification counterpart of smartRefreshReqTree. It keys on IMPORT_TAB, loadStateFA,
	 * campaignModel, testCaseCache and refresh code 5, with the same branch order and the same
	 * reset of state and cache after each reload.
	 */
	private void smartRefreshSpecTree(final boolean reselect, final String uniqueId, final boolean traceChange) 
	{
		
		String tabTitle = tabbedPane.getToolTipTextAt(AppSettings.IMPORT_TAB);
		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","------> smartRefreshSpecTree  (reselect=" + reselect + " uniqueId=" + uniqueId + " traceChange=" + traceChange + ")");

		// no specification tab index: load the tree from DB
		// --------------------------------------------------
		if (AppSettings.IMPORT_TAB <= 0) {  
			
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE SPECIFICATION (INTERNAL NEED)************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Specification tree from DB...");
			AppSettings.viewSettings.prepareDbRefresh((short) 5);
			refreshSpecTree(false,uniqueId, false);				
			AppSettings.loadStateFA = 0;
			AppSettings.testCaseCache = new HashMap();
		}

		else if (tabbedPane.getComponentAt(AppSettings.IMPORT_TAB) instanceof Box.Filler &&
				 tabTitle.equals(AppSettings.localization.getTerm("element.Specifications")) &&
		   		 AppSettings.campaignModel == null  ) {
			
			// tab still holds its placeholder and no model is loaded yet: load the tree from DB
			// ---------------------------------------------------------------------------------
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE SPECIFICATION ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Spec tree from DB...");
			AppSettings.viewSettings.prepareDbRefresh((short) 5);
			refreshSpecTree(false,uniqueId, false);				
			AppSettings.loadStateFA = 0;
			AppSettings.testCaseCache = new HashMap();
					
		}
		
		// refresh from DB
		// ---------------
		else if (AppSettings.loadStateFA == 1 ||
				 TreeRefreshMonitor.getInstance().isDbRefreshPending((short) 5)) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH DB SPECIFICATION ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] refreshing Specification tree from DB...");
			AppSettings.viewSettings.prepareDbRefresh((short) 5);
			refreshSpecTree(true,uniqueId, false);				
			AppSettings.loadStateFA = 0;
			AppSettings.testCaseCache = new HashMap();
		}		
		
		// cached...
		else if (AppSettings.loadStateFA == 2) {
			
			// refresh from local model
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH LOCAL SPECIFICATION ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] refreshing Specification tree from local model...");
			refreshSpecTree(true,uniqueId, true);
			AppSettings.loadStateFA = 0;
			AppSettings.testCaseCache = new HashMap();
			
		}

		else if (AppSettings.loadStateFA == 0 &&
				 this.specificationTree ==null && 
				 AppSettings.campaignModel != null ) {
			
			// tree not created yet but its model is loading: wait a few seconds for the loading thread
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH SPECIFICATION (thread not ready yet) ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] refreshing SPEC tree (thread running but not ready yet)...");
			int resumeIndex = 1;
			// Same bounded wait as for requirements: up to nine 500 ms sleeps on loadStateFA,
			// stopping early once it becomes 2.
			while (AppSettings.loadStateFA != 2 && resumeIndex++<10){ 
				System.out.print(".");
				CUtils.sleep(500L);
			}
			System.out.println();

			// The state is read again after the wait: 2 means the local model is ready, anything
			// else falls back to the database path below.
			if (AppSettings.loadStateFA == 2) {
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] the thread terminated, refreshing SPEC tree from local model...");
					refreshSpecTree(true,uniqueId, true);
					AppSettings.loadStateFA = 0;
					AppSettings.testCaseCache = new HashMap();
			}
			else { 
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] the thread did not terminate under timeout limit, refreshing SPEC tree from DB...");
				AppSettings.viewSettings.prepareDbRefresh((short) 5);
				refreshSpecTree(true,uniqueId, false);				
				AppSettings.loadStateFA = 0;
				AppSettings.testCaseCache = new HashMap();
			}
		}
		
		else {
			
		  // refresh the selected node only if the cache holds an entry for it
		  // ------------------------------------------------------------------
		  if (reselect) {
				
				// re-select the current selected node...
				// -------------------------------------
				if (this.specificationTree!=null && this.specificationTree.getSelectedNode() != null) {
					
					// Exceptions are swallowed into a trace line so that the refresh returns
					// normally.
					try {
						
						NodeInfo2 nodeInfo = ((NodeInfo2)this.specificationTree.getSelectedNode().getUserObject());
						if (AppSettings.testCaseCache.get(nodeInfo.getType()) != null) {
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** RESELECT NODE SPEC ************************" );
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecNode] refreshing node \"" + nodeInfo + "\" in Spec tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(this.specificationTree.getTreeFactory(),nodeInfo.getUniqueId(), false, traceChange);
							AppSettings.testCaseCache = new HashMap();
	
							// select the specification tab
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT SPEC TAB INDEX ************************" );
							selectTab(AppSettings.IMPORT_TAB);	
						}
						else
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecNode] refreshing node \"" + nodeInfo + "\" in Spec tree not necessary...");
					}
					catch (Exception e) {
						CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecNode] refreshing node impossible...");
					}
				}
				
			}
			
	
			// simply select uniqueId instead of current
			// ------------------------------------------
			else if (uniqueId != null) {			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT NODE SPEC ************************" );
				ThreadSafeTreeUtils.selectTreeNodeOnThread(this.specificationTree.getTreeFactory(),uniqueId, false, traceChange);
				AppSettings.testCaseCache = new HashMap();
	
				// select the specification tab
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT SPEC TAB INDEX ************************" );
				selectTab(AppSettings.IMPORT_TAB);	
			}
		}
	}
	 

	/**
	 * Test counterpart of the other smart refresh methods. It keys on SYNC_TAB, loadStateFC,
	 * runModel, requirementCache and refresh code 7. Unlike them, it has no leading branch for a
	 * non-positive tab index.
	 */
	public void  smartRefreshTestTree(final boolean reselect, final String uniqueId, final boolean traceChange) 
	{
		
		String tabTitle = tabbedPane.getToolTipTextAt(AppSettings.SYNC_TAB);
		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","------> smartRefreshTestTree  (reselect=" + reselect + " uniqueId=" + uniqueId + " traceChange=" + traceChange + ")");

		// tab still holds its placeholder and no model is loaded yet: load the tree from DB
		// ---------------------------------------------------------------------------------
		if (tabbedPane.getComponentAt(AppSettings.SYNC_TAB) instanceof Box.Filler &&
			tabTitle.equals(AppSettings.localization.getTerm("element.Tests")) &&
			AppSettings.runModel == null  ) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE TEST ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Test tree from DB...");
			AppSettings.viewSettings.prepareDbRefresh((short) 7);
			refreshTestTree(false,uniqueId, false);				
			AppSettings.loadStateFC = 0;
			AppSettings.requirementCache = new HashMap();
		}

		// refresh from DB
		// ---------------
		else if (AppSettings.loadStateFC == 1 ||
				 TreeRefreshMonitor.getInstance().isDbRefreshPending((short) 7)) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH DB TEST ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] refreshing Test tree from DB...");
			AppSettings.viewSettings.prepareDbRefresh((short) 7);
			refreshTestTree(true,uniqueId, false);				
			AppSettings.loadStateFC = 0;
			AppSettings.requirementCache = new HashMap();
		}		
		
		// cached...
		// ---------
		else if (AppSettings.loadStateFC == 2) {
			
			// refresh from local model
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH LOCAL TEST ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] refreshing Test tree from local model...");
				refreshTestTree(true,uniqueId, true);
				AppSettings.loadStateFC = 0;
				AppSettings.requirementCache = new HashMap();
		}
		
		else if (AppSettings.loadStateFC == 0 &&
				 this.testTree ==null && 
				 AppSettings.runModel != null ) {
			
			// tree not created yet but its model is loading: wait a few seconds for the loading thread
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH TEST (thread not ready yet) ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] refreshing TEST tree (thread running but not ready yet)...");
			int resumeIndex = 1;
			// Same bounded wait: up to nine 500 ms sleeps on loadStateFC, stopping early as soon
			// as the loading thread sets it to 2.
			while (AppSettings.loadStateFC != 2 && resumeIndex++<10) { 
				System.out.print(".");
				CUtils.sleep(500L);
			}
			System.out.println();

			// The state is read again after the wait: 2 means use the local model, otherwise
			// reload from the database.
			if (AppSettings.loadStateFC == 2) {
					CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] the thread terminated, refreshing TEST tree from local model...");
					refreshTestTree(true,uniqueId, true);
					AppSettings.loadStateFC = 0;
					AppSettings.requirementCache = new HashMap();
			}
			else { 
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] the thread did not terminate under timeout limit, refreshing TEST tree from DB...");
				AppSettings.viewSettings.prepareDbRefresh((short) 7);
				refreshTestTree(true,uniqueId, false);				
				AppSettings.loadStateFC = 0;
				AppSettings.requirementCache = new HashMap();
			}
		}
		
		else {
		
			// refresh the selected node only if the cache holds an entry for it
			// ------------------------------------------------------------------
			if (reselect) {
				
				// re-select the current selected node...
				// -------------------------------------
				if (this.testTree !=null && this.testTree.getSelectedNode() != null) {
					
					// Exceptions are turned into a trace line instead of reaching the caller.
					try {
						NodeInfo2 nodeInfo = ((NodeInfo2)this.testTree.getSelectedNode().getUserObject());
						if (AppSettings.requirementCache.get(nodeInfo.getType()) != null) {
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** RESELECT NODE TEST ************************" );
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestNode] refreshing node \"" + nodeInfo + "\" in Test tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(this.testTree.getTreeFactory(),nodeInfo.getUniqueId(), false, traceChange);
							AppSettings.requirementCache = new HashMap();
	
							// select the test tab
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT TEST TAB INDEX ************************" );
							selectTab(AppSettings.SYNC_TAB);						
						}
						else
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestNode] refreshing node \"" + nodeInfo + "\" in Test tree not necessary...");
					}
					catch (Exception e) {
						CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestNode] refreshing node impossible...");
					}
				}	
		
			}
	
			// simply select uniqueId instead of current
			// ------------------------------------------
			else if (uniqueId != null) {			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT NODE TEST ************************" );
	
				ThreadSafeTreeUtils.selectTreeNodeOnThread(this.testTree.getTreeFactory(),uniqueId, false, traceChange);
				AppSettings.requirementCache = new HashMap();
	
				// select the test tab
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT TEST TAB INDEX ************************" );
				selectTab(AppSettings.SYNC_TAB);
			}
		}
	}

}
