/*
 * Builds and holds a table-based tree (FactTable) for a specification tree and rolls statistics up
 * from leaves to folders. initTree stores the root and index tables in inherited fields and wraps
 * the root in a sorting SpecificationTreeModel. It computes folder totals with propagateStats,
 * then sets selection mode, column widths, renderers, editors, a scroll pane, an optional filter
 * bar and the outer panel. setCoverageStats writes per-node coverage and then re-aggregates from
 * rootNode through refreshStats, so initTree must have run first. setSelectStateAll pushes one
 * state down a subtree, while updateSelectState derives a parent's state from its direct children.
 */
package acme;

import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.SpecTreeContainer;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class CopyTreeFactory extends ObjectTreeManager implements ImportTask {
  // the model of this tree, also held as the base class treeAccess
  private SpecificationTreeModel treeModel;

  /**
   * Assigned in initTree only when context is a SpecTreeContainer; the other branch leaves it
   * unset.
   */
  public TreeExpansionTracker8 expansionListener;

  /**
   * Only stores the host in the inherited context field; nothing is built until initTree runs, and
   * the expansion tracker, filter panel and coverage roll-up all read this host.
   */
  public CopyTreeFactory(TreeSpecHost host) {
    context = host;
  }

  public void buildTree(
      final short treeType,
      FilterableTreeNode root,
      Hashtable allNodes,
      Hashtable quickSearchList) {
    // Uses an empty allowed-columns vector.
    buildTreeWithColumns(treeType, new Vector(), root, allNodes, quickSearchList);
  }

  public void buildTreeWithColumns(
      final short treeType,
      Vector allowedColumns,
      FilterableTreeNode root,
      Hashtable allNodes,
      Hashtable quickSearchList) {
    // Passes null as the extra types, which initTree stores and later hands to RadioCellRenderer
    // and ActionEditor.
    initTree(treeType, allowedColumns, root, null, allNodes, quickSearchList);
  }

  /**
   * Replaces the model, table, scroll pane, filter panel and outer panel on each call;
   * germanLetters is stored as extraTypes.
   */
  public void initTree(
      final short treeType,
      Vector allowedColumns,
      FilterableTreeNode root,
      Vector germanLetters,
      Hashtable allNodes,
      Hashtable quickSearchList) {
    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "   > building tree...");

    rootType = treeType;
    allowedTypes = allowedColumns;
    rootNode = root;
    extraTypes = germanLetters;
    nodeIndex = allNodes;
    searchIndex = quickSearchList;

    // loaded is true for tree types 5, 7 and 8; it is passed to every renderer and the row
    // painter, and it also decides whether column editors are installed further down.
    loaded = ((treeType == 5) || (treeType == 7) || (treeType == 8));

    // Only in interactive mode, and only when the specification tree exists (specifications in the
    // lifecycle). If the refresh throws, tab 7 is selected and the refresh is tried once more; a
    // second failure is not caught here.
    if (AppContext.interactiveMode && AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
      try {
        AppSettings.contentPanel.getSpecificationTree().getTreeFactory().refreshModel();
      } catch (Exception ex) {
        AppSettings.contentPanel.selectTab((short) 7);
        AppSettings.contentPanel.getSpecificationTree().getTreeFactory().refreshModel();
      }
    }

    // the custom tree model used to take care of sorting the nodes
    treeAccess = treeModel = new SpecificationTreeModel(treeType);
    // The comparator is given the model it sorts for.
    treeModel.setComparator(new TreeNodeComparator2(treeModel));

    treeModel.setRoot(rootNode);
    // Folder totals are computed once, after the root is set and before the table and renderers
    // exist; the root's display is refreshed afterwards because propagateStats refreshes only
    // children.
    propagateStats(rootNode);
    ((SpecificationNode) rootNode.getUserObject()).refreshDisplay();

    // create the table containing the tree
    treeView = new FactTable(treeModel, this);

    // Tree type 6 allows several separate row ranges to be selected; all other types allow one
    // contiguous range.
    if (treeType == 6) {
      treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    } else {
      treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    }
    treeView.getTableHeader().setReorderingAllowed(false);
    treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // The width arrays are indexed by column, so each must hold at least getColumnCount entries or
    // the array access throws.
    for (int i = 0; i < treeModel.getColumnCount(); i++) {
      treeView
          .getColumnModel()
          .getColumn(i)
          .setPreferredWidth(treeModel.getPreferredWidths()[i]);
      treeView
          .getColumnModel()
          .getColumn(i)
          .setMinWidth(treeModel.getMinimumWidths()[i]);
      treeView
          .getColumnModel()
          .getColumn(i)
          .setMaxWidth(treeModel.getMaximumWidths()[i]);
    }

    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "setting renderer for the tree...");
    treeView.getTree().setUI(new TreeRowPainter((short) 5, loaded));
    // Both branches use the same cell renderer; SpecTreeContainer hosts get a tree expansion
    // tracker, and other hosts get a mouse handler on the table instead.
    if (context instanceof SpecTreeContainer) {
      treeView.getTree().setCellRenderer(new TreeNodeRenderer(loaded));

      expansionListener = new TreeExpansionTracker8(context);
      treeView.getTree().addTreeExpansionListener(expansionListener);
    } else {
      treeView.getTree().setCellRenderer(new TreeNodeRenderer(loaded));

      // allow mouse interaction on the tree lines
      TreeMouseHandler mouseHandler = new TreeMouseHandler(this);
      treeView.addMouseListener(mouseHandler);
      treeView.addMouseMotionListener(mouseHandler);
    }

    // set the custom cell renderers for specific columns (if any)
    for (int i = 0; i < treeModel.getColumnCount(); i++) {
      // A null entry, or a class not listed below, leaves the column's default renderer in place.
      Class cellClass = treeModel.getRendererClasses()[i];
      if (cellClass != null) {
        CTraceUtils.trace(
            (short) 4,
            AppSettings.traceLevel,
            true,
            "[spec tree fact]  ",
            "setting renderer for column " + i + "...");
        if (cellClass == CheckboxCellRenderer.class) {
          treeView
              .getColumnModel()
              .getColumn(i)
              .setCellRenderer(new CheckboxCellRenderer(treeView, loaded, selectStateMode));
        } else if (cellClass == CheckboxTableRendererVariant.class) {
          treeView
              .getColumnModel()
              .getColumn(i)
              .setCellRenderer(new CheckboxTableRendererVariant(treeView, loaded));
        } else if (cellClass == PriorityCellRenderer.class) {
          treeView
              .getColumnModel()
              .getColumn(i)
              .setCellRenderer(new PriorityCellRenderer(treeView, treeModel, loaded));
        } else if (cellClass == StatsCellRenderer12.class) {
          treeView
              .getColumnModel()
              .getColumn(i)
              .setCellRenderer(new StatsCellRenderer12(treeView, treeModel, loaded));
        } else if (cellClass == RadioCellRenderer.class) {
          treeView
              .getColumnModel()
              .getColumn(i)
              .setCellRenderer(
                  new RadioCellRenderer(treeView, allowedTypes, this, extraTypes, loaded));
        } else if (cellClass == IdsCellRenderer.class) {
          treeView.getColumnModel().getColumn(i).setCellRenderer(new IdsCellRenderer(treeView, loaded));
        } else if (cellClass == StatsCellRenderer9.class) {
          treeView
              .getColumnModel()
              .getColumn(i)
              .setCellRenderer(new StatsCellRenderer9(treeView, treeModel, loaded));
        } else if (cellClass == ProgressCellRenderer4.class) {
          treeView
              .getColumnModel()
              .getColumn(i)
              .setCellRenderer(new ProgressCellRenderer4(treeView, treeModel, loaded));
        }
      }
      // Editors are installed only when loaded is false, so columns of tree types 5, 7 and 8 keep
      // their default editors.
      if (!loaded) {
        // set the custom cell editors for specific columns (if any)
        cellClass = treeModel.getEditorClasses()[i];
        if (cellClass != null) {
          CTraceUtils.trace(
              (short) 4,
              AppSettings.traceLevel,
              true,
              "[spec tree fact]  ",
              "setting editor for column " + i + "...");
          if (cellClass == CheckBoxCellEditor.class) {
            treeView
                .getColumnModel()
                .getColumn(i)
                .setCellEditor(new CheckBoxCellEditor(treeView, this));
          } else if (cellClass == CheckboxCellEditor2.class) {
            treeView
                .getColumnModel()
                .getColumn(i)
                .setCellEditor(new CheckboxCellEditor2(treeView, this));
          } else if (cellClass == ActionEditor.class) {
            treeView
                .getColumnModel()
                .getColumn(i)
                .setCellEditor(new ActionEditor(treeView, allowedTypes, this, extraTypes, loaded));
          }
        }
      }
    }

    scrollPane = new CScrollPane(AppSettings.scaleX, treeView);
    // The viewport background follows loaded, matching the row painter.
    scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(loaded));

    // Slots start at 0, so each += adds to zero: slot 0 ends as 11 (1 + 2 + 8) and slot 16 as 512,
    // and the 25-slot array goes to FilterPanel.
    long[] filterAllowed = new long[25];
    filterAllowed[0] += 1L;
    filterAllowed[0] += 2L;
    filterAllowed[0] += 8L;

    filterAllowed[16] += 512L;

    // Slot 24 becomes 1 only for tree types 0, 3, 4, 5 and 7.
    if ((treeType == 0)
        || (treeType == 3)
        || (treeType == 4)
        || (treeType == 5)
        || (treeType == 7)) {
      filterAllowed[24] += 1L;
    }

    if (context instanceof SpecTreeContainer) {
      filterAllowed[1] += 64L;
    }

    // The filter panel exists only when the client shows its toolbars (showGrid). Elsewhere
    // panelState stays unset, and getTreeLayout returns whatever it held before.
    if (AppContext.showGrid) {
      panelState = new FilterPanel(context, filterAllowed, (short) 5, searchIndex);
      // For tree type 5 the filter bar is hidden, yet the filter panel is still built and its bar
      // is still added to the north region below.
      if (treeType == 5) {
        panelState.hideFilterBar();
      }
    }

    // The filter bar is added under the same showGrid test that created panelState, so the north
    // region is empty when the toolbars are off.
    panel = new JPanel(new BorderLayout());
    panel.setBorder(AppSettings.dialogBorder);
    if (AppContext.showGrid) {
      panel.add(panelState.getFilterBar(), BorderLayout.NORTH);
    }
    panel.add(scrollPane, BorderLayout.CENTER);
  }

  public void propagateStats(FilterableTreeNode node) {
    // Post-order recursion: each folder first recomputes its children, then sums their updated
    // counts, score and size into itself. Nodes of type 5 are left untouched and their stored
    // values are used as they are.
    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "recursively propagating (ascending) stats for node "
            + getNodePath(node)
            + "...");
    // refresh the current node stats based on its list of children
    int nbReqs;
    // Counters start at zero, so a folder without children ends with zero counts, score and size.
    int initialNbReqs = 0;
    int initialNbSpecs = 0;
    double selectedScore = 0;
    long selectedSize = 0;
    SpecificationNode currentNode = ((SpecificationNode) node.getUserObject());

    if (currentNode.getNodeType() != 5) {
      // we only recompute these stats when working with a non-leaf node

      // browse down the entire subtree to further compute stats for underlying nodes
      Enumeration children = node.children();
      while (children.hasMoreElements()) {
        propagateStats((FilterableTreeNode) children.nextElement());
      }

      // Matrix lengths come from the PriorityLevels arrays; each child's matrix must be at least
      // that long or the summing loops throw.
      int[] chosenMatrix = new int[PriorityLevels.defaultLevels.length];
      int[] desiredMatrix = new int[PriorityLevels.fallbackLevels.length];

      // we use the updated stats of each child node to set the stats of the folder node
      // hence, we recompute these stats (-> multi-level recursivity)
      children = node.children();
      while (children.hasMoreElements()) {
        SpecificationNode child =
            (SpecificationNode) ((FilterableTreeNode) children.nextElement()).getUserObject();
        initialNbSpecs += child.getNbSpecifications();
        initialNbReqs += child.getNbRequirements();
        selectedScore += child.getTotalScore();
        selectedSize += child.getTotalSize();
        // The child's stats are already final at this point because the first loop recursed into
        // it.
        child.refreshDisplay();

        // Matrices are summed only when either statistics option is on; otherwise the folder's
        // stored matrices stay as they were.
        if ((AppContext.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled)
            || (AppContext.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled)) {
          // we also save this child node distribution matrixes into the parent node
          int[] iChosenMatrix = child.getChosenMatrix();
          int[] iDesiredMatrix = child.getDesiredMatrix();

          for (nbReqs = 0; nbReqs < PriorityLevels.defaultLevels.length; nbReqs++) {
            chosenMatrix[nbReqs] += iChosenMatrix[nbReqs];
          }
          for (nbReqs = 0; nbReqs < PriorityLevels.fallbackLevels.length; nbReqs++) {
            desiredMatrix[nbReqs] += iDesiredMatrix[nbReqs];
          }
        }
      }

      if (currentNode != null) {
        currentNode.setNbRequirements(initialNbReqs);
        currentNode.setNbSpecifications(initialNbSpecs);
        currentNode.setTotalScore(selectedScore);
        currentNode.setTotalSize(selectedSize);
        // A total size of 0 skips the average and leaves the previous value, avoiding a division
        // by zero. Example: children with scores 300 and 142 and sizes 4 and 2 give 442 / 6 ≈
        // 73.67, stored as 74.
        if (selectedSize > 0) {
          // rounds the average score to nearest integer (e.g. 73.6 -> 74)
          currentNode.setAverageScore((short) (int) Math.round(selectedScore / selectedSize));
        }

        if ((AppContext.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled)
            || (AppContext.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled)) {
          // we also save the distribution matrixes into the parent node
          currentNode.setChosenMatrix(chosenMatrix);
          currentNode.setDesiredMatrix(desiredMatrix);
        }
      }
    }
  }

  public void refreshStats() {
    // Re-aggregates coverage only; counts, scores and matrices from propagateStats are not
    // recomputed here.
    propagateCoverageStats(rootNode);
    ((SpecificationNode) rootNode.getUserObject()).refreshDisplay();
  }

  public void propagateCoverageStats(FilterableTreeNode node) {
    // Same post-order walk as propagateStats, but for coverage counts; nodes of type 5 keep their
    // coverage and are only redisplayed.
    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "recursively propagating (ascending) stats for node "
            + getNodePath(node)
            + "...");
    // refresh this node's coverage stats based on its list of children
    int allTests = 0;
    int passedTests = 0;
    int failedTests = 0;
    int uncontrolledTests = 0;
    int todoTests = 0;
    SpecificationNode currentNode = ((SpecificationNode) node.getUserObject());

    if (currentNode.getNodeType() != 5) {
      // we only recompute these stats when working with a non-leaf node

      // browse down the entire subtree to further compute stats for underlying nodes
      Enumeration children = node.children();
      while (children.hasMoreElements()) {
        propagateCoverageStats((FilterableTreeNode) children.nextElement());
      }

      // we use the updated stats of each child node to set the stats of the folder node
      // hence, we recompute these stats (-> multi-level recursivity)
      children = node.children();
      while (children.hasMoreElements()) {
        SpecificationNode child =
            (SpecificationNode) ((FilterableTreeNode) children.nextElement()).getUserObject();
        if (context.getShowingOnlySelectedNodes()) {
          CTraceUtils.trace(
              (short) 4,
              AppSettings.traceLevel,
              true,
              "[spec tree fact]  ",
              "only selected nodes are currently shown");
          // A child counts when either its select state or its filter select state is not 1; other
          // children are left out of the folder totals.
          if ((child.getSelectState() != 1)
              || (child.getFilterSelectState() != 1)) {
            CTraceUtils.trace(
                (short) 4,
                AppSettings.traceLevel,
                true,
                "[spec tree fact]  ",
                "this child node is currently selected (either manually or by the preset filter) : "
                + child.allTests
                + "-"
                + child.passedTests
                + "-"
                + child.failedTests
                + "-"
                + child.uncontrolledTests
                + "-"
                + child.todoTests);
            allTests += child.allTests;
            passedTests += child.passedTests;
            failedTests += child.failedTests;
            uncontrolledTests += child.uncontrolledTests;
            todoTests += child.todoTests;
          }
        } else {
          CTraceUtils.trace(
              (short) 4,
              AppSettings.traceLevel,
              true,
              "[spec tree fact]  ",
              "all nodes are currently shown: "
              + child.allTests
              + "-"
              + child.passedTests
              + "-"
              + child.failedTests
              + "-"
              + child.uncontrolledTests
              + "-"
              + child.todoTests);
          allTests += child.allTests;
          passedTests += child.passedTests;
          failedTests += child.failedTests;
          uncontrolledTests += child.uncontrolledTests;
          todoTests += child.todoTests;
        }
      }

      // The summed counts replace the folder's coverage, so any coverage set earlier on a folder
      // through setNodeCoverage is overwritten here.
      currentNode.setCoverageStats(
          new CCoverageStats(allTests, passedTests, failedTests, uncontrolledTests, todoTests));
      currentNode.refreshDisplay();
    } else {
      currentNode.refreshDisplay();
    }
  }

  @Override
  public void setSelectStateAll(FilterableTreeNode node, final short state) {
    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "recursively setting node select state all for \""
            + node.getUserObject()
            + "\" with state "
            + SpecificationNode.selectStateName(state)
            + "...");
    SpecificationNode recoveredNode = ((SpecificationNode) node.getUserObject());
    if (!recoveredNode.isSelectStateLocked()) {
      recoveredNode.setSelectState(state);
    }
    Enumeration children = node.children();
    while (children.hasMoreElements()) {
      // recursively check this node's children
      setSelectStateAll((FilterableTreeNode) children.nextElement(), state);
    }
  }

  @Override
  public void updateSelectState(FilterableTreeNode node) {
    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "checking node select state for " + node.getUserObject() + "...");
    SpecificationNode recoveredNode = ((SpecificationNode) node.getUserObject());

    boolean noneChecked = false;
    boolean allChecked = false;

    Enumeration children = node.children();
    while (children.hasMoreElements()) {
      FilterableTreeNode child = (FilterableTreeNode) children.nextElement();
      SpecificationNode userObject = ((SpecificationNode) child.getUserObject());
      switch (userObject.getSelectState()) {
        case 1:
          allChecked = true;
          break;
        case 2:
          noneChecked = true;
          break;
        case 3:
          noneChecked = true;
          allChecked = true;
          break;
        default:
          CTraceUtils.trace(
              (short) 2,
              AppSettings.traceLevel,
              true,
              "[spec tree fact]  ",
              "state not identified");
      }

      // Once both flags are set, the result is fixed at 3, so the remaining children need not be
      // read.
      if (noneChecked && allChecked) {
        break;
      }
    }

    if (noneChecked && !allChecked) {
      recoveredNode.setSelectState((short) 2);
    } else if (!noneChecked && allChecked) {
      recoveredNode.setSelectState((short) 1);
    } else {
      recoveredNode.setSelectState((short) 3);
    }
  }

  /**
   * Only stores the stats on this node; nothing is propagated to ancestors until refreshStats
   * runs.
   */
  public void setNodeCoverage(FilterableTreeNode node, CCoverageStats rate) {
    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "setting node coverage stats for \"" + node.getUserObject() + "\" with " + rate + "...");
    SpecificationNode recoveredNode = ((SpecificationNode) node.getUserObject());
    recoveredNode.setCoverageStats(rate);
  }

  /**
   * Keys must be FilterableTreeNode instances mapped to CCoverageStats. After every node is set,
   * refreshStats re-aggregates from rootNode, so the values given here for folders are replaced by
   * the sums of their children.
   */
  public void setCoverageStats(Hashtable nodesWithRate) {
    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[spec tree fact]  ",
        "setting coverage stats on a list of nodes...");
    Enumeration nodes = nodesWithRate.keys();
    while (nodes.hasMoreElements()) {
      FilterableTreeNode recoveredNode = (FilterableTreeNode) nodes.nextElement();
      setNodeCoverage(recoveredNode, (CCoverageStats) nodesWithRate.get(recoveredNode));
    }
    refreshStats();
  }

  @Override
  public FilterPanel getTreeLayout() {
    return panelState;
  }

  @Override
  public short getDefaultType() {
    return 5;
  }
}
