/*
 * Builds and keeps a tree-table view of requirement nodes. build fills shared base-class state
 * (root, indexes, readOnly, model, view, panel) and wires model, renderers, editors, scroll pane
 * and optional filter toolbar. propagateStatsUp sums counts and measures bottom-up from children
 * into non-leaf nodes before the table is shown. propagateCoverageStats does the same for coverage
 * results and runs again through refreshRootStats after setCoverageStatsOnNodes writes new
 * per-node stats. The select-state methods either push one state down a subtree or derive a
 * parent's state from its children. build must run first, since the other methods rely on the root
 * and context it and the constructor set.
 */
package acme;

import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class RequirementTreeFactory extends ObjectTreeManager implements ImportTask {
    // the table and toolbar of this tree, also held as the base class treeView and panelState
    private FactTable treeTable;
    /**
     * Created in build only when AppContext.showGrid is set; otherwise it stays null and
     * getTreeLayout returns null.
     */
    private FilterPanel coverageTable;

    /**
     * Installed only for the two container context types; for other contexts build leaves it null.
     */
    public TreeExpansionTracker5 nodeSelectionListener;

    /**
     * Stores only the host; build must run before the tree, panel or statistics methods are used.
     */
    public RequirementTreeFactory(TreeSpecHost context) {
        this.context = context;
    }

    /**
     * Delegates with an empty column vector, and the next overload adds a null filter-column
     * vector, so all three entry points end in the six-argument build.
     */
    public void build(short viewType, FilterableTreeNode rootNode, Hashtable nodeMap, Hashtable expansionMap) {
        this.build(viewType, new Vector(), rootNode, nodeMap, expansionMap);
    }

    public void build(short viewType, Vector selectedColumns, FilterableTreeNode rootNode, Hashtable nodeMap, Hashtable expansionMap) {
        this.build(viewType, selectedColumns, rootNode, null, nodeMap, expansionMap);
    }

    /**
     * Records view type, columns, root and both hash tables in base-class fields, derives
     * readOnly, then wires model, table, renderers, editors, scroll pane and toolbar in that
     * order; statistics are aggregated on the root before the table is created, so folder values
     * are already filled when it first renders.
     */
    public void build(short viewType, Vector selectedColumns, FilterableTreeNode rootNode, Vector filterColumns, Hashtable nodeMap, Hashtable expansionMap) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[req tree fact ]  ", "   > building tree...");

        this.rootType = viewType;
        this.allowedTypes = selectedColumns;
        this.rootNode = rootNode;
        this.extraTypes = filterColumns;
        this.nodeIndex = nodeMap;
        this.searchIndex = expansionMap;

        // View types 5, 7 and 8 are read-only: renderers get the flag, no cell editors are
        // installed and the viewport gets the read-only background.
        this.readOnly = viewType == 5 || viewType == 7 || viewType == 8;

        if (AppContext.showGrid) {
            // if the tree the coverage rests on (specifications or tests) is not built yet, build it
            // once (without switching tabs) and retry
            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                try {
                    // Only probes for a usable host tree; if it throws, that tree is refreshed
                    // once and the probe is repeated, and a second failure propagates.
                    AppSettings.contentPanel.getSpecificationTree().getTreeFactory().getNodeIndex();
                } catch (Exception exc) {
                    AppSettings.contentPanel.smartRefreshTrees((short) 5, false, null, false);
                    AppSettings.contentPanel.getSpecificationTree().getTreeFactory().getNodeIndex();
                }
            } else {
                // Same probe-and-refresh sequence, against the test tree, when specifications are
                // not part of the lifecycle.
                try {
                    AppSettings.contentPanel.getTestTree().getTreeFactory().getNodeIndex();
                } catch (Exception exc) {
                    AppSettings.contentPanel.smartRefreshTrees((short) 7, false, null, false);
                    AppSettings.contentPanel.getTestTree().getTreeFactory().getNodeIndex();
                }
            }
        }

        // A new model is created on every build; the sorter is given this same model, and the root
        // is attached before statistics are aggregated on it.
        treeAccess = new RequirementTreeModel(viewType);
        treeAccess.setSorter(new ColumnSorter((RequirementTreeModel) treeAccess));
        treeAccess.setRoot(rootNode);

        // Aggregation runs from the leaves up before the root's coverage percentage is recomputed,
        // so the root reflects fully updated children.
        this.propagateStatsUp(this.rootNode);
        ((RequirementNode) this.rootNode.getUserObject()).updateCoveragePercent();

        treeView = treeTable = new FactTable(treeAccess, this);
        // Only view type 6 lets the user select several separate row ranges; every other type
        // allows one contiguous range.
        if (viewType == 6) {
            treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        }
        treeTable.getTableHeader().setReorderingAllowed(false);
        treeTable.setAutoResizeMode(FactTable.AUTO_RESIZE_ALL_COLUMNS);

        // The model's width arrays are indexed by column, so each must hold at least
        // getColumnCount entries or this loop throws ArrayIndexOutOfBoundsException.
        for (int col = 0; col < treeAccess.getColumnCount(); col++) {
            treeTable.getColumnModel().getColumn(col).setPreferredWidth(((RequirementTreeModel) treeAccess).getPreferredWidths()[col]);
            treeTable.getColumnModel().getColumn(col).setMinWidth(((RequirementTreeModel) treeAccess).getMinimumWidths()[col]);
            treeTable.getColumnModel().getColumn(col).setMaxWidth(((RequirementTreeModel) treeAccess).getMaximumWidths()[col]);
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "setting renderer for the tree...");
        treeTable.getTree().setUI(new TreeRowPainter((short) 4, this.readOnly));

        // Container contexts get the filter renderer plus an expansion listener; any other host
        // gets the requirement renderer and a mouse handler registered for both clicks and motion.
        if (this.context instanceof com.zenrano.xstudio.gui.RequirementTreeContainer
                || this.context instanceof com.zenrano.xstudio.gui.TreeContainerPanel) {
            treeTable.getTree().setCellRenderer(new FilterTreeCellRenderer(this.readOnly));
            nodeSelectionListener = new TreeExpansionTracker5(this.context);
            treeTable.getTree().addTreeExpansionListener(nodeSelectionListener);
        } else {
            treeTable.getTree().setCellRenderer(new RequirementNodeRenderer(this.readOnly));

            TreeMouseHandler mouseHandler = new TreeMouseHandler(this);
            treeTable.addMouseListener(mouseHandler);
            treeTable.addMouseMotionListener(mouseHandler);
        }

        // Renderer and editor are chosen by comparing the model's class for each column with known
        // classes; a null entry or an unlisted class leaves the table's default for that column.
        for (int col = 0; col < treeAccess.getColumnCount(); col++) {
            Class rendererType = ((RequirementTreeModel) treeAccess).getRendererClasses()[col];
            if (rendererType != null) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "setting renderer for column " + col + "...");

                if (rendererType == CheckboxCellRenderer.class) {
                    // This is the only renderer that also receives selectStateMode from the base
                    // class.
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new CheckboxCellRenderer(treeTable, this.readOnly, selectStateMode));
                } else if (rendererType == CheckboxTableRendererVariant.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new CheckboxTableRendererVariant(treeTable, this.readOnly));
                } else if (rendererType == CheckBoxCellRenderer.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new CheckBoxCellRenderer(treeTable, this.readOnly));
                } else if (rendererType == PriorCellRenderer3.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new PriorCellRenderer3(treeTable, treeAccess, this.readOnly));
                } else if (rendererType == NodeCellRenderer2.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new NodeCellRenderer2(treeTable, treeAccess, this.readOnly));
                } else if (rendererType == ContentCellRenderer.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new ContentCellRenderer(treeTable, treeAccess, this.readOnly));
                } else if (rendererType == RadioCellRenderer.class) {
                    // The radio renderer and the action editor below also get both column vectors
                    // and this factory, so filterColumns is null when build came through the
                    // shorter overloads.
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new RadioCellRenderer(treeTable, selectedColumns, this, filterColumns, this.readOnly));
                } else if (rendererType == IdsCellRenderer.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new IdsCellRenderer(treeTable, this.readOnly));
                } else if (rendererType == StatsBarCellRenderer.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new StatsBarCellRenderer(treeTable, treeAccess, this.readOnly));
                } else if (rendererType == StatsProgressCellRenderer.class) {
                    treeTable.getColumnModel().getColumn(col).setCellRenderer(new StatsProgressCellRenderer(treeTable, treeAccess, this.readOnly));
                }
            }

            // Editors are installed only for views that are not read-only; read-only views keep
            // whatever editor the table supplies by default.
            if (!this.readOnly) {
                Class editorType = ((RequirementTreeModel) treeAccess).getEditorClasses()[col];

                if (editorType != null) {
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "setting editor for column " + col + "...");

                    if (editorType == CheckBoxCellEditor.class) {
                        treeTable.getColumnModel().getColumn(col).setCellEditor(new CheckBoxCellEditor(treeTable, this));
                    } else if (editorType == CheckboxCellEditor2.class) {
                        treeTable.getColumnModel().getColumn(col).setCellEditor(new CheckboxCellEditor2(treeTable, this));
                    } else if (editorType == ActionEditor.class) {
                        treeTable.getColumnModel().getColumn(col).setCellEditor(new ActionEditor(treeTable, selectedColumns, this, filterColumns, this.readOnly));
                    }
                }
            }
        }

        // The scroll pane is scaled by AppContext.scaleX, and its viewport background follows the
        // read-only flag, as the row painter does.
        this.scrollPane = new CScrollPane(AppContext.scaleX, treeTable);
        this.scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(this.readOnly));

        // bit flags handed to the filter panel
        long[] flags = new long[25];
        // Each bit is added at most once per slot, so += acts as a bitwise OR here: slot 0 ends as
        // 1 + 2 + 8 = 11 and slot 16 as 512.
        flags[0] += 1L;
        flags[0] += 2L;
        flags[0] += 8L;
        flags[16] += 512L;

        // Bit 1 of slot 24 is set for view types 0, 3, 4, 5 and 7, but not for 6 or 8.
        if (viewType == 0 || viewType == 3 || viewType == 4 || viewType == 5 || viewType == 7) {
            flags[24] += 1L;
        }

        // With permission 703, types 0 and 3 also get 8192, 16384, 8 and 16, so type 3 reaches 1 +
        // 8192 + 16384 + 8 + 16 = 24601.
        if ((viewType == 0 || viewType == 3) && AppContext.hasPermission(703)) {
            flags[24] += 8192L;
            flags[24] += 16384L;
            flags[24] += 8L;
            flags[24] += 16L;
        }

        // For type 3 hosted by a FilterRequestPanel whose parent is one of the listed panels, bits
        // 8 and 16 are withdrawn again, leaving 24577 in the example above.
        if (viewType == 3 && this.context instanceof FilterRequestPanel) {
            TreeNodeSource parent = ((FilterRequestPanel) this.context).getParent();
            if ((parent instanceof RequestPanel || parent instanceof FilterTreeHolder
                    || parent instanceof TestDependencyPanel || parent instanceof TestTreePanel
                    || parent instanceof CreateCampaignPanel || parent instanceof CopyCampaignPanel)
                    && AppContext.hasPermission(703)) {
                // Each bit is tested before subtracting, since subtracting a bit that is not set
                // would borrow from higher bits instead of clearing one.
                if ((flags[24] & 8L) == 8L) {
                    flags[24] -= 8L;
                }
                if ((flags[24] & 0x10L) == 16L) {
                    flags[24] -= 16L;
                }
            }
        }

        // Type 6, the view with multiple-interval selection, adds 16 to slot 1.
        if (viewType == 6) {
            flags[1] += 16L;
        }

        // Slot 1 gains 64 only when the host is a requirement tree container and the first
        // requirement database type is 1 or 2.
        if (this.context instanceof com.zenrano.xstudio.gui.RequirementTreeContainer
                && (AppContext.requirementDatabaseTypes[0] == 1
                || AppContext.requirementDatabaseTypes[0] == 2)) {
            flags[1] += 64L;
        }

        if (AppContext.showGrid) {
            this.panelState = this.coverageTable = new FilterPanel(this.context, flags, (short) 4, expansionMap);
            // View type 5 keeps the filter panel but hides its filter bar.
            if (viewType == 5) {
                this.coverageTable.hideFilterBar();
            }
        }

        // The toolbar sits on top only when a filter panel exists; the scroll pane always fills
        // the centre.
        this.panel = new JPanel(new BorderLayout());
        this.panel.setBorder(AppContext.dialogBorder);
        if (AppContext.showGrid) {
            this.panel.add(coverageTable.getToolbar(), "North");
        }
        this.panel.add(scrollPane, "Center");
    }

    /**
     * Recursively sums the children's statistics into every node whose kind is not 4.
     */
    public void propagateStatsUp(FilterableTreeNode node) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "recursively propagating (ascending) stats for node " + this.getNodePath(node) + "...");

        int nbRequirements = 0, nbSpecifications = 0, nbTests = 0;
        double score = 0;
        long lastModified = 0;
        long duration = 0;
        double weight = 0;
        long size = 0;
        long time = 0;

        RequirementNode nodeElement = ((RequirementNode) node.getUserObject());
        // Nodes of kind 4 end this pass: their own values are kept and their children, if any, are
        // not visited.
        if (nodeElement.getKind() != 4) {
            // Children are processed first so each child's totals are final before they are added
            // into this node.
            Enumeration en = node.children();
            while (en.hasMoreElements()) {
                this.propagateStatsUp(((FilterableTreeNode) en.nextElement()));
            }

            // Count arrays are sized from the SizeConstants tables, so each child's status,
            // priority and type arrays must be at least that long.
            int[] statusCounts = new int[SizeConstants.SMALL_SIZES.length];
            int[] priorCounts = new int[SizeConstants.MEDIUM_SIZES.length];
            int[] typeCounts = new int[SizeConstants.LARGE_SIZES.length];

            RequirementNode childNode;
            en = node.children();
            while (en.hasMoreElements()) {
                childNode = (RequirementNode) ((FilterableTreeNode) en.nextElement()).getUserObject();
                nbRequirements += childNode.getNbRequirements();
                nbSpecifications += childNode.getNbSpecifications();
                nbTests += childNode.getNbTests();
                score += childNode.getScore();
                lastModified += childNode.getLastModified();
                duration += childNode.getDuration();
                weight += childNode.getWeight();
                size += childNode.getSize();
                time += childNode.getTime();
                // Each child's coverage percentage is recomputed as its totals are read.
                childNode.updateCoveragePercent();

                // Per-category counts are summed only when the root-node or folder-node statistics
                // option is enabled; otherwise they stay zero and are not stored below.
                if (AppContext.applicationConfigBackup.statisticsRequirementsOnRootNodeEnabled || AppContext.applicationConfigBackup.statisticsRequirementsOnFolderNodesEnabled) {
                    for (int j = 0; j < SizeConstants.SMALL_SIZES.length; j++) {
                        statusCounts[j] += childNode.getStatusCounts()[j];
                    }
                    for (int j = 0; j < SizeConstants.MEDIUM_SIZES.length; j++) {
                        priorCounts[j] += childNode.getPriorityCounts()[j];
                    }
                    for (int j = 0; j < SizeConstants.LARGE_SIZES.length; j++) {
                        typeCounts[j] += childNode.getTypeCounts()[j];
                    }
                }
            }

            if (nodeElement != null) {
                nodeElement.setNbRequirements(nbRequirements);
                nodeElement.setNbSpecifications(nbSpecifications);
                nodeElement.setNbTests(nbTests);
                nodeElement.setScore(score);
                nodeElement.setLastModified(lastModified);
                // With at least one requirement, total duration is divided by the count in long
                // arithmetic before rounding (10 / 4 gives 2), that value goes to setKind and the
                // total to setDuration; with none, both stay unchanged and no division by zero
                // occurs.
                if (nbRequirements > 0) {
                    nodeElement.setKind((short) Math.round(duration / nbRequirements));
                    nodeElement.setDuration(duration);
                }
                nodeElement.setWeight(weight);
                nodeElement.setSize(size);
                // Same rule for time: a time of 9 over 2 requirements stores 4 through setFlags
                // and 9 through setTime.
                if (nbRequirements > 0) {
                    nodeElement.setFlags((short) Math.round(time / nbRequirements));
                    nodeElement.setTime(time);
                }

                if (AppContext.applicationConfigBackup.statisticsRequirementsOnRootNodeEnabled || AppContext.applicationConfigBackup.statisticsRequirementsOnFolderNodesEnabled) {
                    nodeElement.setStatusCounts(statusCounts);
                    nodeElement.setPriorityCounts(priorCounts);
                    nodeElement.setTypeCounts(typeCounts);
                }
            }
        }
    }

    /**
     * Recomputes coverage totals down to the leaves and back up; call it after leaf coverage
     * values change.
     */
    public void refreshRootStats() {
        this.propagateCoverageStats(this.rootNode);

        ((RequirementNode) this.rootNode.getUserObject()).updateCoveragePercent();
    }

    /**
     * Recursively sums the children's coverage statistics into every node whose kind is not 4.
     */
    public void propagateCoverageStats(FilterableTreeNode node) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "recursively propagating (ascending) stats for node " + this.getNodePath(node) + "...");

        int nbSuccess = 0, nbFailure = 0, nbIndefinite = 0, nbNotExecuted = 0, nbNotExecutable = 0;

        RequirementNode nodeElement = ((RequirementNode) node.getUserObject());
        // Kind 4 nodes keep the coverage stats set on them, for example by setNodeCoverageStats,
        // and only refresh their percentage.
        if (nodeElement.getKind() != 4) {
            Enumeration en = node.children();
            while (en.hasMoreElements()) {
                this.propagateCoverageStats(((FilterableTreeNode) en.nextElement()));
            }

            RequirementNode childNode;
            en = node.children();
            while (en.hasMoreElements()) {
                childNode = (RequirementNode) ((FilterableTreeNode) en.nextElement()).getUserObject();

                // When only selected nodes are shown, a child whose select state and filter state
                // are both 1 is left out of the sum and every other child counts: children with 3
                // and 2 successes, the second in states 1 and 1, give this node 3.
                if (this.context.getShowingOnlySelectedNodes()) {
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "only selected nodes are currently shown");
                    if (childNode.getSelectState() == 1
                            && childNode.getFilterState() == 1) {
                    } else {
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "this child node is currently selected (either manually or by the preset filter) : " + childNode.nbSuccess + "-" + childNode.nbFailure + "-" + childNode.nbIndefinite + "-" + childNode.nbNotExecuted + "-" + childNode.nbNotExecutable);
                        nbSuccess += childNode.nbSuccess;
                        nbFailure += childNode.nbFailure;
                        nbIndefinite += childNode.nbIndefinite;
                        nbNotExecuted += childNode.nbNotExecuted;
                        nbNotExecutable += childNode.nbNotExecutable;
                    }
                } else {
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "all nodes are currently shown: " + childNode.nbSuccess + "-" + childNode.nbFailure + "-" + childNode.nbIndefinite + "-" + childNode.nbNotExecuted + "-" + childNode.nbNotExecutable);
                    nbSuccess += childNode.nbSuccess;
                    nbFailure += childNode.nbFailure;
                    nbIndefinite += childNode.nbIndefinite;
                    nbNotExecuted += childNode.nbNotExecuted;
                    nbNotExecutable += childNode.nbNotExecutable;
                }
            }

            // A new stats object replaces the node's previous totals, and the counters start at
            // zero on each call, so repeated passes do not accumulate.
            nodeElement.setCoverageStats(new CCoverageStats(nbSuccess, nbFailure, nbIndefinite, nbNotExecuted, nbNotExecutable));

            nodeElement.updateCoveragePercent();
        } else {
            nodeElement.updateCoveragePercent();
        }
    }

    /**
     * @param node root of the subtree to update
     * @param state select state to apply to every node that is not frozen or signed
     */
    @Override
    public void setSelectStateAll(FilterableTreeNode node, short state) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "recursively setting node select state all for \"" + node.getUserObject() + "\" with state " + RequirementNode.selectStateName(state) + "...");

        RequirementNode nodeElement = ((RequirementNode) node.getUserObject());
        // Frozen or signed nodes keep their state, but the recursion below still descends into
        // their children.
        if (!nodeElement.isFrozenOrSigned()) {
            nodeElement.setSelectState(state);
        }

        Enumeration en = node.children();
        while (en.hasMoreElements()) {
            this.setSelectStateAll(((FilterableTreeNode) en.nextElement()), state);
        }
    }

    @Override
    public void updateSelectState(FilterableTreeNode node) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "checking node select state for " + node.getUserObject() + "...");

        RequirementNode nodeElement = ((RequirementNode) node.getUserObject());

        // Derives the state from direct children only: 2 if every counted child is 2, 1 if every
        // counted child is 1, otherwise 3; children in 2 and 1 together, or any child in 3, give
        // 3.
        boolean checked = false, unchecked = false;

        Enumeration en = node.children();
        while (en.hasMoreElements()) {
            short state = ((RequirementNode) ((FilterableTreeNode) en.nextElement()).getUserObject()).getSelectState();
            switch (state) {
                case 3:
                    checked = true;
                    unchecked = true;
                    break;

                case 2:
                    checked = true;
                    break;

                case 1:
                    unchecked = true;
                    break;

                // Unknown states are traced and ignored, so they set neither flag.
                default:
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[req tree fact ]  ", "state not identified");
            }

            // Once both flags are set the outcome is 3 whatever follows, so the scan stops early.
            if (checked && unchecked) {
                break;
            }
        }

        if (checked && !unchecked) {
            nodeElement.setSelectState((short) 2);
        } else if (!checked && unchecked) {
            nodeElement.setSelectState((short) 1);
        } else {
            // Also reached when no child set a flag, as for a node without children, which
            // therefore gets state 3.
            nodeElement.setSelectState((short) 3);
        }
    }

    /**
     * Replaces only this node's own stats; ancestors keep their old totals until refreshRootStats
     * or propagateCoverageStats runs.
     */
    public void setNodeCoverageStats(FilterableTreeNode node, CCoverageStats stats) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree fact ]  ", "setting node coverage stats for \"" + node.getUserObject() + "\" with " + stats + "...");

        RequirementNode nodeElement = ((RequirementNode) node.getUserObject());

        nodeElement.setCoverageStats(stats);
    }

    /**
     * Keys are tree nodes and values their CCoverageStats; all are stored first and the tree is
     * re-aggregated once at the end, so each parent total comes from the complete new set.
     */
    public void setCoverageStatsOnNodes(Hashtable coverageMap) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[req tree fact ]  ", "setting coverage stats on a list of nodes...");

        FilterableTreeNode node;

        Enumeration en = coverageMap.keys();
        while (en.hasMoreElements()) {
            node = ((FilterableTreeNode) en.nextElement());
            this.setNodeCoverageStats(node, ((CCoverageStats) coverageMap.get(node)));
        }

        refreshRootStats();
    }

    @Override
    public FilterPanel getTreeLayout() {
        return this.coverageTable;
    }

    /**
     * Reports kind 4, the same kind value the statistics passes stop at.
     */
    @Override
    public short getDefaultType() {
        return 4;
    }
}
