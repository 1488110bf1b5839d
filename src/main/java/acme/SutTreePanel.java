/*
 * Builds and serves a tree table of SUT nodes with aggregated statistics. buildTree stores its
 * arguments and fetches the requirement tree's node index when the grid is shown. It then creates
 * the table model and sums statistics from the leaves up. Next it builds the FactTable with
 * per-column renderers and editors picked from the model's class arrays, and wraps it with the
 * filter bar and info label. propagateStats and its static twin do the summing. The select-state
 * methods push a state down a subtree or derive a node's state from its children.
 * getCheckedNodeNames and getTreeLayout read rootNode and statsPanel, which buildTree sets.
 */
package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class SutTreePanel extends ObjectTreeManager implements ImportTask {

    /**
     * Created only when the context is a SutTreeContainer; stays null for any other context.
     */
    public TreeExpansionHandler2 expansionListener;
    /**
     * Requirement tree node index looked up by unique id; filled only when AppContext.showGrid is
     * on during a build.
     */
    Hashtable nodeIndex2;
    // the build arguments, table, toolbar and panel of this tree, also held as the base class
    // nodeIndex, searchIndex, treeView, panelState and panel
    private Hashtable nodeStats;
    private Hashtable selectionMap;
    /**
     * True for root types 5 and 8; it selects the compact renderers, tree painter and background,
     * and suppresses all cell editors.
     */
    private boolean compactMode;
    private FactTable treeTable;
    /**
     * Null unless AppContext.showGrid was on during the build, in which case getTreeLayout returns
     * null.
     */
    private FilterPanel statsPanel;
    private JPanel mainPanel;

    /**
     * Only stores the context; the tree, table and panel exist only after build is called.
     */
    public SutTreePanel(TreeSpecHost context) {
        this.context = context;
    }

    public void build(short rootType, FilterableTreeNode root, Hashtable nodeStats, Hashtable selectionMap) {
        // Passes on an empty allowed-types vector, and no extra types.
        build(rootType, new Vector(), root, nodeStats, selectionMap);
    }

    public void build(short rootType, Vector allowedTypes, FilterableTreeNode root, Hashtable nodeStats, Hashtable selectionMap) {
        buildTree(rootType, allowedTypes, root, null, nodeStats, selectionMap);
    }

    @SuppressWarnings("unchecked")
    public void buildTree(short rootType, Vector allowedTypes, FilterableTreeNode root, Vector extraTypes, Hashtable nodeStats, Hashtable selectionMap) {
        
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut tree fact ]  ", "   > building tree...");

        this.rootType = rootType;
        this.allowedTypes = allowedTypes;
        this.rootNode = root;
        this.extraTypes = extraTypes;
        this.nodeStats = nodeStats;
        this.selectionMap = selectionMap;
        this.nodeIndex = nodeStats;
        this.searchIndex = selectionMap;

        this.compactMode = rootType == 8 || rootType == 5 ? true : false;

        if (AppContext.showGrid) {
            try {
                // The node index comes from the requirement tree; propagateStats needs it to
                // resolve requirement ids into counts, and without it kind-11 children keep their
                // stored linked-item count.
                nodeIndex2 = AppSettings.contentPanel.getRequirementTree().getTreeFactory().getNodeIndex();
            } catch (Exception e) {
                // build the requirement tree (without switching tabs) and retry
                AppSettings.contentPanel.smartRefreshTrees((short) 4, false, null, false);
                // Retried once after building it; if this call fails too, the exception leaves
                // buildTree before any model or table exists.
                nodeIndex2 = AppSettings.contentPanel.getRequirementTree().getTreeFactory().getNodeIndex();
            }
        }
        
        // Each build creates a new model, replacing any earlier one; the sorter is given the model
        // it sorts.
        treeAccess = new SutTreeTableModel(rootType);
        ((SutTreeTableModel) treeAccess).setColumnSorter(new ColumnSortComparator((SutTreeTableModel) treeAccess));
        ((SutTreeTableModel) treeAccess).setRoot(root);

        // Totals are summed before the table exists, so its first paint shows them. The extra
        // refresh covers a kind-11 root, for which propagateStats changes and refreshes nothing.
        propagateStats(rootNode);
        ((SutNodeData) rootNode.getUserObject()).refreshDisplay();

        treeTable = new FactTable(treeAccess, this);
        treeView = treeTable;

        // Root types 6 and 7 get MULTIPLE_INTERVAL_SELECTION (2); every other type gets
        // SINGLE_INTERVAL_SELECTION (1).
        if (rootType != 7 && rootType != 6) {
            treeTable.getSelectionModel().setSelectionMode(1);
        } else {
            treeTable.getSelectionModel().setSelectionMode(2);
        }

        // 4 is JTable.AUTO_RESIZE_ALL_COLUMNS. With reordering off, view column i stays model
        // column i for the per-column setup below.
        treeTable.getTableHeader().setReorderingAllowed(false);
        treeTable.setAutoResizeMode(4);

        // The model's preferred, minimum and maximum width arrays must each have at least
        // getColumnCount entries.
        for (int i = 0; i < treeAccess.getColumnCount(); i++) {
            treeTable.getColumnModel().getColumn(i).setPreferredWidth(((SutTreeTableModel) treeAccess).getPreferredWidths()[i]);
            treeTable.getColumnModel().getColumn(i).setMinWidth(((SutTreeTableModel) treeAccess).getMinimumWidths()[i]);
            treeTable.getColumnModel().getColumn(i).setMaxWidth(((SutTreeTableModel) treeAccess).getMaximumWidths()[i]);
        }

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut tree fact ]  ", "setting renderer for the tree...");
        treeTable.getTree().setUI(new TreeRowPainter((short) 2, compactMode));
        // A SutTreeContainer context gets the SutTreeCellRenderer and an expansion listener; any
        // other context gets the plain renderer and a mouse handler for clicks and motion.
        if (this.context instanceof com.zenrano.xstudio.gui.SutTreeContainer) {
            treeTable.getTree().setCellRenderer(new SutTreeCellRenderer(compactMode));
            expansionListener = new TreeExpansionHandler2(context);
            treeTable.getTree().addTreeExpansionListener(expansionListener);
        } else {
            treeTable.getTree().setCellRenderer(new TreeNodeRendererPlain(compactMode));
            TreeMouseHandler mouseHand = new TreeMouseHandler(this);
            treeTable.addMouseListener(mouseHand);
            treeTable.addMouseMotionListener(mouseHand);
        }

        for (int i = 0; i < treeAccess.getColumnCount(); i++) {
            // Renderer classes are matched by identity; a null entry, or a class outside this
            // chain, leaves the table's default renderer on that column.
            Class c = ((SutTreeTableModel) treeAccess).getRendererClasses()[i];
            if (c != null) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut tree fact ]  ", "setting renderer for column " + i + "...");
                if (c == CheckboxCellRenderer.class) {
                    // Only the checkbox renderer is given selectStateMode, a field inherited from
                    // the base class.
                    treeTable.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(treeTable, compactMode, selectStateMode));
                } else if (c == CheckboxTableRendererVariant.class) {
                    treeTable.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(treeTable, compactMode));
                } else if (c == StatsCellRenderer6.class) {
                    treeTable.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer6(treeTable, (SutTreeTableModel) treeAccess, compactMode));
                } else if (c == RadioCellRenderer.class) {
                    treeTable.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeTable, allowedTypes, this, extraTypes, compactMode));
                } else if (c == StatsCellRenderer11.class) {
                    treeTable.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer11(treeTable, (SutTreeTableModel) treeAccess, compactMode));
                } else if (c == ProgressCellRenderer2.class) {
                    treeTable.getColumnModel().getColumn(i).setCellRenderer(new ProgressCellRenderer2(treeTable, (SutTreeTableModel) treeAccess, compactMode));
                }
            }
            // Editors are installed only in full mode, so compact trees get no cell editors at
            // all.
            if (!compactMode) {
                Class cEd = ((SutTreeTableModel) treeAccess).getEditorClasses()[i];
                if (cEd != null) {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut tree fact ]  ", "setting editor for column " + i + "...");
                    if (cEd == CheckBoxCellEditor.class) {
                        treeTable.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeTable, this));
                    } else if (cEd == CheckboxCellEditor2.class) {
                        treeTable.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(treeTable, this));
                    } else if (cEd == ActionEditor.class) {
                        treeTable.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeTable, allowedTypes, this, extraTypes, compactMode));
                    }
                }
            }
        }

        // The viewport takes the tree painter's background color for this mode, so space below the
        // last row uses the same color as the tree.
        scrollPane = new CScrollPane(AppSettings.scaleX, treeTable);
        scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(compactMode));

        // characteristic flags handed to the filter panel
        long[] visibilityFlags = new long[25];
        // Adding to zero sets the bits: entry 0 ends as 1 + 2 + 8 = 11 and entry 16 as 512, while
        // entries 24 and 1 gain bits only for the root types and context tested below.
        visibilityFlags[0] += 1L;
        visibilityFlags[0] += 2L;
        visibilityFlags[0] += 8L;
        visibilityFlags[16] += 512L;
        if (rootType == 1 || rootType == 2 || rootType == 8) {
            visibilityFlags[24] += 1L;
        }
        if (rootType == 6 || rootType == 7) {
            visibilityFlags[1] += 8L;
        }
        // Set under the same context test that picked the renderer above.
        if (this.context instanceof com.zenrano.xstudio.gui.SutTreeContainer) {
            visibilityFlags[1] += 64L;
        }

        // The first argument is true when the plugin key passed here has no entry in
        // pluginVersions; the label is added below only if isShown reports true.
        InfoLabel2 il = new InfoLabel2(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.quality_metrics", AppSettings.buildCodeTwo));
        if (AppContext.showGrid) {
            // The filter panel also becomes the base panelState; for root type 8 its filter bar is
            // hidden.
            statsPanel = new FilterPanel(context, visibilityFlags, (short) 2, selectionMap);
            panelState = statsPanel;
            if (rootType == 8) {
                statsPanel.hideFilterBar();
            }
        }
        JPanel treeStatsPanel = new JPanel(new BorderLayout());
        // Same test as above, so statsPanel is non-null whenever its bar is added.
        if (AppContext.showGrid) {
            treeStatsPanel.add(statsPanel.getFilterBar(), BorderLayout.NORTH);
        }
        if (il.isShown()) {
            treeStatsPanel.add(il.asLabel(), BorderLayout.CENTER);
        }

        // The filter bar and info label sit above the scrolling table; the result is published as
        // the base panel.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.dialogBorder);
        mainPanel.add(treeStatsPanel, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        panel = mainPanel;

    }

    /**
     * Recursively aggregates the statistics of the children into each node, from the leaves up.
     */
    public void propagateStats(FilterableTreeNode node) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut tree fact ]  ", "recursively propagating (ascending) stats for node " + getNodePath(node) + "...");

        // Accumulators pair with the getter they sum, not with their names. duration sums
        // getWeight, weight sums getCount, richness sums getTotalDuration and times sums
        // getTotalScore. totalWeight sums getTotalSize, totalLinks getTotalTime, totalAge
        // getTotalWeight, totalPassed getTotalLinks and totalFailed getTotalAge. Each is written
        // back through the setter of the same getter name.
        int nbUnits = 0;
        int nbLinks = 0;
        double duration = 0;
        long weight = 0;
        long richness = 0;
        double times = 0;
        long totalWeight = 0;
        long totalLinks = 0;
        double totalAge = 0;
        long totalPassed = 0;
        long totalFailed = 0;
        int totalSuccess = 0;
        int totalFailure = 0;
        int totalIndefinite = 0;
        int totalNotExecuted = 0;
        int totalNotExecutable = 0;

        SutNodeData data = (SutNodeData) node.getUserObject();
        // A kind-11 node is not aggregated: its own values stay as they are and its children are
        // not visited.
        if (data.getKind() != 11) {
            
            // The first pass finishes every child subtree before the second pass reads the
            // children, so each parent sums final child totals rather than stale ones.
            Enumeration childChildren = node.children();
            while (childChildren.hasMoreElements()) {
                FilterableTreeNode c2 = (FilterableTreeNode) childChildren.nextElement();
                propagateStats(c2);
            }

            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                FilterableTreeNode c = (FilterableTreeNode) children.nextElement();
                SutNodeData cd = (SutNodeData) c.getUserObject();
                // count the items linked to the mapped requirements, depending on the trace mode
                if (cd.getKind() == 11 && nodeIndex2 != null) {
                    // requirementIds must be non-null and hold Integer values for kind-11
                    // children.
                    ArrayList mappedIds = cd.requirementIds;
                    int nbMatches = 0;
                    Iterator justLinked = mappedIds.iterator();
                    while (justLinked.hasNext()) {
                        int id = (Integer) justLinked.next();
                        String uid = NodeInfo2.uniqueIdFor((short) 4, id);
                        FilterableTreeNode target = (FilterableTreeNode) nodeIndex2.get(uid);
                        if (target != null) {
                            RequirementNode content = (RequirementNode) target.getUserObject();
                            if (AppSettings.defaultTraceType == 1) {
                                nbMatches++;
                            } else if (AppSettings.defaultTraceType == 2) {
                                nbMatches += content.getNbSpecifications();
                            } else if (AppSettings.defaultTraceType == 3) {
                                nbMatches += content.getNbTests();
                            }
                        }
                    }
                    cd.setNbLinkedItems(nbMatches);
                }
                nbUnits += cd.getNbSuts();
                nbLinks += cd.getNbLinkedItems();
                duration += cd.getWeight();
                weight += cd.getCount();
                richness += cd.getTotalDuration();
                times += cd.getTotalScore();
                totalWeight += cd.getTotalSize();
                totalLinks += cd.getTotalTime();
                totalAge += cd.getTotalWeight();
                totalPassed += cd.getTotalLinks();
                totalFailed += cd.getTotalAge();
                totalSuccess += cd.nbSuccess;
                totalFailure += cd.nbFailure;
                totalIndefinite += cd.nbIndefinite;
                totalNotExecuted += cd.nbNotExecuted;
                totalNotExecutable += cd.nbNotExecutable;
                // Refreshed here because a kind-11 child's own propagateStats call never refreshes
                // it.
                cd.refreshDisplay();
            }

            if (data != null) {
                data.setNbSuts(nbUnits);
                data.setNbLinkedItems(nbLinks);
                data.setWeight(duration);
                data.setCount(weight);
                // Averages and their totals are written only when there are units, which avoids
                // division by zero; with none, the previous values stay. The long sum is divided
                // as integers before rounding, and the short cast wraps above 32767: a sum of 10
                // over 4 units gives 10 / 4 = 2, not 3.
                if (nbUnits > 0) {
                    data.setAverageDuration((short) Math.round(richness / nbUnits));
                    data.setTotalDuration(richness);
                }
                // Unlike the averages, these and the status counts below are overwritten even with
                // no units, so a childless node resets them to zero.
                data.setTotalScore(times);
                data.setTotalSize(totalWeight);
                if (nbUnits > 0) {
                    data.setAverageTime((short) Math.round(totalLinks / nbUnits));
                    data.setTotalTime(totalLinks);
                }
                data.setTotalWeight(totalAge);
                data.setTotalLinks(totalPassed);
                if (nbUnits > 0) {
                    data.setAverageAge((short) Math.round(totalFailed / nbUnits));
                    data.setTotalAge(totalFailed);
                }
                data.nbSuccess = totalSuccess;
                data.nbFailure = totalFailure;
                data.nbIndefinite = totalIndefinite;
                data.nbNotExecuted = totalNotExecuted;
                data.nbNotExecutable = totalNotExecutable;

                data.refreshDisplay();
            }
        }
    }

    /**
     * Same aggregation as propagateStats, but static: it recurses into itself and reads the
     * requirement index from AppSettings.getRequirementNodeIndex() instead of nodeIndex2, so it
     * needs no instance.
     */
    public static void propagateStatsStatic(FilterableTreeNode node) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut tree fact ]  ", "recursively propagating (ascending) stats for node " + getNodePath(node) + "...");

        int nbUnits = 0;
        int nbLinks = 0;
        double duration = 0;
        long weight = 0;
        long richness = 0;
        double times = 0;
        long totalWeight = 0;
        long totalLinks = 0;
        double totalAge = 0;
        long totalPassed = 0;
        long totalFailed = 0;
        int totalSuccess = 0;
        int totalFailure = 0;
        int totalIndefinite = 0;
        int totalNotExecuted = 0;
        int totalNotExecutable = 0;

        SutNodeData data = (SutNodeData) node.getUserObject();
        if (data.getKind() != 11) {

            Enumeration childChildren = node.children();
            while (childChildren.hasMoreElements()) {
                FilterableTreeNode c2 = (FilterableTreeNode) childChildren.nextElement();
                propagateStatsStatic(c2);
            }

            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                FilterableTreeNode c = (FilterableTreeNode) children.nextElement();
                SutNodeData cd = (SutNodeData) c.getUserObject();
                // count the items linked to the mapped requirements, depending on the trace mode
                if (cd.getKind() == 11 && AppSettings.getRequirementNodeIndex() != null) {
                    ArrayList mappedIds = cd.requirementIds;
                    int nbMatches = 0;
                    Iterator justLinked = mappedIds.iterator();
                    while (justLinked.hasNext()) {
                        int id = (Integer) justLinked.next();
                        String uid = NodeInfo2.uniqueIdFor((short) 4, id);
                        FilterableTreeNode target = (FilterableTreeNode) AppSettings.getRequirementNodeIndex().get(uid);
                        if (target != null) {
                            RequirementNode content = (RequirementNode) target.getUserObject();
                            if (AppSettings.defaultTraceType == 1) {
                                nbMatches++;
                            } else if (AppSettings.defaultTraceType == 2) {
                                nbMatches += content.getNbSpecifications();
                            } else if (AppSettings.defaultTraceType == 3) {
                                nbMatches += content.getNbTests();
                            }
                        }
                    }
                    cd.setNbLinkedItems(nbMatches);
                }
                nbUnits += cd.getNbSuts();
                nbLinks += cd.getNbLinkedItems();
                duration += cd.getWeight();
                weight += cd.getCount();
                richness += cd.getTotalDuration();
                times += cd.getTotalScore();
                totalWeight += cd.getTotalSize();
                totalLinks += cd.getTotalTime();
                totalAge += cd.getTotalWeight();
                totalPassed += cd.getTotalLinks();
                totalFailed += cd.getTotalAge();
                totalSuccess += cd.nbSuccess;
                totalFailure += cd.nbFailure;
                totalIndefinite += cd.nbIndefinite;
                totalNotExecuted += cd.nbNotExecuted;
                totalNotExecutable += cd.nbNotExecutable;
                cd.refreshDisplay();
            }

            if (data != null) {
                data.setNbSuts(nbUnits);
                data.setNbLinkedItems(nbLinks);
                data.setWeight(duration);
                data.setCount(weight);
                if (nbUnits > 0) {
                    // Same integer division and short cast as in propagateStats.
                    data.setAverageDuration((short) Math.round(richness / nbUnits));
                    data.setTotalDuration(richness);
                }
                data.setTotalScore(times);
                data.setTotalSize(totalWeight);
                if (nbUnits > 0) {
                    data.setAverageTime((short) Math.round(totalLinks / nbUnits));
                    data.setTotalTime(totalLinks);
                }
                data.setTotalWeight(totalAge);
                data.setTotalLinks(totalPassed);
                if (nbUnits > 0) {
                    data.setAverageAge((short) Math.round(totalFailed / nbUnits));
                    data.setTotalAge(totalFailed);
                }
                data.nbSuccess = totalSuccess;
                data.nbFailure = totalFailure;
                data.nbIndefinite = totalIndefinite;
                data.nbNotExecuted = totalNotExecuted;
                data.nbNotExecutable = totalNotExecutable;

                data.refreshDisplay();
            }
        }
    }

    /**
     * Pre-order walk over the whole subtree: locked nodes keep their own state but their children
     * are still visited, and nodes above the given one are not touched.
     */
    @Override
    public void setSelectStateAll(FilterableTreeNode node, short state) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut tree fact ]  ", "recursively setting node select state all for \"" + node.getUserObject() + "\" with state " + SutNodeData.selectStateName(state) + "...");

        SutNodeData data = (SutNodeData) node.getUserObject();
        if (!data.isLocked()) {
            data.setSelectState(state);
        }
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            FilterableTreeNode c = (FilterableTreeNode) children.nextElement();
            setSelectStateAll(c, state);
        }
    }

    /**
     * Sets the node's state from its direct children only, one level, without walking up. All 2
     * gives 2 and all 1 gives 1; any mix, any 3, no children or only unknown states give 3.
     * Example: children 2, 1 stop the loop at the second child and give 3.
     */
    @Override
    public void updateSelectState(FilterableTreeNode node) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut tree fact ]  ", "checking node select state for " + node.getUserObject() + "...");

        FilterableTreeNode parentNode = node;
        SutNodeData parentData = (SutNodeData) parentNode.getUserObject();
        boolean checked = false;
        boolean unchecked = false;
        Enumeration nodeChildren = parentNode.children();
        while (nodeChildren.hasMoreElements()) {
            FilterableTreeNode currentChild = (FilterableTreeNode) nodeChildren.nextElement();
            SutNodeData currentChildData = (SutNodeData) currentChild.getUserObject();
            short state = currentChildData.getSelectState();
            switch (state) {
                case (short) 1:
                    unchecked = true;
                    break;
                case (short) 2:
                    checked = true;
                    break;
                case (short) 3:
                    checked = true;
                    unchecked = true;
                    break;
                default: 
                     CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sut tree fact ]  ", "state not identified");
            }
            // Once both flags are true the result is 3 whatever the remaining children hold, so
            // the scan stops.
            if (checked && unchecked) {
                break;
            }
        }

        if (checked && !unchecked) {
            parentData.setSelectState((short) 2);
        } else if (!checked && unchecked) {
            parentData.setSelectState((short) 1);
        } else {
            parentData.setSelectState((short) 3);
        }
    }

    /**
     * Starts at the rootNode set by buildTree.
     */
    public Vector getCheckedNodeNames(short nodeType) {

            return collectCheckedNames(rootNode, nodeType);
    }

    /**
     * Collects in pre-order, each node before its descendants. Only state 2 counts, so partly
     * checked nodes (3) are left out, and each entry is the name, a space, then the version.
     */
    public Vector collectCheckedNames(FilterableTreeNode node, short nodeType) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut tree fact ]  ", "recursively getting name and versions for checked nodes from \"" + node.getUserObject() + "...");

        Vector selectedNames = new Vector();
        SutNodeData sutNodeData = (SutNodeData) node.getUserObject();
        if (sutNodeData.getKind() == nodeType && sutNodeData.getSelectState() == (short) 2) {
            selectedNames.add(sutNodeData.getName() + " " + sutNodeData.getVersion());
        }
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            FilterableTreeNode child = (FilterableTreeNode) children.nextElement();
            Vector subSelectedNames = collectCheckedNames(child, nodeType);
            for (int n = 0; n < subSelectedNames.size(); n++) {
                selectedNames.add(subSelectedNames.get(n));
            }
        }
        return selectedNames;
    }

    /**
     * Null when AppContext.showGrid was off at build time or no build has run.
     */
    @Override
    public FilterPanel getTreeLayout() {
        return statsPanel;
    }

    /**
     * The same type 2 that buildTree gives to TreeRowPainter and FilterPanel.
     */
    @Override
    public short getDefaultType() {
        return (short) 2;
    }

}
