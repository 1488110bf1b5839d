/*
 * Moves the selected exploratory sessions into a folder chosen from a tree. The constructor reads
 * the active content panel's tree selection once and keeps the id and name of each node whose type
 * is 35, in two parallel vectors, so index pos refers to the same item in both. It lists those ids
 * in an HTML label above a destination tree built from a copy of the campaign tree. On submit,
 * each item whose name is not already used in the chosen folder is moved through the updater, and
 * a change record is inserted for each move that returns a non-negative value. Name clashes are
 * gathered and reported in one error dialog.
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

public class MoveToFolderPanel
    extends ResultsTabsPanel
    implements TreeSpecHost {

  private final ControlBar buttonPanel;
  private final CampTreeFactory treePanel;

  private final CampaignNode folderData;
  private final Vector itemIds;
  private final Vector itemNames;

  public MoveToFolderPanel(final TabbedOwner owner) {
    super(owner.getTreeTableNode());

    // This cast throws ClassCastException if the owner's tree node does not hold a CampaignNode.
    this.folderData = (CampaignNode) treeTableNode.getUserObject();

    long optionMask = 0L;
    optionMask += 1L;
    optionMask += 2L;
    final ControlBar buttonPanel = new ControlBar(optionMask, this);
    this.buttonPanel = buttonPanel;

    // The selection is captured here at construction, so later changes in the main tree are not
    // picked up.
    final Vector toolbarSelections = AppSettings.contentPanel.getActivePanel()
        .getTreeFactory().getSelectedNodes();

    // keep only the selected exploratory sessions
    itemIds = new Vector();
    itemNames = new Vector();
    for (int pos = 0; pos < toolbarSelections.size(); pos++) {
      final CampaignNode item = (CampaignNode) ((FilterableTreeNode) toolbarSelections
          .get(pos)).getUserObject();
      // Items of other types are dropped without notice; if none match, both vectors stay empty
      // and submit moves nothing but still refreshes and closes.
      if (item.getType() == 35) {
        // Ids are kept as strings because the reader, updater and inserter calls below all take
        // string ids.
        itemIds.add("" + item.getId());
        itemNames.add("" + item.getName());
      }
    }

    // The text is wrapped in html tags so that JLabel renders the br line breaks.
    final JLabel warningLabel = new JLabel("<html><body>" +
        AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container",
                                         "element.exploratory_sessions", "element.folder") + ".<br><br/>" +
        AppSettings.localization.getTerm("label._about_to_be_moved",
                                         "element.Exploratory_sessions") + ":<br/>" +
        NodeInfo2.formatIdList(itemIds,
                               (short) 35) + "<br/><br/>" +
        AppSettings.localization.getTerm("label.Please_select_a_destination_folder") +
        ":<br/></body></html>");
    warningLabel.setFont(AppSettings.normalPlainFont);
    warningLabel.setBorder(AppSettings.cellBorder);

    // destination tree showing folders only
    treePanel = new CampTreeFactory(this);
    treePanel.setSelectStateMode(true);

    final Vector desiredNodes = new Vector();
    desiredNodes.add(Short.valueOf((short) 3));
    final FilterableTreeNode sourceTree = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
    final Hashtable intraTreeIndex = new Hashtable();
    final Hashtable activeTreeIndex = new Hashtable();
    // indexTree receives the copied tree and the two empty tables before build, which is then
    // given all three.
    ObjectTreeManager.indexTree(sourceTree, intraTreeIndex, activeTreeIndex);

    treePanel.build((short) 5,
                    desiredNodes, sourceTree, intraTreeIndex, activeTreeIndex);
    // The destination tree opens expanded at the owner panel's node.
    CopyHelper.expandNode(treePanel, treeTableNode);

    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    core.add(warningLabel, BorderLayout.NORTH);
    core.add(treePanel.getPanel(), BorderLayout.CENTER);
    core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public void cleanup() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel mov expl]  ",
                      "disposing all internal components of CPanel_MoveCampaign...");

    treePanel.getPanel().removeAll();
    buttonPanel.getButtonPanel().removeAll();
  }

  @Override
  public void cancel() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel mov expl]  ", "cancel pressed");
    cleanup();
    PanelNavigator.disposeMoveExploratorySession();
  }

  @Override
  public void submit() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel mov expl]  ", "submit pressed");

    final Vector rejected = new Vector();
    final Vector skipped = new Vector();
    int problemCount = 0;
    String category = "";

    // A null choice falls through to the final error branch, which neither cleans up nor disposes,
    // so the panel stays open for another try.
    final FilterableTreeNode selection = treePanel.getChosenNode();
    if (selection != null) {
      final CampaignNode selectedData = (CampaignNode) selection.getUserObject();

      final int foundId = selectedData.getId();
      final String foundFullName = selectedData.getName();
      // A chosen node with id 0 counts as no folder: an error is shown, but the cleanup and
      // dispose below still close the panel.
      if (foundId != 0) {
        for (int pos = 0; pos < itemIds.size(); pos++) {

          // an item whose name already exists in the destination folder is not moved
          final int sharedNamesFound = ServiceLocator.getReader()
              .countRows("table_expl",
                            "expl_name",
                            (String) itemNames.get(pos),
                            "folder_id",
                            "" + foundId);
          // For example, if two selected items both clash with names in the folder, both ids end
          // up in rejected and appear together in the one dialog below.
          if (sharedNamesFound > 0) {
            rejected.add(itemIds.get(pos));
          }
          else {
            final int oldFolderId = ServiceLocator.getUpdater()
                .moveExploratorySessionToFolder( (String) itemIds.get(pos),
                                             "" + foundId);
            // A non-negative result from the move is taken as success and triggers the change
            // record; a negative one puts the id in skipped.
            if (oldFolderId >= 0) {
              final Calendar now = CCalendarUtils.getTimezonedInstance();
              // The change text is the bracketed id of the destination folder, a space, and its
              // name. For example, for folder id 12 named Q3 it is that bracketed id followed by "
              // Q3".
              ServiceLocator.getInserter().insertChange("35",
                                          (String) itemIds.get(pos),
                                          CCalendarUtils.calendarToString(now),
                                          "" + AppSettings.currentUserId,
                                          "90",
                                          NodeInfo2.bracketedIdFor((short) 3, foundId) + " " + foundFullName);
            }
            else {
              skipped.add(itemIds.get(pos));
            }
          }
        }

        // The node index is read only after the refresh, then the destination folder is looked up
        // by its unique id and expanded in the main tree.
        AppSettings.contentPanel.refresh();
        final String nodeId = NodeInfo2.uniqueIdFor((short) 3, foundId);
        final FilterableTreeNode treeNode = (FilterableTreeNode) AppSettings.getCampaignNodeIndex()
            .get(nodeId);
        AppSettings.contentPanel.getTreePanel().getTreeFactory()
            .expandNode(treeNode);

        if (rejected.size() > 0) {
          CUtils.showErrorMessage(core,
              AppSettings.localization.getTerm(
              "error.title.Operation_impossible"),
              AppSettings.localization.getTerm(
              "error.content._Following_items_not_moved_name",
              "element.exploratory_sessions",
              NodeInfo2.formatIdList(rejected,
                                     (short) 35)),
              AppSettings.localization.getTerm(
              "error.resolution._Rename_and_move",
              "element.exploratory_sessions"),
              2);
        }
        if (skipped.size() > 0) {}

      }
      else {
        CUtils.showErrorMessage(core,
                                AppSettings.localization.getTerm(
            "error.title.Missing_selection"),
                                AppSettings.localization.getTerm(
            "error.content._Missing_selection",
            "element.folder"),
                                AppSettings.localization.getTerm(
            "error.resolution._Select_item", "element.a_folder",
            "element.exploratory_sessions"), 0);
      }

      // all finished: reset the panel before returning
      cleanup();
      PanelNavigator.disposeMoveExploratorySession();
    }
    else {
      CUtils.showErrorMessage(core,
                              AppSettings.localization.getTerm(
          "error.title.Missing_selection"),
                              AppSettings.localization.getTerm(
          "error.content._Missing_selection",
          "element.folder"),
                              AppSettings.localization.getTerm(
          "error.resolution._Select_item", "element.a_folder", "element.campaigns"),
                              0);
    }
  }

  /**
   * The destination tree is what TreeSpecHost callers receive as this panel's tree factory.
   */
  @Override
  public ObjectTreeManager getTreeFactory() {
    return treePanel;
  }

  /**
   * The two setters ignore their arguments, and getShowingOnlySelectedNodes below always returns
   * false.
   */
  @Override
  public void setShowingOnlySelectedNodes(final boolean isSelected) {}

  @Override
  public void setSelectedColumns(final Vector sourceNames) {}

  @Override
  public boolean getShowingOnlySelectedNodes() {
    return false;
  }

  public ControlBar getButtonPanel() {
    return buttonPanel;
  }
}
