/*
 * Presents a selectable tree built from the application's SUT tree model, in which nodes of type
 * 11 can be checked. On submit the checked ids go to the TreeNodeSource given at construction and
 * the dialog is closed through PanelNavigator; cancel closes it without passing anything. The
 * control bar calls back into cancel and submit through this panel as its host.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel dialog for choosing SUT(s).
 */
public class SutFilterPanel extends ResultsTabsPanel implements TreeSpecHost {
  private final TreeNodeSource source;
  private boolean showOnlySelectedNodes = false;
  private final SutTreePanel sutTree;
  private final ControlBar controlBar;

  public SutFilterPanel(TreeNodeSource source) {
    this.source = source;

    // The flag mask sums to 3.
    controlBar = new ControlBar(0L + 1L + 2L, this);

    // build the tree
    FilterableTreeNode fullSutModel = ObjectTreeManager.copyTree((short) 2, AppContext.getSutTreeModel());
    // Both indexes start empty and are filled by indexTree before build receives them.
    Hashtable firstLevelNodeIndex = new Hashtable();
    Hashtable secondLevelNodeIndex = new Hashtable();
    ObjectTreeManager.indexTree(fullSutModel, firstLevelNodeIndex, secondLevelNodeIndex);
    Vector nodeTypes = new Vector();
    // The type is boxed as a Short, matching the short 11 later used in getCheckedIdsOfType.
    nodeTypes.add(Short.valueOf((short) 11));
    sutTree = new SutTreePanel(this);
    // Select-state mode is switched on before build.
    sutTree.setSelectStateMode(true);

    sutTree.build((short) 1, nodeTypes, fullSutModel, firstLevelNodeIndex, secondLevelNodeIndex);

    // wrap tree and buttons
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    core.add(sutTree.getPanel(), BorderLayout.CENTER);
    core.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public boolean getShowingOnlySelectedNodes() {
    return showOnlySelectedNodes;
  }

  @Override
  public ObjectTreeManager getTreeFactory() {
    return sutTree;
  }

  /**
   * Column selection does not apply to this panel.
   */
  @Override
  public void setSelectedColumns(Vector selectedColumnHeads) {
    // do nothing
  }

  @Override
  public void setShowingOnlySelectedNodes(boolean flag) {
    CTraceUtils.trace(
      (short) 3, AppSettings.traceLevel, true,
      "[filt sut set  ]  ", "setting showing only selected nodes to " + flag + "...");

    showOnlySelectedNodes = flag;
  }

  public ControlBar getControlBar() {
    return controlBar;
  }

  @Override
  public void cancel() {
    CTraceUtils.trace(
      (short) 3, AppSettings.traceLevel, true,
      "[filt sut set  ]  ", "cancel pressed");

    // false is passed when nothing is applied; submit passes true.
    PanelNavigator.disposeFilterSutSettings(false, source.getTreeFactory().getTreeLayout());
  }

  @Override
  public void submit() {
    CTraceUtils.trace(
      (short) 3, AppSettings.traceLevel, true,
      "[filt sut set  ]  ", "submit pressed");

    Vector sutIds = sutTree.getCheckedIdsOfType((short) 11);

    // A null or empty selection does nothing: the dialog stays open and the source keeps its
    // previous items.
    if ((sutIds != null) && (sutIds.size() > 0)) {
      source.setItems(sutIds);
      PanelNavigator.disposeFilterSutSettings(true, source.getTreeFactory().getTreeLayout());
    }
  }
}
