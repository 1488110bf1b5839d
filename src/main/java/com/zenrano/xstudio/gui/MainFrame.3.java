package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.DatabaseSetup;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ResultsTabsPanel;
import acme.ThreadSafeTreeUtils;
import acme.TestTreeFactory;
import acme.TreeNode2;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

// Main application frame. The methods below refresh each tree panel: they reload the tree,
// restore the previous selection and update the tab that shows it.
public class MainFrame implements ImportTask, IConstantsStyle, ChangeListener
{
	
	Hashtable registry = new Hashtable<>();
	
	JTabbedPane contentTabs;
	
	SutTreeContainer sutTree;
	RequirementTreeContainer requirementTree;
	SpecTreeContainer specificationTree;
	TestTreeContainer testTree;
	CampaignTreePanel campaignTree;
	DefectTreePanel defectTree;
	ProjectTreePanel projectTree;
	AgentTreePanel agentTree;
	DocumentTreePanel documentTree;	
	
	JSplitPane mainSplitPane;
	JSplitPane reqSplit;
	JSplitPane assetSplitPane;
	JSplitPane documentSplitPane;
	JSplitPane agentsSplit;
	JSplitPane agentSplitPane;

	public ResultsTabsPanel sutsIntro;
	public ResultsTabsPanel specificationsIntro;
	public ResultsTabsPanel testsIntro;
	public ResultsTabsPanel projectsIntro;
	public ResultsTabsPanel usersIntro;
	public ResultsTabsPanel assetsIntro;
	public ResultsTabsPanel agentsIntro;
	public ResultsTabsPanel documentsIntro;
	public ResultsTabsPanel sqlReportsIntro;
	
	private ArrayList dashboardNodes;
	public JPanel mainPanel;
	private JTabbedPane tabbedPane;
	HashMap dataCache = new HashMap<>();
	HashMap stateCache = new HashMap<>();
	JProgressBar progressBar;
	JFrame frame;
	
