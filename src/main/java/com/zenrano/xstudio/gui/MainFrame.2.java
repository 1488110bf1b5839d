package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.DatabaseSetup;
import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ResultsTabsPanel;
import acme.ThreadSafeTreeUtils;
import acme.TreeNode2;
import acme.TreeSpecHost;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CSplitPaneUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;

public class MainFrame
    implements ImportTask, IConstantsStyle, ChangeListener {

    Hashtable registry = new Hashtable();

    DashboardTaskTreeContainer dashboardTaskTree;

    DashboardTrackTreeContainer dashboardFirstPanel;
    DashboardTrackTreeContainer dashboardSecondPanel;

    JTabbedPane contentTabs;

    // left components
    SutTreeContainer sutTree;
    RequirementTreeContainer requirementTree;
    SpecTreeContainer specificationTree;
    TestTreeContainer testTree;
    CampaignTreePanel campaignTree;
    DefectTreePanel defectTree;
    ProjectTreePanel projectTree;
    UserTreeContainer userTree;
    AssetTreeContainer assetTree;
    AgentTreePanel agentTree;
    DocumentTreePanel documentTree;
    SqlReportTreeContainer documentTree2;

    JSplitPane mainSplitPane;
    JSplitPane detailSplitPane;
    JSplitPane reqSplit;
    JSplitPane assetSplitPane;
    JSplitPane campaignSplitPane;
    JSplitPane defectSplitPane;
    JSplitPane documentSplitPane;
    JSplitPane userSplitPane;
    JSplitPane assetSplitPane2;
    JSplitPane agentsSplit;
    JSplitPane agentSplitPane;
    JSplitPane sqlReportSplitPane;


    // right components
    public ResultsTabsPanel sutsIntro;
    public ResultsTabsPanel requirementsIntro;
    public ResultsTabsPanel specificationsIntro;
    public ResultsTabsPanel testsIntro;
    public ResultsTabsPanel campaignSplitState;
    public ResultsTabsPanel defectSplitState;
    public ResultsTabsPanel usersIntro;
    public ResultsTabsPanel assetsIntro;
    public ResultsTabsPanel sqlReportsIntro;

    private final Container container;

    private JTabbedPane tabbedPane;

    /**
     * Small opaque label. The max width is scaled, and the 2-pixel padding is scaled and
     * truncated; for example, scaleX 1.25 gives (int)2.5 = 2.
     */
    private JLabel createLabel(String t, Color bg) {
        JLabel result = new JLabel(t);
        result.setFont(FONT_SMALL_PLAIN);
        result.setBackground(bg);
        result.setForeground(COLOR_VERY_VERY_DARK_GREY);
        result.setOpaque(true);
        result.setMaximumSize(new CDimension(AppSettings.scaleX, 100, 14));
        result.setBorder(BorderFactory.createEmptyBorder((int)(2 * AppSettings.scaleX), (int)(2 * AppSettings.scaleX), (int)(2 * AppSettings.scaleX), (int)(2 * AppSettings.scaleX)));
        return result;
    }

    /**
     * Fills the given tabbed pane with "My tasks" plus the public and private track tabs and
     * returns that same pane. Null arguments only drop or blank their tab.
     */
    private JTabbedPane createTabbedPane(DashboardTaskTreeContainer taskTree, DashboardTrackTreeContainer tracks1, DashboardTrackTreeContainer tracks2, JTabbedPane projectTabbedPane) {

        JPanel p0 = new JPanel(new BorderLayout());
        if (taskTree != null && taskTree.getTreeFactory() != null) {
            p0.add(taskTree.getTreeFactory().getTreeComponent(), BorderLayout.CENTER);
            p0.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        }

        // tracks : public
        JScrollPane sp1 = null;
        if (tracks1 != null) {
            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(tracks1.getTracksComponent(), BorderLayout.CENTER);
            p2.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    
            sp1 = new JScrollPane(p2);
            // A step of 16 pixels per wheel or arrow click. The Swing default is 1, which makes
            // long track lists scroll very slowly.
            sp1.getVerticalScrollBar().setUnitIncrement(16);
            sp1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }
        
        // tracks : private
        JScrollPane sp2 = null;
        if (tracks2 != null) {
            JPanel p3 = new JPanel(new BorderLayout());
            p3.add(tracks2.getTracksComponent(), BorderLayout.CENTER);
            p3.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    
            sp2 = new JScrollPane(p3);
            sp2.getVerticalScrollBar().setUnitIncrement(16);
            sp2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        try {
            // Detach this frame as change listener before clearing, so removing and re-adding tabs
            // does not run stateChanged for each intermediate selection. Any exception here is
            // ignored, so a first build with no listener registered still goes on.
            projectTabbedPane.removeChangeListener(this);
        }
        catch (Exception ex) {
        }

        // rebuild the tabs
        projectTabbedPane.removeAll();
        projectTabbedPane.addTab(AppSettings.localization.getTerm("label.My_tasks"), p0);
        if (sp1 != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.Public_tracks"), sp1);
        }
        else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.Public_tracks"), Box.createGlue());
        }
        if (sp2 != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.My_private_tracks"), sp2);
        }
        else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.My_private_tracks"), Box.createGlue());
        }
    
        // Re-attach only after all tabs exist, so the listener sees the final tab set.
        projectTabbedPane.addChangeListener(this);

        try {
            // Restore the saved selection. An index outside the rebuilt tab count throws
            // IndexOutOfBoundsException, which is ignored, so the pane keeps its default selection
            // instead of failing. For example, index 2 with only "My tasks" present leaves tab 0
            // selected.
            projectTabbedPane.setSelectedIndex(AppSettings.pendingTestCount);
        }
        catch (Exception ex) {
        }

        return projectTabbedPane;
    }

    /**
     * Wraps a tree container and its property panel in the given split pane, restoring the last
     * saved divider position for that tree type. When the container or its factory is null, it
     * returns glue so the caller still has a component to place in the tab.
     */
    private JComponent createTreePanel(TreeContainerBase treeContainer, JSplitPane treeSplit, ResultsTabsPanel intro) {
        if (treeContainer != null && treeContainer.getTreeFactory() != null) {
            JPanel tree = new JPanel(new BorderLayout());

            treeSplit.setLeftComponent(treeContainer.getTreeFactory().getTreeComponent());
            treeSplit.setRightComponent(intro.getCore());
            treeSplit.setOneTouchExpandable(true);
            // The divider width scales with the UI factor and is truncated to int. For example, a
            // scaleX of 1.5 gives (int)22.5 = 22 pixels.
            treeSplit.setDividerSize((int)(15 * AppSettings.scaleX));
            treeSplit.setContinuousLayout(true);

            treeSplit.setUI(new CSplitPaneUI(AppSettings.scaleX));

            // -1 means no saved position: the divider is left where the split pane's own layout
            // puts it.
            int dividerLocation = -1;

            // Each tree type has its own saved divider location, picked by the concrete container
            // class. An unlisted class is only traced, and the divider is left as is.
            if (treeContainer instanceof SutTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationSut;
            }
            else if (treeContainer instanceof RequirementTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationRequirement;
            }
            else if (treeContainer instanceof SpecTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationSpecification;
            }
            else if (treeContainer instanceof TestTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationTest;
            }
            else if (treeContainer instanceof CampaignTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationCampaign;
            }
            else if (treeContainer instanceof DefectTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationDefect;
            }
            else if (treeContainer instanceof ProjectTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationProject;
            }
            else if (treeContainer instanceof UserTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationUser;
            }
            else if (treeContainer instanceof AgentTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationAgent;
            }
            else if (treeContainer instanceof DocumentTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationDocument;
            }
            else if (treeContainer instanceof SqlReportTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationSqlReport;
            }
            else if (treeContainer instanceof AssetTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationAsset;
            }
            else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[mainframe     ]  ", "invalid tree container !");
            }

            if (dividerLocation != -1) {
                treeSplit.setDividerLocation(dividerLocation);
            }

            // The ancestor-of-focused-component map is used because focus sits in the tree inside
            // the split, not on the split pane itself.
            InputMap im = treeSplit.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // the up/down keys must not move the divider
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");

            tree.add(treeSplit, BorderLayout.CENTER);
            tree.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 0));

            return tree;
        }
        else {
            return (JComponent)Box.createGlue();
        }
    }


    public UserTreeContainer getUserTree() {
        return userTree;
    }

    public AgentTreePanel getAgentTree() {
        return agentTree;
    }

    public DocumentTreePanel getDocumentTree() {
        return documentTree;
    }

    public SutTreeContainer getSutTree() {
        return sutTree;
    }

    public RequirementTreeContainer getRequirementTree() {
        return requirementTree;
    }

    public SpecTreeContainer getSpecificationTree() {
        return specificationTree;
    }

    public ProjectTreePanel getProjectTree() {
        return projectTree;
    }

    public TestTreeContainer getTestTree() {
        return testTree;
    }

    public CampaignTreePanel getCampaignTree() {
        return campaignTree;
    }

    public DefectTreePanel getDefectTree() {
        return defectTree;
    }

    public SqlReportTreeContainer getSqlReportTree() {
        return documentTree2;
    }

    public AssetTreeContainer getAssetTree() {
        return assetTree;
    }

    public JSplitPane getUserSplitPane() {
        return userSplitPane;
    }

    public JSplitPane getSqlReportSplitPaneA() {
        return agentsSplit;
    }

    public JSplitPane getSqlReportSplitPaneB() {
        return agentSplitPane;
    }

    public JSplitPane getSutSplitPane() {
        return mainSplitPane;
    }

    public JSplitPane getRequirementSplitPane() {
        return detailSplitPane;
    }

    public JSplitPane getSpecificationSplitPane() {
        return reqSplit;
    }

    public JSplitPane getDocumentSplitPane() {
        return documentSplitPane;
    }

    public JSplitPane getCampaignSplitPane() {
        return assetSplitPane;
    }

    public JSplitPane getDefectSplitPane() {
        return campaignSplitPane;
    }

    public JSplitPane getProjectSplitPane() {
        return defectSplitPane;
    }

    public JSplitPane getTestSplitPane() {
        return sqlReportSplitPane;
    }

    public JSplitPane getAssetSplitPane() {
        return assetSplitPane2;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Installs the panel as the split pane's right component and makes it the current session. The
     * divider position is read first and written back, so swapping the right component does not
     * move the divider.
     */
    public void refreshPropertyPanel(JSplitPane splitPane, ResultsTabsPanel mp) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "Refreshing property panel with " + mp + "...");

        AppSettings.currentSession = mp;

        int l = splitPane.getDividerLocation();

        splitPane.setRightComponent(mp.getCore());
        splitPane.setDividerLocation(l);
        splitPane.revalidate();
    }


    /**
     * A null split pane means the dashboard task tree: its panel replaces tab index 1 of the main
     * tabbed pane. Otherwise only the left component is swapped, and the divider position is kept.
     */
    private void refreshLeftTree(JSplitPane splitPane, TreeSpecHost tx) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "Refreshing left tabbed pane...");

        if (splitPane == null) {
            tabbedPane.setComponentAt(1, dashboardTaskTree.getTreePanel());
            tabbedPane.revalidate();
        }
        else {
            int l = splitPane.getDividerLocation();

            splitPane.setLeftComponent(tx.getTreeFactory().getTreeComponent());
            splitPane.setDividerLocation(l);
            splitPane.revalidate();
        }
    }


    // requirements
    public void refreshRequirementTreeSelected() {
        // Rebuilds from the server model and keeps the current selection.
        refreshRequirementTreeNode(true, null, false);
    }

    public void refreshRequirementTreeLocal() {
        // Rebuilds from the local model and keeps the current selection.
        refreshRequirementTreeNode(true, null, true);
    }

    public void refreshRequirementTree(boolean reselectPreviouslySelectedNode) {
        refreshRequirementTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Rebuilds the requirement tree while keeping the user's view. Expanded paths, collapsed nodes
     * and the node to select, with its parent's id, are all captured from the old container before
     * it is thrown away. If no tree exists yet, it is created instead.
     * reselectPreviouslySelectedNode takes priority over uniqueIdToSelect when capturing state.
     */
    public void refreshRequirementTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (requirementTree != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing req tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            // Every path that does this is closed by setStudioVisible(false) further on. A new
            // early return would skip the closing call.
            DatabaseSetup.setStudioVisible(true);

            // Captured before the container is replaced, because the new container starts with no
            // expansion state.
            Vector expansions = requirementTree.getTreeFactory().getExpandedPaths();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = requirementTree.getTreeFactory().getSelectedUniqueId();
                try {
                    // With nothing selected, getSelectedNode() fails here. The exception is
                    // ignored, so only the parent id stays null, and a selected root also leaves
                    // it null.
                    FilterableTreeNode tn = (FilterableTreeNode)requirementTree.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        // An id missing from the node map fails the cast chain. The exception is
                        // ignored and the parent id stays null.
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)requirementTree.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            ArrayList collapsedNodes = requirementTree.getTreeFactory().getCollapsedNodes();

            // The old tree component is emptied before the reference is replaced, so the old
            // container's children are not left attached.
            requirementTree.getTreeFactory().getTreeComponent().removeAll();
            requirementTree = new RequirementTreeContainer(this, fromLocalModel);

            // Restore the view state captured above on the freshly built tree.
            requirementTree.getTreeFactory().setExpandedPaths(expansions);
            requirementTree.getTreeFactory().setCollapsedNodes(collapsedNodes);

            LoginScreen.grantFolderAccess();
            refreshPropertyPanel(AppSettings.mainPanels.requirementSplit, AppSettings.mainPanels.requirementPropertyPanel);

            // The previously selected node is reselected only when no explicit id was passed. An
            // explicit id is selected through ThreadSafeTreeUtils and also brings its tab to the
            // front. If neither applies, nothing is selected.
            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(requirementTree.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(requirementTree.getTreeFactory(), uniqueIdToSelect, false);
                    // AppSettings.savedItems is used as the index of the requirement tab here and
                    // below.
                    selectTab(AppSettings.savedItems);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            // First build: when the requirement tab index is positive, the tree panel is created
            // and placed into that tab of the main pane.
            if (AppSettings.savedItems > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing req tree...");

                DatabaseSetup.setStudioVisible(true);

                requirementTree = new RequirementTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                tabbedPane.setComponentAt(AppSettings.savedItems, createTreePanel(requirementTree, detailSplitPane, requirementsIntro));
                tabbedPane.revalidate();

                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)requirementTree.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    // Here the parent id is computed after the tree is built, because no earlier
                    // tree existed to read it from.
                    selectTreeNode(requirementTree.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppSettings.savedItems);
                }

                DatabaseSetup.setStudioVisible(false);
            }
            else {
                // Always true in this branch. The tree is created without being placed in any tab.
                if (AppSettings.savedItems <= 0) {
                  CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing req tree...");

                    DatabaseSetup.setStudioVisible(true);

                    requirementTree = new RequirementTreeContainer(this, fromLocalModel);

                    LoginScreen.grantFolderAccess();

                    DatabaseSetup.setStudioVisible(false);
                }
            }
        }
    }


    // sql reports
    public void refreshSqlReportTreeSelected() {
        refreshSqlReportTreeNode(true, null, false);
    }

    public void refreshSqlReportTreeLocal() {
        refreshSqlReportTreeNode(true, null, true);
    }

    public void refreshSqlReportTree(boolean reselectPreviouslySelectedNode) {
        refreshSqlReportTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Same rebuild as the requirement tree, for the SQL report tree. AppSettings.queueLength
     * serves as its tab index, and no tree is built when that index is not positive.
     */
    public void refreshSqlReportTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (documentTree2 != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing sql report tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            DatabaseSetup.setStudioVisible(true);

            Vector expansions = documentTree2.getTreeFactory().getExpandedPaths();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = documentTree2.getTreeFactory().getSelectedUniqueId();
                try {
                    FilterableTreeNode tn = (FilterableTreeNode)documentTree2.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)documentTree2.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            ArrayList collapsedNodes = documentTree2.getTreeFactory().getCollapsedNodes();

            // Clear the old component before replacing the container reference, as for the
            // requirement tree.
            documentTree2.getTreeFactory().getTreeComponent().removeAll();
            documentTree2 = new SqlReportTreeContainer(this, fromLocalModel);

            documentTree2.getTreeFactory().setExpandedPaths(expansions);
            documentTree2.getTreeFactory().setCollapsedNodes(collapsedNodes);

            LoginScreen.grantFolderAccess();
            refreshPropertyPanel(AppSettings.mainPanels.sqlReportSplit, AppSettings.mainPanels.sqlReportPropertyPanel);

            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(documentTree2.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(documentTree2.getTreeFactory(), uniqueIdToSelect, false);
                    selectTab(AppSettings.queueLength);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            // Lazy first build, only when the SQL report tab index is positive.
            if (AppSettings.queueLength > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing sql report tree...");

                DatabaseSetup.setStudioVisible(true);

                documentTree2 = new SqlReportTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                tabbedPane.setComponentAt(AppSettings.queueLength, createTreePanel(documentTree2, sqlReportSplitPane, sqlReportsIntro));
                tabbedPane.revalidate();

                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)documentTree2.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    selectTreeNode(documentTree2.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppSettings.queueLength);
                }

                DatabaseSetup.setStudioVisible(false);
            }
        }
    }


    // assets
    public void refreshAssetTreeSelected() {
        refreshAssetTreeNode(true, null, false);
    }

    public void refreshAssetTreeLocal() {
        refreshAssetTreeNode(true, null, true);
    }

    public void refreshAssetTree(boolean reselectPreviouslySelectedNode) {
        refreshAssetTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Same rebuild as the requirement tree, for the asset tree. AppSettings.pendingUpdates serves
     * as its tab index.
     */
    public void refreshAssetTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (assetTree != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing asset tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            DatabaseSetup.setStudioVisible(true);

            Vector expansions = assetTree.getTreeFactory().getExpandedPaths();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = assetTree.getTreeFactory().getSelectedUniqueId();
                try {
                    FilterableTreeNode tn = (FilterableTreeNode)assetTree.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)assetTree.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            ArrayList collapsedNodes = assetTree.getTreeFactory().getCollapsedNodes();

            // Clear the old component before replacing the container reference.
            assetTree.getTreeFactory().getTreeComponent().removeAll();
            assetTree = new AssetTreeContainer(this, fromLocalModel);

            assetTree.getTreeFactory().setExpandedPaths(expansions);
            assetTree.getTreeFactory().setCollapsedNodes(collapsedNodes);

            LoginScreen.grantFolderAccess();
            refreshPropertyPanel(AppSettings.mainPanels.assetSplit, AppSettings.mainPanels.assetPropertyPanel);

            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(assetTree.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(assetTree.getTreeFactory(), uniqueIdToSelect, false);
                    selectTab(AppSettings.pendingUpdates);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            // Lazy first build, only when the asset tab index is positive.
            if (AppSettings.pendingUpdates > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing asset tree...");

                DatabaseSetup.setStudioVisible(true);

                assetTree = new AssetTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                tabbedPane.setComponentAt(AppSettings.pendingUpdates, createTreePanel(assetTree, assetSplitPane2, assetsIntro));
                tabbedPane.revalidate();

                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)assetTree.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    selectTreeNode(assetTree.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppSettings.pendingUpdates);
                }

                DatabaseSetup.setStudioVisible(false);
            }
        }
    }


    // users
    public void refreshUserTreeSelected() {
        refreshUserTreeNode(true, null, false);
    }

    public void refreshUserTreeLocal() {
        refreshUserTreeNode(true, null, true);
    }

    public void refreshUserTree(boolean reselectPreviouslySelectedNode) {
        refreshUserTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Same rebuild as the requirement tree, for the user tree. AppSettings.openRequests serves as
     * its tab index.
     */
    public void refreshUserTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (userTree != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing user tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            DatabaseSetup.setStudioVisible(true);

            Vector expansions = userTree.getTreeFactory().getExpandedPaths();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = userTree.getTreeFactory().getSelectedUniqueId();
                try {
                    FilterableTreeNode tn = (FilterableTreeNode)userTree.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)userTree.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            ArrayList collapsedNodes = userTree.getTreeFactory().getCollapsedNodes();

            // Clear the old component before replacing the container reference.
            userTree.getTreeFactory().getTreeComponent().removeAll();
            userTree = new UserTreeContainer(this, fromLocalModel);

            userTree.getTreeFactory().setExpandedPaths(expansions);
            userTree.getTreeFactory().setCollapsedNodes(collapsedNodes);

            LoginScreen.grantFolderAccess();
            refreshPropertyPanel(AppSettings.mainPanels.userSplit, AppSettings.mainPanels.userPropertyPanel);

            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(userTree.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(userTree.getTreeFactory(), uniqueIdToSelect, false);
                    selectTab(AppSettings.openRequests);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            // Lazy first build, only when the user tab index is positive.
            if (AppSettings.openRequests > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing user tree...");

                DatabaseSetup.setStudioVisible(true);

                userTree = new UserTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                tabbedPane.setComponentAt(AppSettings.openRequests, createTreePanel(userTree, userSplitPane, usersIntro));
                tabbedPane.revalidate();

                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)userTree.getTreeFactory().getNodeMap().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((TreeNode2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    selectTreeNode(userTree.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppSettings.openRequests);
                }

                DatabaseSetup.setStudioVisible(false);
            }
        }
    }


    // specifications
    public void refreshSpecificationTreeSelected() {
        refreshSpecificationTreeNode(true, null, false);
    }

    public void refreshSpecificationTreeLocal() {
        refreshSpecificationTreeNode(true, null, true);
    }

    public void refreshSpecificationTree(boolean reselectPreviouslySelectedNode) {
        refreshSpecificationTreeNode(reselectPreviouslySelectedNode, null, false);
    }

}
