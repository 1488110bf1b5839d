package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.BusyIndicator;
import acme.FilterPanel;
import acme.FilterableTreeNode;
import acme.FrameHelper;
import acme.ImportTask;
import acme.ObjectTreeManager;
import acme.ReportService;
import acme.ResultsTabsPanel;
import acme.ThreadSafeTreeUtils;
import acme.TreeNode2;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class MainFrame implements ImportTask, IConstantsStyle, ChangeListener 
{	
	private final Container container;
	Hashtable registry = new Hashtable();

	private FilterPanel dashboardModel;

	private JPanel bannerPanel;
	private JTabbedPane tabbedPane;
	private JPanel leftPanel;

	DashboardTaskTreeContainer dashboardTaskTree;
	DashboardTrackTreeContainer dashboardFirstPanel;
	DashboardTrackTreeContainer dashboardSecondPanel;
	RequirementTreeContainer requirementTree;
	CampaignTreePanel campaignTree;
	DefectTreePanel defectTree;
	ProjectTreePanel projectTree;

	private static JLabel titleLabel;

	/* split panes */
	JSplitPane campaignSplitPane;
	JSplitPane defectSplitPane;
	public ResultsTabsPanel campaignSplitState;	// campaign
	public ResultsTabsPanel defectSplitState;	// bug

	private FrameHelper frameHelper;

	private JMenuBar menuBar;

	private JPanel legendPanel;
	
	private ArrayList dashboardColumnWidths;


	HashMap inactiveTabIcons = new HashMap();
	HashMap activeTabIcons = new HashMap();
	private int initialTabIndex = -1;

	/**
	 * Rebuilds the campaign tree while keeping expanded nodes, column widths and, if asked, the
	 * selection. When no tree exists yet it is created and placed in the campaign tab, but only if
	 * that tab index (AppSettings.retryAttempts) is above 0.
	 */
	public void refreshCampaignTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) 
	{
		if (this.campaignTree != null)
		{
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "refreshing campaign tree...");
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel );

			BusyIndicator.setStudioVisible( true );

			// Expansion state, selection and column widths are read from the old tree before it is
			// replaced; the new CampaignTreePanel starts with none of them.
			Vector expandedNodeList = this.campaignTree.getTreeFactory().getExpandedNodeIds();
			String selectedId = null;
			String selectedParentId = null;

			if (reselectPreviouslySelectedNode) 
			{
				selectedId = this.campaignTree.getTreeFactory().getSelectedNodeId();
				try 
				{
					// The parent id is kept as a fallback target for when the selected node no
					// longer exists after the reload. Any failure here, such as no selection,
					// leaves it null and is ignored.
					FilterableTreeNode n = (FilterableTreeNode)this.campaignTree.getTreeFactory().getSelectedNode().getParent();
					if (n != null)
					{ 
						selectedParentId = ((TreeNode2)n.getUserObject()).getUniqueId();
					}
				} 
				catch (Exception ex)
				{
					// do nothing
				}
			} 
			else
			{
				if ( uniqueIdToSelect != null) 
				{
					selectedId = uniqueIdToSelect;
					try 
					{
						// The node index is looked up by unique id; a missing id throws inside the
						// try and simply leaves the parent id null.
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.campaignTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedParentId = ((TreeNode2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
				}
			}

			ArrayList columnWidths = this.campaignTree.getTreeFactory().getColumnWidths();

			// The old tree's panel is emptied before a new panel replaces this.campaignTree.
			this.campaignTree.getTreeFactory().getPanel().removeAll();
			this.campaignTree = new CampaignTreePanel(this, fromLocalModel);
			this.campaignTree.getTreeFactory().expandNodeList(expandedNodeList);
			this.campaignTree.getTreeFactory().setColumnWidths(columnWidths);

			// Folder access is granted again after every rebuild, before the left tree and
			// selection are refreshed.
			LoginScreen.grantFolderAccess();
			refreshLeftTree(AppSettings.toolbarPanel.button20, AppSettings.toolbarPanel.button8);

			// An explicit uniqueIdToSelect takes precedence over reselecting the previous node.
			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null)
			{
				selectTreeNode(this.campaignTree.getTreeFactory(), selectedId, selectedParentId);
			}
			else if (uniqueIdToSelect != null)
			{
				// Unlike the reselect path, an explicit id is selected directly with no fallback,
				// and the campaign tab is brought to the front.
				ThreadSafeTreeUtils.selectTreeNode(this.campaignTree.getTreeFactory(), uniqueIdToSelect, false);
				selectTab( AppSettings.retryAttempts);
			}
			
			BusyIndicator.setStudioVisible( false );
		}
		else 
		{
			if (AppSettings.retryAttempts > 0) 
			{
				CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
						"[mainframe     ]  ", "initializing campaign tree...");

				BusyIndicator.setStudioVisible( true );
				this.campaignTree = new CampaignTreePanel(this, fromLocalModel);
				LoginScreen.grantFolderAccess();
				// The tree is installed at the campaign tab index only on this first creation;
				// later refreshes reuse the tab's existing container.
				this.tabbedPane.setComponentAt( AppSettings.retryAttempts, createTreePanel(this.campaignTree, this.campaignSplitPane, this.campaignSplitState) );
				this.tabbedPane.revalidate();

				String selectedId = null;
				if (uniqueIdToSelect != null)
				{
					try 
					{
						// Here selectedId holds the parent of the requested node, passed below as
						// the fallback selection.
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.campaignTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedId = ((TreeNode2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
					selectTreeNode(this.campaignTree.getTreeFactory(), uniqueIdToSelect, selectedId);
					selectTab( AppSettings.retryAttempts);
				}
				
				BusyIndicator.setStudioVisible( false );
			}
		}
	}
	
	/**
	 * Reload defect tree
	 */
	public void reloadDefectTree() 
	{
		this.refreshDefectTree(true, null, false);
	}
	
	
	/**
	 * Reload defect tree from local model
	 */
	public void reloadDefectTreeFromLocal() 
	{
		this.refreshDefectTree(true, null, true);
	}
	
	/**
	 * Refresh defect tree
	 * @param reselectPreviouslySelectedNode
	 */
	public void refreshDefectTreeKeeping(boolean reselectPreviouslySelectedNode) 
	{
		this.refreshDefectTree(reselectPreviouslySelectedNode, null, false);
	}			

	/**
	 * Refresh defect tree
	 * @param reselectPreviouslySelectedNode
	 * @param uniqueIdToSelect
	 * @param fromLocalModel
	 */
	public void refreshDefectTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) 
	{
		if (this.defectTree != null)
		{
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "refreshing defect tree...");
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel );

			BusyIndicator.setStudioVisible( true );

			// Expansion state, selection and column widths are read from the old tree before it is
			// replaced.
			Vector expandedNodeList = this.defectTree.getTreeFactory().getExpandedNodeIds();
			String selectedId = null;
			String selectedParentId = null;

			if (reselectPreviouslySelectedNode) 
			{
				selectedId = this.defectTree.getTreeFactory().getSelectedNodeId();
				try 
				{
					// Parent id is the fallback target if the selected node disappears; failures
					// leave it null.
					FilterableTreeNode n = (FilterableTreeNode)this.defectTree.getTreeFactory().getSelectedNode().getParent();
					if (n != null)
					{ 
						selectedParentId = ((TreeNode2)n.getUserObject()).getUniqueId();
					}
				} 
				catch (Exception ex)
				{
					// do nothing
				}
			} 
			else
			{
				if ( uniqueIdToSelect != null) 
				{
					selectedId = uniqueIdToSelect;
					try 
					{
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.defectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedParentId = ((TreeNode2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
				}
			}

			ArrayList columnWidths = this.defectTree.getTreeFactory().getColumnWidths();

			// The old panel is emptied before the new DefectTreePanel replaces it.
			this.defectTree.getTreeFactory().getPanel().removeAll();
			this.defectTree = new DefectTreePanel(this, fromLocalModel);
			this.defectTree.getTreeFactory().expandNodeList(expandedNodeList);
			this.defectTree.getTreeFactory().setColumnWidths(columnWidths);

			LoginScreen.grantFolderAccess();
			refreshLeftTree(AppSettings.toolbarPanel.button21, AppSettings.toolbarPanel.toggle9);

			// An explicit uniqueIdToSelect takes precedence over reselecting the previous node.
			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null)
			{
				selectTreeNode(this.defectTree.getTreeFactory(), selectedId, selectedParentId);
			}
			else if (uniqueIdToSelect != null)
			{
				ThreadSafeTreeUtils.selectTreeNode(this.defectTree.getTreeFactory(), uniqueIdToSelect, false);
				selectTab( AppSettings.lockCount);
			}
			
			BusyIndicator.setStudioVisible( false );
		}
		else 
		{
			// A defect tree is created only when the defect tab index is above 0.
			if (AppSettings.lockCount > 0) 
			{
				CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
						"[mainframe     ]  ", "initializing defect tree...");

				BusyIndicator.setStudioVisible( true );
				this.defectTree = new DefectTreePanel(this, fromLocalModel);
				LoginScreen.grantFolderAccess();
				// The tree is placed into its tab only when it is first created.
				this.tabbedPane.setComponentAt( AppSettings.lockCount, createTreePanel(this.defectTree, this.defectSplitPane, this.defectSplitState) );
				this.tabbedPane.revalidate();

				String selectedId = null;
				if (uniqueIdToSelect != null)
				{
					try 
					{
						// selectedId holds the requested node's parent, used as the fallback
						// selection.
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.defectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedId = ((TreeNode2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
					selectTreeNode(this.defectTree.getTreeFactory(), uniqueIdToSelect, selectedId);
					selectTab( AppSettings.lockCount);
				}
				
				BusyIndicator.setStudioVisible( false );
			}
		}
	}


	/**
	 * Shows the busy indicator for the duration of the report service flush.
	 */
	public void flushSession() 
	{
		BusyIndicator.setStudioVisible( true );
		ReportService.getReportService().flush();
		BusyIndicator.setStudioVisible( false );
	}
	
	/**
	 * Init dashboard task tree
	 */
	public void initDashboardTaskTree() 
	{
		CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
				"[mainframe     ]  ", "initializing dashboard task tree...");

		BusyIndicator.setStudioVisible( true );

		// Each call builds a new task tree; column widths saved in dashboardColumnWidths are
		// reapplied when present.
		this.dashboardTaskTree = new DashboardTaskTreeContainer(this);
		this.dashboardTaskTree.getTreeFactory().selectRoot(false);
		this.dashboardTaskTree.getTreeFactory().expandAll();
		if (this.dashboardColumnWidths != null)
		{
			this.dashboardTaskTree.getTreeFactory().setColumnWidths(this.dashboardColumnWidths);
		}

		BusyIndicator.setStudioVisible( false );

		// Loading of the next tab is queued on the event thread so it starts after this
		// initialisation has returned.
		SwingUtilities.invokeLater(new FirstTabLoader(this));
	}

	/**
	 * Init first panel of dashboard tracks tree
	 */
	public void initPublicTracks() 
	{
		// check plugin ALM
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) 
		{
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "initializing public tracks...");

			BusyIndicator.setStudioVisible( true );

			// A null argument marks the public track panel; the private one receives the current
			// version number.
			this.dashboardFirstPanel = new DashboardTrackTreeContainer(this, null);

			BusyIndicator.setStudioVisible( false );
			// Chains to the next loader on the event thread after this panel is built.
			SwingUtilities.invokeLater(new SecondTabLoader(this));
		}
	}


	/**
	 * Init second panel of dashboard tracks tree
	 */
	public void initPrivateTracks() 
	{
		// check plugin ALM
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) 
		{
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "initializing private tracks...");

			BusyIndicator.setStudioVisible( true );

			this.dashboardSecondPanel = new DashboardTrackTreeContainer(this, AppSettings.currentVersionNumber);

			BusyIndicator.setStudioVisible( false );
			// Chains to the next loader on the event thread after this panel is built.
			SwingUtilities.invokeLater(new ThirdTabLoader(this));
		}
	}

	/**
	 * Selects treeSelectionUniqueId if it is still in the node index; otherwise falls back to the
	 * first child of defaultSelectionUniqueId (or that node itself if it has no children), and
	 * failing that to the first child of the root, or to the root folder id. Does nothing when
	 * treeSelectionUniqueId is null.
	 */
	private void selectTreeNode(ObjectTreeManager tree, String treeSelectionUniqueId, String defaultSelectionUniqueId)
	{
		if (treeSelectionUniqueId != null)
		{
			if ( tree.getNodeIndex().get(treeSelectionUniqueId) != null ) 
			{
				ThreadSafeTreeUtils.selectTreeNode(tree, treeSelectionUniqueId, false);
			}
			else 
			{
				if (defaultSelectionUniqueId != null && tree.getNodeIndex().get(defaultSelectionUniqueId) != null) 
				{
					FilterableTreeNode parentNode = (FilterableTreeNode)tree.getNodeIndex().get(defaultSelectionUniqueId);
					
					// select first child node
					FilterableTreeNode childNode1 = null;
					if (parentNode.getChildCount() > 0)
					{
						childNode1 = (FilterableTreeNode)parentNode.getChildAt(0);
					}
					if (childNode1 != null) 
					{
						ThreadSafeTreeUtils.selectTreeNode(tree, ((TreeNode2)childNode1.getUserObject()).getUniqueId(), false);
					}
					else 
					{
						ThreadSafeTreeUtils.selectTreeNode(tree, ((TreeNode2)parentNode.getUserObject()).getUniqueId(), false);
					}
				}
				else 
				{
					FilterableTreeNode parentNode = tree.getRootNode();
					
					// select first child node
					FilterableTreeNode childNode1 = null;
					if (parentNode.getChildCount() > 0)
					{
						childNode1 = (FilterableTreeNode)parentNode.getChildAt(0);
					}
					if (childNode1 != null) 
					{
						ThreadSafeTreeUtils.selectTreeNode(tree, ((TreeNode2)childNode1.getUserObject()).getUniqueId(), false);
					}
					else 
					{
						// Empty root: the root folder is selected by its unique id, built as the
						// type name for type 1 followed by the root folder value.
						ThreadSafeTreeUtils.selectTreeNode(tree, TreeNode2.typeName( (short) 1 ) + tree.getRootFolder(), false);
					}
				}
			}
		}
	}
	
	public JTabbedPane getMainTabs() 
	{
		return this.tabbedPane;
	}
	
	public FilterPanel getToolPanel()
	{
		return this.dashboardModel;
	}
	
	/**
	 * Builds the HTML help table that lists the id prefix used to search each object type, for
	 * example FL_<id> for a folder or D_<id> for a defect; angle brackets are escaped so the
	 * placeholder shows as text.
	 */
	private String buildSearchIdHelp()
	{
		StringBuffer sb = new StringBuffer();		
		sb.append("<h1>" + AppSettings.localization.getTerm("label.searchIdHelpDescription") + ":</h1><br>");
		sb.append("<table>");
				
		sb.append("<tr><th class=\"table_th\">" + AppSettings.localization.getTerm("label.objectTypeToSearch") + "</th>  <th class=\"table_th\">" + AppSettings.localization.getTerm("label.Syntax") + "</th></tr>");
		
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Folder") + "</td><td class=\"table_td\"><code>" + "FL_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Sut") + "</td><td class=\"table_td\"><code>" + "SU_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Requirement") + "</td><td class=\"table_td\"><code>" + "R_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Specification") + "</td><td class=\"table_td\"><code>" + "S_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Test") + "</td><td class=\"table_td\"><code>" + "T_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Testcase") + "</td><td class=\"table_td\"><code>" + "TC_" + "&lt;id&gt;</code></td></tr>"); 		
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Campaign") + "</td><td class=\"table_td\"><code>" + "C_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Campaign_session") + "</td><td class=\"table_td\"><code>" + "CS_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Exploratory_session") + "</td><td class=\"table_td\"><code>" + "ES_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Defect") + "</td><td class=\"table_td\"><code>" + "D_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Task") + "</td><td class=\"table_td\"><code>" + "TA_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.User") + "</td><td class=\"table_td\"><code>" + "US_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.User_group") + "</td><td class=\"table_td\"><code>" + "UG_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Schedule") + "</td><td class=\"table_td\"><code>" + "SC_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Agent") + "</td><td class=\"table_td\"><code>" + "AG_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Document") + "</td><td class=\"table_td\"><code>" + "DO_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Project") + "</td><td class=\"table_td\"><code>" + "PR_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Sprint") + "</td><td class=\"table_td\"><code>" + "SP_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Category") + "</td><td class=\"table_td\"><code>" + "CT_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Company") + "</td><td class=\"table_td\"><code>" + "CM_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Sql_report") + "</td><td class=\"table_td\"><code>" + "SR_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Asset") + "</td><td class=\"table_td\"><code>" + "A_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Reusable_testcase") + "</td><td class=\"table_td\"><code>" + "RT_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Reusable_step") + "</td><td class=\"table_td\"><code>" + "RS_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Reusable_check") + "</td><td class=\"table_td\"><code>" + "RC_" + "&lt;id&gt;</code></td></tr>");
				
		sb.append("</table>");
		
		return sb.toString();
	}
	
	/**
	 * Traces the tab index held for each main tab at debug level 4, under the labels the rest of
	 * this class uses for those settings.
	 */
	private void logNavigationTargets() 
	{
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Dashboard:" + AppSettings.loadedItems);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> SUT:      " + AppSettings.closeRequests);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Req:      " + AppSettings.savedItems);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Spec:     " + AppSettings.importedItems);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Test:     " + AppSettings.syncCount);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Campaign: " + AppSettings.retryAttempts);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Bug:      " + AppSettings.lockCount);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Proj:     " + AppSettings.exportedItems);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> User:     " + AppSettings.openRequests);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Asset:    " + AppSettings.pendingUpdates);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Agent:    " + AppSettings.readErrors);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Doc:      " + AppSettings.writeErrors);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Sql:      " + AppSettings.queueLength);
	}

	public void selectTab(int index) 
	{
		// Listeners are removed before the selection changes so this frame's stateChanged does not
		// react to its own tab switch; the frame is re-added as the only change listener at the
		// end, so any other listener on the pane is dropped for good.
		CUtils.removeAllListeners( tabbedPane );
		tabbedPane.setSelectedIndex( index );
		// On the first call initialTabIndex is still -1, so the previous-tab icon reset runs with
		// index -1; the active/inactive icon maps are keyed by tab index and must hold an entry
		// for every index passed here.
		tabbedPane.setIconAt( this.initialTabIndex, (Icon)this.inactiveTabIcons.get(this.initialTabIndex) );
		tabbedPane.setIconAt( index, (Icon)this.activeTabIcons.get(index));
		// Remembers the tab that now shows the active icon so the next call can restore its
		// inactive icon.
		this.initialTabIndex = index;
		tabbedPane.addChangeListener(this);
	}

}