	/**
	 * Rebuilds the SUT tree, or builds it the first time. An explicit uniqueIdToSelect takes
	 * precedence over reselectPreviouslySelectedNode and also switches to the SUT tab; with both
	 * unset the tree is rebuilt with nothing selected.
	 */
	public void refreshSutTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (sutTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing sut tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			// Expanded ids and column widths are read from the old container before it is
			// replaced, because the new one starts collapsed with default widths.
			Vector expandedIds = sutTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			// The parent id is recorded as well as the node id so that selectTreeNode has
			// something to fall back on when the node no longer exists after the reload.
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = sutTree.getTreeFactory().getSelectedNodeId();
				try {
					// With no selection getSelectedNode() can fail; the empty catch then leaves
					// the parent id null, and only the node id is used.
					FilterableTreeNode parentJNode = (FilterableTreeNode) sutTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((TreeNode2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						// The node is looked up in the old tree's index, before the rebuild, since
						// only the old tree can say where the node used to sit.
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) sutTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = sutTree.getTreeFactory().getColumnWidths();
			// The old panel is emptied before the new container is built, so its components are
			// not left attached next to the new ones.
			sutTree.getTreeFactory().getPanel().removeAll();
		
			// Replaces the field, so from here on every call on sutTree reaches the rebuilt tree.
			sutTree = new SutTreeContainer(MainFrame.this, fromLocalModel);
			sutTree.getTreeFactory().expandNodeList(expandedIds);
			sutTree.getTreeFactory().setColumnWidths(columnWidths);
			
			// Folder access is granted again after each rebuild, because the new container is
			// created without it.
			LoginScreen.grantFolderAccess();					
			MainFrame.this.refreshLeftTree(AppSettings.toolbarPanel.mainSplitPane, AppSettings.toolbarPanel.sutTree);
			// Reselection applies only when no explicit id was given; an explicit id is selected
			// instead and brings its tab to the front.
			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(sutTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(sutTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.TAB_SUTS);
				}
			}
			
			// Pairs with the setStudioVisible(true) call at the top of this branch; both paths of
			// the method end with it.
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.TAB_SUTS > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing sut tree...");
			DatabaseSetup.setStudioVisible(true);
			sutTree = new SutTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// The placeholder component at the tab index is swapped for the tree panel, and
			// revalidate makes the tabbed pane lay it out again.
			tabbedPane.setComponentAt(AppSettings.TAB_SUTS, createTreePanel(sutTree, mainSplitPane, sutsIntro));
			tabbedPane.revalidate();
			// No previous selection exists on a first build, so only an explicit id can be
			// selected, with its parent taken from the freshly built tree.
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) sutTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(sutTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.TAB_SUTS);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	/**
	 * Refresh that keeps the current selection and reloads without the local model.
	 */
	public void refreshAgentTreeSelected() {
		this.refreshAgentTree(true, null, false);
	}

	/**
	 * Refresh that keeps the current selection and reloads from the local model.
	 */
	public void refreshAgentTreeLocal() {
		this.refreshAgentTree(true, null, true);
	}
	
	public void refreshAgentTree(boolean reselectPreviouslySelectedNode) {
		this.refreshAgentTree(reselectPreviouslySelectedNode, null, false);
	}
	
	/**
	 * Follows the same steps as refreshSutTree for the agent tree, using agentsSplit and
	 * TAB_AGENTS.
	 */
	public void refreshAgentTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (agentTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing agent tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = agentTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = agentTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) agentTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((TreeNode2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) agentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = agentTree.getTreeFactory().getColumnWidths();
			agentTree.getTreeFactory().getPanel().removeAll();
		
			// The new container is created before the saved expansion and widths are applied; the
			// old one has already been emptied.
			agentTree = new AgentTreePanel(MainFrame.this, fromLocalModel);
			agentTree.getTreeFactory().expandNodeList(expandedIds);
			agentTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();
			MainFrame.this.refreshLeftTree(AppSettings.toolbarPanel.agentsSplit, AppSettings.toolbarPanel.agentTree);

			// An explicit id overrides reselection here too.
			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(agentTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(agentTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.TAB_AGENTS);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.TAB_AGENTS > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing agent tree...");
			DatabaseSetup.setStudioVisible(true);
			agentTree = new AgentTreePanel(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			tabbedPane.setComponentAt(AppSettings.TAB_AGENTS, createTreePanel(agentTree, agentsSplit, agentsIntro));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) agentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(agentTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.TAB_AGENTS);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshDocumentTreeSelected() {
		this.refreshDocumentTree(true, null, false);
	}

	public void refreshDocumentTreeLocal() {
		this.refreshDocumentTree(true, null, true);
	}
	
	public void refreshDocumentTree(boolean reselectPreviouslySelectedNode) {
		this.refreshDocumentTree(reselectPreviouslySelectedNode, null, false);
	}
	
	/**
	 * Follows the same steps for the document tree. The split pane it uses is agentSplitPane, and
	 * that field is used on both the refresh path and the first build.
	 */
	public void refreshDocumentTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (documentTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing document tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = documentTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = documentTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) documentTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((TreeNode2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) documentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = documentTree.getTreeFactory().getColumnWidths();
			documentTree.getTreeFactory().getPanel().removeAll();
		
			documentTree = new DocumentTreePanel(MainFrame.this, fromLocalModel);
			documentTree.getTreeFactory().expandNodeList(expandedIds);
			documentTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();
			// Must use the same split pane as the first build on line 295, or the refreshed tree
			// would land in a different pane.
			MainFrame.this.refreshLeftTree(AppSettings.toolbarPanel.agentSplitPane, AppSettings.toolbarPanel.documentTree);

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(documentTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(documentTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.TAB_DOCUMENTS);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.TAB_DOCUMENTS > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing document tree...");
			DatabaseSetup.setStudioVisible(true);
			documentTree = new DocumentTreePanel(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			tabbedPane.setComponentAt(AppSettings.TAB_DOCUMENTS, createTreePanel(documentTree, agentSplitPane, documentsIntro));
			
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) documentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(documentTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.TAB_DOCUMENTS);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshSpecificationTreeSelected() {
		this.refreshSpecificationTree(true, null, false);
	}

	public void refreshSpecificationTreeLocal() {
		this.refreshSpecificationTree(true, null, true);
	}
	
	public void refreshSpecificationTree(boolean reselectPreviouslySelectedNode) {
		this.refreshSpecificationTree(reselectPreviouslySelectedNode, null, false);
	}

	/**
	 * Follows the same steps for the specification tree. It is the only tree that is built even
	 * when it has no tab.
	 */
	public void refreshSpecificationTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (specificationTree != null)
		{			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing spec tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = specificationTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = specificationTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) specificationTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((TreeNode2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) specificationTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = specificationTree.getTreeFactory().getColumnWidths();
			specificationTree.getTreeFactory().getPanel().removeAll();
		
			specificationTree = new SpecTreeContainer(MainFrame.this, fromLocalModel);
			specificationTree.getTreeFactory().expandNodeList(expandedIds);
			specificationTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();		
			// The specification tree shares reqSplit with the first build on line 381.
			MainFrame.this.refreshLeftTree(AppSettings.toolbarPanel.reqSplit, AppSettings.toolbarPanel.specificationTree);			

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(specificationTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(specificationTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.TAB_SPECIFICATIONS);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.TAB_SPECIFICATIONS > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing spec tree...");
			DatabaseSetup.setStudioVisible(true);
			specificationTree = new SpecTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			tabbedPane.setComponentAt(AppSettings.TAB_SPECIFICATIONS, createTreePanel(specificationTree, reqSplit, specificationsIntro));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) specificationTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(specificationTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.TAB_SPECIFICATIONS);
			}
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.TAB_SPECIFICATIONS <= 0)
		{
			// no specification tab: the tree is still built, but not shown
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing spec tree...");
			// The visibility flag is still toggled around the build even though nothing is placed
			// in a tab.
			DatabaseSetup.setStudioVisible(true);
			specificationTree = new SpecTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			DatabaseSetup.setStudioVisible(false);
		}
	}
	
	public void refreshProjectTreeSelected() {
		this.refreshProjectTree(true, null, false);
	}

	public void refreshProjectTreeLocal() {
		this.refreshProjectTree(true, null, true);
	}
	
	public void refreshProjectTree(boolean reselectPreviouslySelectedNode) {
		this.refreshProjectTree(reselectPreviouslySelectedNode, null, false);
	}

	/**
	 * Follows the same steps for the project tree, using documentSplitPane and TAB_PROJECTS.
	 */
	public void refreshProjectTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (projectTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing project tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = projectTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = projectTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) projectTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((TreeNode2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) projectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = projectTree.getTreeFactory().getColumnWidths();
			projectTree.getTreeFactory().getPanel().removeAll();
		
			projectTree = new ProjectTreePanel(MainFrame.this, fromLocalModel);
			projectTree.getTreeFactory().expandNodeList(expandedIds);
			projectTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();		
			MainFrame.this.refreshLeftTree(AppSettings.toolbarPanel.documentSplitPane, AppSettings.toolbarPanel.projectTree);						

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(projectTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(projectTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.TAB_PROJECTS);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.TAB_PROJECTS > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing project tree...");
			DatabaseSetup.setStudioVisible(true);
			projectTree = new ProjectTreePanel(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			tabbedPane.setComponentAt(AppSettings.TAB_PROJECTS, createTreePanel(projectTree, documentSplitPane, projectsIntro));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) projectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(projectTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.TAB_PROJECTS);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshTestTreeSelected() {
		this.refreshTestTree(true, null, false);
	}

	public void refreshTestTreeLocal() {
		this.refreshTestTree(true, null, true);
	}
	
	public void refreshTestTree(boolean reselectPreviouslySelectedNode) {
		this.refreshTestTree(reselectPreviouslySelectedNode, null, false);
	}
	
	/**
	 * Test tree refresh. Unlike the others it restores the selection itself, including the
	 * selection in the test-set detail panel, before refreshLeftTree is called.
	 */
	public void refreshTestTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (testTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing test tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);
			Vector expandedIds = testTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			// The detail panel selection is read through AppSettings.toolbarPanel's test tree, not
			// through this field, and is restored after the rebuild.
			String seletedTestSetDetailNodeUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = testTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) testTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((TreeNode2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				// testTree is declared as TestTreeContainer, so this check only excludes null.
				if (testTree instanceof TestTreeContainer) {
					seletedTestSetDetailNodeUniqueId = ((TestTreeFactory) (AppSettings.toolbarPanel.getTestTree().getTreeFactory())).getDetailPanel().getTreeFactory().getSelectedNodeId();
				}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
					if (testTree instanceof TestTreeContainer) {
						seletedTestSetDetailNodeUniqueId = ((TestTreeFactory) (AppSettings.toolbarPanel.getTestTree().getTreeFactory())).getDetailPanel().getTreeFactory().getSelectedNodeId();
					}
				}
			}

			ArrayList columnWidths = testTree.getTreeFactory().getColumnWidths();
			testTree.getTreeFactory().getPanel().removeAll();
			// The saved expansion must be applied before selection so that the selected path is
			// already open.
			testTree = new TestTreeContainer(MainFrame.this, fromLocalModel);
			testTree.getTreeFactory().expandNodeList(expandedIds);
			testTree.getTreeFactory().setColumnWidths(columnWidths);
			
			// The index of the new tree is checked first, because selecting an id the reload
			// removed would find nothing.
			if (selectedJNodeUniqueId != null) {
				if (testTree.getTreeFactory().getNodeIndex().get(selectedJNodeUniqueId) != null) {
					ThreadSafeTreeUtils.selectTreeNode(testTree.getTreeFactory(), selectedJNodeUniqueId, false);
					FilterableTreeNode selectedJNode = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(selectedJNodeUniqueId);
					// onNodeChanged refreshes the views bound to the selection; selectTreeNode
					// with false does not do that on its own here.
					testTree.getTreeFactory().onNodeChanged(selectedJNode);
				} else {
					// the node is gone: fall back to the first child of its former parent, or the parent itself
					if (selectedJNodeParentUniqueId != null) {
						if (testTree.getTreeFactory().getNodeIndex().get(selectedJNodeParentUniqueId) != null) {
							FilterableTreeNode selectedParentJNode = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(selectedJNodeParentUniqueId);
							FilterableTreeNode selectedJNode = null;
							if (selectedParentJNode.getChildCount() > 0) selectedJNode = (FilterableTreeNode) selectedParentJNode.getChildAt(0);
							if (selectedJNode != null) {
								String nodeUniqueId = ((TreeNode2) selectedJNode.getUserObject()).getUniqueId();
								ThreadSafeTreeUtils.selectTreeNode(testTree.getTreeFactory(), nodeUniqueId, false);
								// For the fallback child, onNodeChanged is called only when its
								// type equals 6.
								if (((TreeNode2) selectedJNode.getUserObject()).getType() == 6) {
									testTree.getTreeFactory().onNodeChanged(selectedJNode);
								}
							} else {
								ThreadSafeTreeUtils.selectTreeNode(testTree.getTreeFactory(), ((TreeNode2) selectedParentJNode.getUserObject()).getUniqueId(), false);
							}
						}
					}
				}
			}
			if (seletedTestSetDetailNodeUniqueId != null) {
				// The existence check reads nodeIndex on the toolbar's test tree directly, while
				// the selection is made in the detail panel of the new tree.
				if (AppSettings.toolbarPanel.getTestTree().getTreeFactory().nodeIndex.get(seletedTestSetDetailNodeUniqueId) != null) {
					ThreadSafeTreeUtils.selectTreeNode(((TestTreeFactory) testTree.getTreeFactory()).getDetailPanel().getTreeFactory(), seletedTestSetDetailNodeUniqueId, false);
				}
			}
			
			LoginScreen.grantFolderAccess();
			MainFrame.this.refreshLeftTree(AppSettings.toolbarPanel.assetSplitPane, AppSettings.toolbarPanel.testTree);

			// An explicit id is selected again here with a null parent, after the restore above,
			// and then overrides it; its tab is also brought to the front.
			if (uniqueIdToSelect != null) {
				this.selectTreeNode(testTree.getTreeFactory(), uniqueIdToSelect, null);
				selectTab(AppSettings.TAB_TESTS);
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.TAB_TESTS > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing test tree...");
			DatabaseSetup.setStudioVisible(true);
			testTree = new TestTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// assetSplitPane is used here and on line 577, so the refreshed tree goes back into
			// the same pane.
			tabbedPane.setComponentAt(AppSettings.TAB_TESTS, createTreePanel(testTree, assetSplitPane, testsIntro));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((TreeNode2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(testTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.TAB_TESTS);
			}

			DatabaseSetup.setStudioVisible(false);
		}
	}

	/**
	 * Campaign tree refresh that keeps the current selection and reloads without the local model.
	 */
	public void refreshCampaignTreeSelected() {
		this.refreshCampaignTree(true, null, false);
	}

	/**
	 * Campaign tree refresh that keeps the current selection and reloads from the local model.
	 */
	public void refreshCampaignTreeLocal() {
		this.refreshCampaignTree(true, null, true);
	}
	
	/**
	 * Only the reselect flag is passed on. There is no explicit id, and the local model is not
	 * used.
	 */
	public void refreshCampaignTree(boolean reselectPreviouslySelectedNode) {
		this.refreshCampaignTree(reselectPreviouslySelectedNode, null, false);
	}
}
