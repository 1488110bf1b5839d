package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import javax.swing.JToggleButton;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Static helpers behind tree and table actions. Each one dispatches on the concrete container
 * type, and the preset filter run is tracked in the static fields below.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread {

    private static com.zenrano.xstudio.gui.IconDialog guiPanel;
    private static com.zenrano.xstudio.gui.IconDialog copySutDialog;
    protected static ProgressMonitor progressMonitor;
    protected static PresetFilterWorker pdfReport;
    /**
     * These fields hold only one filter run at a time. A new call to applyPresetFilter overwrites
     * the monitor, worker and timer references.
     */
    protected static FilterThread currentTask;
    /**
     * threadState is never assigned in this class, so it must be set before applyPresetFilter
     * runs. Otherwise the synchronized block throws NullPointerException.
     */
    protected static CThreadState threadState;
    protected static Timer filterTimer;
    protected static CThread workerThread;


    /**
     * The instanceof chain is tested top to bottom, and the first match wins. A subtype must sit
     * above its supertype, or it takes the supertype's branch. Top-level trees are reloaded
     * through the toolbar panel, and embedded sub-trees through their owner panel. An unknown type
     * is only traced at level 2, and nothing is reloaded.
     */
    public static void refreshTree(TreeSpecHost node) {
        if (node instanceof com.zenrano.xstudio.gui.DashboardTaskTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "refreshing dashboard task tree...");
            AppSettings.toolbarPanel.initDashboardTaskTree();
        } else if (node instanceof com.zenrano.xstudio.gui.UserTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing user tree...");
            AppSettings.toolbarPanel.refreshUserTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.SutTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut tree...");
            AppSettings.toolbarPanel.refreshSpecificationTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.AgentTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing agent tree...");
            AppSettings.toolbarPanel.refreshAgentTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.DocumentTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing document tree...");
            AppSettings.toolbarPanel.refreshDocumentTreeSelected();
        }  else if (node instanceof com.zenrano.xstudio.gui.RequirementTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req tree...");
            // The trigger runs before the reload. Any result other than 1 is only traced at level
            // 1, and the reload still happens.
            if (AppSettings.trigger != null) {
              if (AppSettings.trigger.onRequirementsTreeRefreshed().getResult() != 1) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onRequirementsTreeRefreshed() returned a failure!");
                }
            }
            AppSettings.toolbarPanel.refreshRequirementTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.SpecTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec tree...");
            AppSettings.toolbarPanel.refreshSpecTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.TestTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test tree...");
            if (AppSettings.trigger != null) {
              if (AppSettings.trigger.onTestsTreeRefreshed().getResult() != 1) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestsTreeRefreshed() returned a failure!");
                }
            }
            AppSettings.toolbarPanel.refreshTestTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.CampaignTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing campaign tree...");
            AppSettings.toolbarPanel.refreshCampaignTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.ProjectTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing project tree...");
            AppSettings.toolbarPanel.refreshProjectTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.DefectTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing defect tree...");
            if (AppSettings.trigger != null) {
              if (AppSettings.trigger.onBugsTreeRefreshed().getResult() != 1) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onBugsTreeRefreshed() returned a failure!");
                }
            }
            AppSettings.toolbarPanel.reloadDefectTree();
        } else if (node instanceof com.zenrano.xstudio.gui.SqlReportTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sql report tree...");
            AppSettings.toolbarPanel.refreshSqlReportTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.AssetTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing asset tree...");
            AppSettings.toolbarPanel.refreshAssetTreeSelected();
    	} else if (node instanceof SutTreeDisplayPanel) {
            // The owner panel decides what gets reloaded. An owner that is neither type is only
            // traced.
            if (((SutTreeDisplayPanel) node).getOwnerPanel() instanceof ItemDetailPanel) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec - sut tree...");
                ((ItemDetailPanel) ((SutTreeDisplayPanel) node).getOwnerPanel()).loadCoverage();
            } else if (((SutTreeDisplayPanel) node).getOwnerPanel() instanceof ProjectSettings) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - sut tree...");
                ((ProjectSettings) ((SutTreeDisplayPanel) node).getOwnerPanel()).reloadCoverage();
            } else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                        "undetermined sub-tree container ! " + node);
            }
        } else if (node instanceof SelectableTreePanel2) {
            if (((SelectableTreePanel2) node).getOwnerPanel() instanceof MainWindow) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut - spec tree...");
                ((MainWindow) ((SelectableTreePanel2) node).getOwnerPanel()).refreshCoverageTab();
            } else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                        "undetermined sub-tree container ! " + node);
            }
        } else if (node instanceof SutTestPanel) {
            if (((SutTestPanel) node).getOwnerPanel() instanceof MainWindow) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut - test tree...");
                ((MainWindow) ((SutTestPanel) node).getOwnerPanel()).refreshCoverageTab();
            } else if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementEditPanel) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req - test tree...");
                if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementEditPanel) {
                    ((RequirementEditPanel) ((SutTestPanel) node).getOwnerPanel()).refreshCoverageTree();
                } else if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementDetailsPanel) {
                    ((RequirementDetailsPanel) ((SutTestPanel) node).getOwnerPanel()).refreshCoverage();
                } else if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementDetailsPanel3) {
                    ((RequirementDetailsPanel3) ((SutTestPanel) node).getOwnerPanel()).refresh();
                }
            } else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                        "undetermined sub-tree container ! " + node);
            }
        } else if (node instanceof SutTreePanel2) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut - req tree...");
            ((MainWindow) ((SutTreePanel2) node).getOwnerPanel()).refreshCoverageTab();
        } else if (node instanceof RequirementTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req - sut tree...");
            if (((RequirementTreePanel) node).getOwnerPanel() instanceof RequirementEditPanel) {
                ((RequirementEditPanel) ((RequirementTreePanel) node).getOwnerPanel()).refreshCoverageTree();
            } else if (((RequirementTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel) {
                    ((RequirementDetailsPanel) ((RequirementTreePanel) node).getOwnerPanel()).refreshCoverage();
            	} else if (((RequirementTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel3) {
            		((RequirementDetailsPanel3) ((RequirementTreePanel) node).getOwnerPanel()).refresh();
            }
        } else if (node instanceof ReqSpecTreePanel) {
        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req - spec tree...");
            if (((ReqSpecTreePanel) node).getOwnerPanel() instanceof RequirementEditPanel) {
                ((RequirementEditPanel) ((ReqSpecTreePanel) node).getOwnerPanel()).refreshCoverageTree();
            } else if (((ReqSpecTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel) {
                ((RequirementDetailsPanel) ((ReqSpecTreePanel) node).getOwnerPanel()).refreshCoverage();
        	} else if (((ReqSpecTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel3) {
        		((RequirementDetailsPanel3) ((ReqSpecTreePanel) node).getOwnerPanel()).refresh();
        	}
        } else if (node instanceof SpecRequestPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec - req tree...");
            ((ItemDetailPanel) ((SpecRequestPanel) node).getOwnerPanel()).loadCoverage();
        } else if (node instanceof SpecTestTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec - test tree...");
            ((ItemDetailPanel) ((SpecTestTreePanel) node).getOwnerPanel()).loadCoverage();
        } else if (node instanceof AuthTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - user tree...");
            ((ProjectSettings) ((AuthTreePanel) node).getOwnerPanel()).reloadAuthor();
        } else if (node instanceof TestSpecPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - spec tree...");
            ((ProjectSettings) ((TestSpecPanel) node).getOwnerPanel()).reloadCoverage();
        } else if (node instanceof SelectedNodesPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - req tree...");
            // An owner that is neither ProjectSettings nor Campaign is left as is, with no trace.
            BasePanel2 gui = ((SelectedNodesPanel) node).getOwnerPanel();
            if (gui instanceof ProjectSettings) {
                ((ProjectSettings) gui).reloadCoverage();
            } else if (gui instanceof Campaign) {
                ((Campaign) gui).refreshTreeNode();
            }
        } else if (node instanceof TestDependencyPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "refreshing test - dependencies tree...");
            // Direction 1 reloads the "from" tree and 2 the "to" tree. Any other value does
            // nothing.
            if (((TestDependencyPanel) node).getDependencyDirection() == 1) {
                ((DependenciesPanel) ((TestDependencyPanel) node).getDependenciesPanel()).refreshFromTree();
            } else if (((TestDependencyPanel) node).getDependencyDirection() == 2) {
                ((DependenciesPanel) ((TestDependencyPanel) node).getDependenciesPanel()).refreshToTree();
            }
        } else if (node instanceof SelectableTreePanel3) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing defect - test tree...");
            BasePanel2 gui = ((SelectableTreePanel3) node).getOwnerPanel();
            if (gui instanceof DefectTestsPanel) {
                ((DefectTestsPanel) gui).refreshTests();
            } else if (gui instanceof DefectTestsDialog) {
                ((DefectTestsDialog) gui).refreshLinkedTests();
            } else if (gui instanceof DefectTestsView) {
                ((DefectTestsView) gui).reloadTests();
            }
        } else if (node instanceof ListDisplayPanel2) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing defect - campaign tree...");
            BasePanel2 gui = ((ListDisplayPanel2) node).getOwnerPanel();
            if (gui instanceof Campaign) {
                ((Campaign) gui).reloadDetails();
            }
        } else if (node instanceof CampaignTestsPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing campaign - test tree...");
            ((CampaignResultsPanel) ((CampaignTestsPanel) node).getOwnerPanel()).refreshContent();
        } else if (node instanceof SessionDisplayPanel2) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "refreshing session - all results trees...");
            ((Campaign) ((SessionDisplayPanel2) node).getOwnerPanel()).refreshTreeNode();
        } else if (node instanceof SubSessionPanel) {
            // This branch and the next three only trace. No tree is reloaded for these containers.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing campaign tree...");
        } else if (node instanceof SubCasePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test tree...");
        } else if (node instanceof UserRightsPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing right tree...");
        } else if (node instanceof FilterConfPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "(NOT) refreshing filter tree...");
        } else {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                    "undetermined tree container ! " + node);
        }
    }

    /**
     * Expands tree
     */
    public static void expandAllNodes(TreeSpecHost node) {
        // The expand, collapse and expand-except helpers do nothing when the node or its tree
        // factory is null.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "expanding all nodes...");
        if ((node != null) && (node.getTreeFactory() != null)) {
            node.getTreeFactory().expandAllTree(true);
        }
    }

    /**
     * Expands tree excepted for testcases nodes
     */
    public static void expandAllNodesExceptTestcases(TreeSpecHost node) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                "expanding all nodes excepted for testcases...");
        if ((node != null) && (node.getTreeFactory() != null)) {
            node.getTreeFactory().expandNonLeaves(true);
        }
    }

    public static void collapseAllNodes(TreeSpecHost node) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "collapsing all nodes...");
        if ((node != null) && (node.getTreeFactory() != null)) {
            node.getTreeFactory().collapseAll();
        }
    }

    /**
     * The spec tree is refreshed only when the specification lifecycle setting is on. The
     * dashboard tree, the tracks and the session flush go through mainFrame after all the trees.
     */
    public static void refreshAllTrees(MainFrame mainFrame) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing all trees...");

        // Each call goes through refreshTree. A getter that returns a type not in its chain only
        // produces a trace.
        refreshTree(AppSettings.toolbarPanel.getTestTree());

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            refreshTree(AppSettings.toolbarPanel.getSpecificationTree());
        }

        refreshTree(AppSettings.toolbarPanel.getRequirementTree());
        refreshTree(AppSettings.toolbarPanel.getSutTree());
        refreshTree(AppSettings.toolbarPanel.getCampaignTree());
        refreshTree(AppSettings.toolbarPanel.getDefectTree());
        refreshTree(AppSettings.toolbarPanel.getProjectTree());
        refreshTree(AppSettings.toolbarPanel.getUserTree());
        refreshTree(AppSettings.toolbarPanel.getAssetTree());
        refreshTree(AppSettings.toolbarPanel.getAgentTree());
        refreshTree(AppSettings.toolbarPanel.getDocumentTree());
        refreshTree(AppSettings.toolbarPanel.getSqlReportTree());

        mainFrame.initDashboardTaskTree();

        mainFrame.initPublicTracks();
        mainFrame.initPrivateTracks();
        mainFrame.flushSession();
    }

    /**
     * node must be non-null and have a tree factory with a TreeTableModel2 model. There is no null
     * check here.
     */
    public static void applySelectedNodesFilter(TreeSpecHost node, boolean isActivated) {
        ObjectTreeManager treeFactory = node.getTreeFactory();
        TreeTableModel2 model = (TreeTableModel2) treeFactory.getTreeView().getModel();

        if (isActivated) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "hiding all non-selected "
                            +    "(manual selection AND preset filter) nodes...");

            // The node flag is set before the model filter is applied, so the flag already holds
            // the new value when filtering runs.
            node.setShowingOnlySelectedNodes(true);
            model.applyFilter(new ResultFilter());
        } else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

            node.setShowingOnlySelectedNodes(false);
            model.clearFilter();
        }
        // Stats are recomputed only for test trees. refreshModel runs last so the view redraws
        // after the filter and the stats change.
        if (treeFactory instanceof TestTreeFactory) {
            ((TestTreeFactory) treeFactory).refreshStats();
        }
        treeFactory.refreshModel();
    }

    /**
     * A null toggle leaves the filter unchanged, but stats and the model are still refreshed.
     */
    public static void applySelectedNodesFilterToggle(TreeSpecHost node, JToggleButton applySelectedItemsFilter) {
        ObjectTreeManager treeFactory = node.getTreeFactory();
        TreeTableModel2 model = (TreeTableModel2) treeFactory.getTreeView().getModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                        "hiding all non-selected "
                                +    "(manual selection AND preset filter) nodes...");
                // The button text names the opposite action. While filtering, it offers "show
                // all".
                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                node.setShowingOnlySelectedNodes(true);
                model.applyFilter(new ResultFilter());
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");
                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                node.setShowingOnlySelectedNodes(false);
                model.clearFilter();
            }
        }
        if (treeFactory instanceof TestTreeFactory) {
            ((TestTreeFactory) treeFactory).refreshStats();
        }
        treeFactory.refreshModel();
    }

    /**
     * Table variant: only the table model filter changes, and nothing else is refreshed. A null
     * toggle makes this a no-op. The three methods below follow the same rule.
     */
    public static void toggleUnselectedNodesTest(TestDetailPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getSelection().getTableView().getTableModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    public static void toggleUnselectedNodesExplanation(ExplanationDetailPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getSelection().getTableView().getTableModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    public static void toggleUnselectedNodesParamCombination(ParamCombinationPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getTable().getTableView().getTableModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    public static void toggleUnselectedNodesParams(ParamsDisplayPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getParamTable().getTableView().getTableModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    /**
     * The flag lives in AppSettings, so it affects every project tree view, not only the caller's.
     */
    public static void setTestFilterEnabled(ProjectTreeFactory pojo, boolean enabled) {
        AppSettings.hideEmpty = enabled;
        AppSettings.toolbarPanel.refreshProjectTreeSelected();
    }

    /**
     * The flag is global in the same way as in setTestFilterEnabled.
     */
    public static void setSpecFilterEnabled(ProjectTreeFactory pojo, boolean enabled) {
        AppSettings.showDetails = enabled;
        AppSettings.toolbarPanel.refreshProjectTreeSelected();
    }

    /**
     * The defect tree is always reloaded, whichever node is passed. Embedded defect lists also
     * reload their owner panel.
     */
    public static void applyContainerFilter(TreeSpecHost node, boolean enabled) {
        AppSettings.forceReload = enabled;
        AppSettings.toolbarPanel.refreshDefectTreeKeeping(false);
        // The main defect tree needs nothing beyond the reload above. An unrecognised owner inside
        // ListDisplayPanel2 is skipped with no trace.
        if (!(node instanceof com.zenrano.xstudio.gui.DefectTreePanel)) {
            if (node instanceof ListDisplayPanel2) {
                BasePanel2 gui = ((ListDisplayPanel2) node).getOwnerPanel();
                if (gui instanceof RequirementEditPanel) {
                    ((RequirementEditPanel) gui).reloadLinkedDefects();
                } else if (gui instanceof ItemDetailPanel) {
                    ((ItemDetailPanel) gui).loadDefects();
                } else if (gui instanceof ProjectSettings) {
                    ((ProjectSettings) gui).reloadDefects();
                } else if (gui instanceof Campaign) {
                    ((Campaign) gui).reloadDetails();
                } else if (gui instanceof MainWindow) {
                    ((MainWindow) gui).refreshDefects();
                }
            } else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ", "unknown conainer");
            }
        }
    }

    /**
     * operator is compared with localized combobox terms, so callers must pass the localized
     * string, not a fixed keyword.
     */
    public static void applyPresetFilter(TreeHost2 node, boolean enabled, String operator) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                "checking nodes matching preset " + "filter test (" + operator + ")...");

        if (enabled) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter enabled");

            FilterableTreeNode root = node.getTreeFactory().getRootNode();
            FilterableTreeNode oracleRoot = node.getFilterRootNode();

            if (root == null) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ",
                        "null root test tree node !!!");
            } else if (oracleRoot == null) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ",
                        "null root filter tree node !!!");
            } else {
                // The root user object is cast to TestNode. A tree whose root holds anything else
                // throws ClassCastException. Its test count becomes the progress maximum.
                int nbTestcases = ((TestNode) root.getUserObject()).getNbTests();

                // UIManager.put changes global Swing defaults. Every ProgressMonitor and option
                // pane created later uses this text and minimum size.
                UIManager.put("ProgressMonitor.progressText", "Test tree filtering");
                UIManager.put(
                        "OptionPane.minimumSize", new CDimension(AppSettings.scaleX, 400,
                        110));
                // With 0 tests, the minimum equals the maximum. The monitor is still created.
                progressMonitor = new ProgressMonitor(node.getParentComponent(), "Filtering...", "", 0, nbTestcases);
                // Both delays are 0, so the monitor may pop up at once instead of after Swing's
                // default wait.
                progressMonitor.setMillisToDecideToPopup(0);
                progressMonitor.setMillisToPopup(0);

                // Blocks the calling thread for 200 ms before the worker is built. On the event
                // thread, the UI stalls for that time.
                CUtils.sleep(200L);

                // an AND combination with no nodes of this type falls back to OR
                if ((operator.equals(AppSettings.localization.getTerm("combobox.AND")))
                        && (node.getTreeFactory().getNodesOfType((short) 6).size() == 0)) {
                    operator = AppSettings.localization.getTerm("combobox.OR");
                }

                // The worker gets the shared threadState, so the worker and the progress listener
                // see the same state object.
                pdfReport = new PresetFilterWorker(node, threadState, root, oracleRoot, operator);
                // javax.swing.Timer fires on the event thread every 200 ms. The listener gets the
                // timer, monitor, worker and state, so progress updates run on that thread.
                filterTimer = new Timer(200, null);
                ThreadProgressListener taskPerformer = new ThreadProgressListener(node, filterTimer, progressMonitor,
                        pdfReport, threadState);
                filterTimer.addActionListener(taskPerformer);

                // The state is set and notify is called while holding the lock, as Object.notify
                // requires. Otherwise it throws IllegalMonitorStateException. notify wakes only
                // one waiting thread.
                synchronized (threadState) {
                    threadState.setState((short) 2);
                    threadState.notify();
                }

                // The worker starts before the timer, so the first tick already finds it running.
                pdfReport.start();
                filterTimer.start();
            }
        } else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter disabled");

            // Disabling resets every node under the root to status 1. The model is then refreshed
            // so the tree shows the reset.
            node.getTreeFactory().setNodesStatus(node.getTreeFactory().getRootNode(), (short) 1);
            node.getTreeFactory().refreshModel();
        }
    }

}
