/*
 * Moves the user groups selected in the main content tree into a folder that the user picks in a
 * separate chooser tree. The constructor keeps only selected nodes of type 33, storing their ids
 * and names in two parallel vectors, and lists the ids in an HTML label. It then builds a chooser
 * from a copy of the user tree model, with fresh indexes, and expands it toward this panel's node.
 * submit checks each group against name clashes in the target folder, moves the rest and logs each
 * move, refreshes and expands the target in the main tree, and reports skipped groups. Both submit
 * and cancel call cleanup and then dispose the panel.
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

/** Allows to move user groups into a folder using a select tree. */
public class MoveUserGroupPanel
  extends ResultsTabsPanel
  implements TreeSpecHost
{
   /**
    * Its button panel is emptied by cleanup.
    */
   private final ControlBar buttonBar;

  /** Tree navigation panel, with node chooser class.*/
  private final UserTreeFact treePanel;
  /** Ids and names of the selected user groups.*/
  final private Vector selectedIds, selectedNames;
  final private NodeInfo2 folderData;

  public MoveUserGroupPanel(final TreeTableNodeWrapper treeTableNode) {
    // The wrapped node becomes the inherited treeTableNode that later lines read.
    super(treeTableNode.getTreeTableNode());
    //CONTROL BAR
    buttonBar = new ControlBar(0L + 1L + 2L, this);
    //FIELDS (HEADER)
    folderData = (NodeInfo2) this.treeTableNode.getUserObject();
    // The selection comes from the main content tree, not from the chooser built below.
    final Vector sourceFolderIds = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
    selectedIds = new Vector();
    selectedNames = new Vector();
    // Both vectors are appended in the same pass, so index i refers to the same group in each;
    // nodes of any other type are skipped.
    for (int i = 0; i < sourceFolderIds.size(); i++) {
      final NodeInfo2 folder = (NodeInfo2) ((FilterableTreeNode) sourceFolderIds.get(i)).getUserObject();
      if (folder.getType() == 33) {
        selectedIds.add("" + folder.getId());
        selectedNames.add("" + folder.getName());
      }
    }
    // Lists the ids that will be moved, for example the kept group ids, formatted by formatIdList,
    // between the localized instructions.
    final JLabel label = new JLabel("" +
        "<html><body>" +
        AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container",
          "element.user_groups","element.folder") + ".<br><br/>" +
        AppSettings.localization.getTerm("label._about_to_be_moved",
          "element.User_groups") + ":<br/>" +
        NodeInfo2.formatIdList(selectedIds, (short) 33) + "<br/><br/>" +
        AppSettings.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/>" +
        "</body></html>");
    label.setFont(AppSettings.normalPlainFont);
    label.setBorder(AppSettings.cellBorder);
    //TREE PANEL
    treePanel = new UserTreeFact(this);
    final Vector accessTypes = new Vector();
    accessTypes.add(Short.valueOf((short) 3));
    // The chooser works on the tree returned by copyTree; indexTree fills the two new tables,
    // which build then receives.
    final FilterableTreeNode root = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
    final Hashtable treeIndex = new Hashtable();
    final Hashtable selfHealingIndex = new Hashtable();
    ObjectTreeManager.indexTree(root, treeIndex, selfHealingIndex);
    // builds the tree
    treePanel.build((short) 6, accessTypes, root, treeIndex, selfHealingIndex);
    // Expands the chooser toward this panel's own tree table node.
    CopyHelper.expandNode(treePanel, this.treeTableNode);
    //JPANEL
    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    core.add(label, "North");
    core.add(treePanel.getPanel(), "Center");
    core.add(buttonBar.getButtonPanel(), "South");
  }

  /**
   * Empties the tree panel and the button panel before the panel is disposed.
   */
  @Override
  public void cleanup() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov user]  ",
        "disposing all internal components of CPanel_MoveUserGroup...");
    treePanel.getPanel().removeAll();
    buttonBar.getButtonPanel().removeAll();
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov user]  ",
        "cancel pressed");
    cleanup();
    PanelNavigator.disposeMoveUserGroup();
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov user]  ",
        "submit pressed");
    final Vector notMoved = new Vector();
    final Vector moved = new Vector();
    int userId = 0;
    String firstName = "";
    // Null when no folder was chosen; that path shows an error instead.
    final FilterableTreeNode destNode = treePanel.getChosenNode();
    if (destNode != null) {
      final NodeInfo2 data = (NodeInfo2) destNode.getUserObject();
      final int userGroupId = data.getId();
      final String userGroupName = data.getName();
      Calendar cal;
      for (int i = 0; i < selectedIds.size(); i++) {
        // Counts rows of table_usergroup whose usergroup_name equals this group's name and whose
        // folder_id is the target; for example, moving a group into a folder that already holds a
        // group of the same name gives a count of 1, so the group is skipped and listed in the
        // error dialog.
        if (ServiceLocator.getReader().countMatches("table_usergroup",
            "usergroup_name",
            (String) selectedNames.get(i),
            "folder_id",
            "" + userGroupId) > 0) {
          notMoved.add(selectedIds.get(i));
        }
        else if (ServiceLocator.getUpdater().moveUserGroupToFolder((String) selectedIds.get(i), "" + userGroupId) >= 0) {
          cal = CCalendarUtils.getTimezonedInstance();
          final String trackingInfo = NodeInfo2.bracketedIdFor((short) 3, userGroupId) + " " + userGroupName;
          ServiceLocator.getInserter().insertChange("33",
              "" + selectedIds.get(i),
              CCalendarUtils.calendarToString(cal),
              "" + AppSettings.currentUserId,
              "90",
              trackingInfo);
        }
        else {
          moved.add(selectedIds.get(i));
        }
      }
      // Refreshes first, then finds the target folder in the global user node index by its unique
      // id and expands it in the main tree.
      AppSettings.contentPanel.refresh();
      //expand folder
      String destNodeId = NodeInfo2.uniqueIdFor((short) 3, userGroupId);
      final FilterableTreeNode destTreeNode = (FilterableTreeNode) AppSettings.getUserNodeIndex().get(destNodeId);
      AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNode(destTreeNode);
      //generates message errors
      if (notMoved.size() > 0) {
        CUtils.showErrorMessage(core,
            AppSettings.localization.getTerm("error.title.Operation_impossible"),
            AppSettings.localization.getTerm("error.content._Following_items_not_moved_name",
                "element.user_groups",
                NodeInfo2.formatIdList(notMoved, (short) 33)),
                AppSettings.localization.getTerm("error.resolution._Rename_and_move",
                "element.user_groups"), 2);
      }
      if (moved.size() > 0) {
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
    // Runs on both paths, so the panel also closes after the missing-selection error.
    cleanup();
    PanelNavigator.disposeMoveUserGroup();
  }

  public ObjectTreeManager getTreeFactory() {
    return treePanel;
  }

  public void setSelectedColumns(final Vector selectedColumns){}

  public boolean getShowingOnlySelectedNodes() {
    return false;
  }

  public void setShowingOnlySelectedNodes(final boolean status) {}

  public ControlBar getButtonBar() {
    return buttonBar;
  }
}
