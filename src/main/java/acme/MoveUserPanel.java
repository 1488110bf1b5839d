/*
 * Moves users selected in the main tree into one folder chosen from a separate destination tree.
 * The constructor gathers the ids of the selected user nodes, then builds a label, a picker tree
 * made from a copy of the user tree, and the control bar into the core panel. submit moves each
 * user through the updater, logs a change entry for each success, refreshes the content panel and
 * expands the destination folder. cancel and submit both end by emptying the components and
 * disposing the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Allows to move the selected users into a folder using a select tree (see MoveUserGroupPanel). */
public class MoveUserPanel
  extends ResultsTabsPanel
  implements TreeSpecHost
{
   private final ControlBar buttons;

  /** Tree navigation panel, with node chooser class.*/
  private final UserTreeFact treePanel;
  /** Ids of the selected users.*/
  final private Vector selectedIds;
  final private NodeInfo2 folderData;

  public MoveUserPanel(final ResultsTabsPanel core) {
    super(core.getTreeTableNode());
    buttons = new ControlBar(0L + 1L + 2L, this);
    folderData = (NodeInfo2) this.treeTableNode.getUserObject();
    // Only selected nodes whose data type is 12 (users) are collected.
    final Vector selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
    // Ids are kept as strings, the form in which moveUserToFolder and insertChange receive them.
    selectedIds = new Vector();
    for (int i = 0; i < selectedNodes.size(); i++) {
      final NodeInfo2 user = (NodeInfo2) ((FilterableTreeNode) selectedNodes.get(i)).getUserObject();
      if (user.getType() == 12) {
        selectedIds.add("" + user.getId());
      }
    }
    // The selection is read once here, so the label and the later move both use the users selected
    // when the panel was opened, even if the main tree selection changes afterwards.
    final JLabel label = new JLabel("" +
        "<html><body>" +
        AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container",
          "element.users","element.folder") + ".<br><br/>" +
        AppSettings.localization.getTerm("label._about_to_be_moved",
          "element.Users") + ":<br/>" +
        NodeInfo2.formatIdList(selectedIds, (short) 12) + "<br/><br/>" +
        AppSettings.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/>" +
        "</body></html>");
    label.setFont(AppSettings.normalPlainFont);
    label.setBorder(AppSettings.cellBorder);
    treePanel = new UserTreeFact(this);
    final Vector accessTypes = new Vector();
    accessTypes.add(Short.valueOf((short) 3));
    // The destination picker works on a copy of the user tree.
    final FilterableTreeNode root = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
    final Hashtable treeIndex = new Hashtable();
    final Hashtable selfHealingIndex = new Hashtable();
    // indexTree fills both tables from the copied root, and build receives them, so the index must
    // be filled before build runs.
    ObjectTreeManager.indexTree(root, treeIndex, selfHealingIndex);
    treePanel.build((short) 6, accessTypes, root, treeIndex, selfHealingIndex);
    // Opens the picker on the node this panel was created for.
    CopyHelper.expandNode(treePanel, this.treeTableNode);
    this.core = new JPanel(new BorderLayout());
    this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    this.core.add(label, "North");
    this.core.add(treePanel.getPanel(), "Center");
    this.core.add(buttons.getButtonPanel(), "South");
  }

  @Override
  public void cleanup() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov user]  ",
        "disposing all internal components of CPanel_MoveUser...");
    // Only the picker and button panels are emptied; the label and the core panel are left as they
    // are.
    treePanel.getPanel().removeAll();
    buttons.getButtonPanel().removeAll();
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov user]  ",
        "cancel pressed");
    cleanup();
    PanelNavigator.disposeMoveUser();
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov user]  ",
        "submit pressed");
    // A null result means no folder is chosen and leads to the error branch below.
    final FilterableTreeNode destNode = treePanel.getChosenNode();
    if (destNode != null) {
      final NodeInfo2 data = (NodeInfo2) destNode.getUserObject();
      final int folderId = data.getId();
      final String folderName = data.getName();
      final Vector notMoved = new Vector();
      // Each user is handled on its own, so one failure does not stop the rest.
      for (int i = 0; i < selectedIds.size(); i++) {
        // A result of zero or more counts as a move; a negative result puts the id in notMoved and
        // the loop goes on with the next user.
        if (ServiceLocator.getUpdater().moveUserToFolder((String) selectedIds.get(i), "" + folderId) >= 0) {
          final Calendar cal = CCalendarUtils.getTimezonedInstance();
          // The change record carries the user id, a timezone-adjusted timestamp, the current
          // user's id and the destination's bracketed id followed by its name.
          ServiceLocator.getInserter().insertChange("12",
              (String) selectedIds.get(i),
              CCalendarUtils.calendarToString(cal),
              "" + AppSettings.currentUserId,
              "90",
              NodeInfo2.bracketedIdFor((short) 3, folderId) + " " + folderName);
        }
        else {
          notMoved.add(selectedIds.get(i));
        }
      }
      AppSettings.contentPanel.refresh();
      // The destination is looked up in the application's user node index, not in the picker's
      // copied tree, so the expansion happens in the main tree.
      final FilterableTreeNode destTreeNode = (FilterableTreeNode) AppSettings.getUserNodeIndex().get(NodeInfo2.uniqueIdFor((short) 3, folderId));
      AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNode(destTreeNode);
      // One or more failures give a single restart prompt, not one per user.
      if (notMoved.size() > 0) {
        ErrorHandler2.promptRestartOnSqlError();
      }
    }
    else {
      CUtils.showErrorMessage(core,
          AppSettings.localization.getTerm("error.title.Missing_selection"),
          AppSettings.localization.getTerm("error.content._Missing_selection",
          "element.folder"),
          AppSettings.localization.getTerm("error.resolution._Select_item",
          "element.a_folder", "element.users"), 0);
    }
    // Also runs after the missing-selection error, so the panel closes and the user has to open it
    // again to retry.
    cleanup();
    PanelNavigator.disposeMoveUser();
  }

  /**
   * Exposes the picker tree, not the main tree, as this host's tree factory.
   */
  public ObjectTreeManager getTreeFactory() {
    return treePanel;
  }

  /**
   * Column selection has no effect on this panel.
   */
  public void setSelectedColumns(final Vector selectedColumns){}

  /**
   * Always false; the setter below ignores its argument, so the reported state cannot change.
   */
  public boolean getShowingOnlySelectedNodes() {
    return false;
  }

  public void setShowingOnlySelectedNodes(final boolean status) {}

  public ControlBar getButtons() {
    return buttons;
  }
}
