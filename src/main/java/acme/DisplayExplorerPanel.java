/*
 * Lets the user pick one display node in a tree and link it to the test case shown by the parent
 * panel. The constructor builds the tree from the given root and indexes, then looks up the node
 * for displayId and marks it as chosen, selects it and expands the tree down to it. submit reads
 * the node the user finally chose, asks the updater service to link its id to the test case, and
 * on success records a change entry and refreshes the content panel. showingOnlySelected is only
 * stored and returned through its accessors.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Allows picking a display to link to a test case.
 */
public class DisplayExplorerPanel
    extends BasePanel
    implements TreeSpecHost
{
  /**
   * Created in the constructor and returned by getButtonBar; its button panel is added to the
   * layout only when the permission check passes.
   */
  private ControlBar buttonBar;
  /** Tree navigation panel, with node chooser class.*/
  protected UserTreeFact treePanel;
  /** True if only selected nodes are shown, false otherwise.*/
  private boolean showingOnlySelected = false;

  /** Constructor. */
  public DisplayExplorerPanel(final ResultsTabsPanel panel,
                              final String title,
                              final FilterableTreeNode root,
                              final int displayId,
                              final Hashtable treeIndex,
                              final Hashtable selfHealingIndex)
  {
    super(panel);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp expl tst ]  ",
                      "disp panel list constructed");
    // The button bar is kept in the field so that getButtonBar returns it.
    buttonBar = new ControlBar(0L + 2L, this);
    //TREE PANEL
    treePanel = new UserTreeFact(this);
    // A single access type code is passed to build, and the same code builds the lookup key on the
    // next lines.
    final Vector accessTypes = new Vector();
    accessTypes.add(Short.valueOf((short) 12));
    treePanel.build((short) 6, accessTypes, root, treeIndex, selfHealingIndex);
    // Key of the node to preselect in the tree panel's node index.
    final String selectedDisplayId = NodeInfo2.uniqueIdFor((short) 12, displayId);
    // If the key is missing, Hashtable.get returns null and getUserObject throws; the catch then
    // leaves the tree with nothing chosen and only writes a trace.
    try {
      final FilterableTreeNode selectedNodeInTree = (FilterableTreeNode)
          treePanel.getNodeIndex().get(selectedDisplayId);
      final NodeInfo2 data = (NodeInfo2) selectedNodeInTree.getUserObject();
      // Sets the choice state on the node data, then makes the node the chosen one and expands its
      // ancestors so it can be seen.
      data.setChoiceState(true);
      treePanel.setChosenNode(selectedNodeInTree);
      treePanel.expandToNode(selectedNodeInTree);
    } catch (Exception ex) {
      //node not visible with current access rights, ignored
      CTraceUtils.trace((short) 2,
                        AppContext.traceLevel,
                        true,
                        "[disp expl tst ]  ",
                        "object not visible with current access rights");
    }
    //CONTENT PANEL
    core = new JPanel(new BorderLayout());
    core.setBorder(AppSettings.cellBorder);
    core.add(treePanel.getPanel(), "Center");
    // Without this permission the panel shows the tree but no control buttons.
    if (AppSettings.hasPermission(789)) {
      core.add(buttonBar.getButtonPanel(), "South");
    }
  }

  public boolean getShowingOnlySelectedNodes() {
    return showingOnlySelected;
  }

  public ObjectTreeManager getTreeFactory() {
    return treePanel;
  }

  /**
   * Required by TreeSpecHost; column choices do not apply to this panel.
   */
  public void setSelectedColumns(final Vector selectedColumns) {
    // does nothing
  }

  public void setShowingOnlySelectedNodes(final boolean status) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp expl tst ]  ", "setting showing only selected nodes to " + status + "...");
    showingOnlySelected = status;
  }

  @Override
  public ControlBar getButtonBar() {
     return buttonBar;
  }

  /** Links the chosen display to the test case.*/
  @Override
  public void submit() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp expl tst ]  ", "submit pressed");
    NodeInfo2 data;
    // The test case id comes from the user object of the parent's tree table node and is turned
    // into a string for the service calls.
    final NodeInfo2 testCaseNode = (NodeInfo2) parent.getTreeTableNode().getUserObject();
    final String testCaseId = "" + testCaseNode.getId();
    String displayId;
    // Null when the user has chosen no node, which leads to the error dialog below.
    final FilterableTreeNode chosen = treePanel.getChosenNode();
    if (chosen != null) {
      data = (NodeInfo2) chosen.getUserObject();
      displayId = "" + data.getId();
      String requirementExists;
      // A result above zero counts as a successful link: the display name is read and stored as
      // the last field of the change record, with the current time and user, and then the view is
      // refreshed.
      if (ServiceLocator.getUpdater().updateExploratorySessionTester(testCaseId, displayId) > 0) {
       requirementExists = ServiceLocator.getReader().getDisplayName(displayId);
       final Calendar cal = CCalendarUtils.getTimezonedInstance();
       ServiceLocator.getInserter().insertChange("35",
            ""+testCaseId,
            CCalendarUtils.calendarToString(cal),
            ""+AppSettings.currentUserId,
            "24",requirementExists);
       AppSettings.contentPanel.refresh();
      }else {
        // On a zero or negative result, nothing more happens if a node of this type still exists
        // for the test case; otherwise the current session is cleared and the content panel drops
        // its selection.
        if (TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 35, testCaseId)) {
          return;
        }
        else {
          AppSettings.currentSession = null;
          AppSettings.contentPanel.selectNode(false, null, false);
          return;
        }
      }
    }
    else {
      // Reached only when no node was chosen; no service call is made.
      CUtils.showErrorMessage(core,
          AppSettings.localization.getTerm("error.title.Missing_selection"),
          AppSettings.localization.getTerm("error.content._Missing_selection",
              "element.user"),
              AppSettings.localization.getTerm("error.resolution._Select_item",
              "element.a_user", "element.users"), 0);
    }
  }
}
