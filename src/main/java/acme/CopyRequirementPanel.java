/*
 * Builds a tab where the user picks a target folder in a copy of the requirement tree and copies
 * the panel's node into it. The constructor copies and indexes the shared requirement tree model
 * and builds it into a RequirementTreeFactory with select-state mode on. It then pre-chooses and
 * expands to the node's current parent, and lays out the tree above a ControlBar that receives
 * this panel. submit calls CopyHelper.copyRequirement, refreshes the content panel, selects the
 * new node and marks several cached tree types as changed. Both submit and cancel end with cleanup
 * followed by PanelNavigator.disposeCopyRequirement.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CopyRequirementPanel extends ResultsTabsPanel implements TreeSpecHost {

  /**
   * The ControlBar built for this panel; its button panel fills the south region and is emptied in
   * cleanup.
   */
  private final ControlBar buttonPanel;
  // the actual internal tree in the panel
  private final RequirementTreeFactory treeFactory;

  public CopyRequirementPanel(final TreeTableNodeHolder selectedNode) {
    super(selectedNode.getTreeTableNode());

    // The sum is 3, passed unchanged to the ControlBar together with this panel.
    long fpiLoaded = 0L + 1L + 2L;
    buttonPanel = new ControlBar(fpiLoaded, this);

    treeFactory = new RequirementTreeFactory(this);
    treeFactory.setSelectStateMode(true);

    // columns allowed in this requirement tree
    Vector allowedColumns = new Vector();
    allowedColumns.add(Short.valueOf((short) 3));

    // The tree is built from the result of ObjectTreeManager.copyTree, not from the shared model
    // itself, and both tables below are filled from that copy.
    FilterableTreeNode root = ObjectTreeManager.copyTree((short) 4, AppSettings.getRequirementTreeModel());
    Hashtable allNodes = new Hashtable();
    Hashtable quickSearchList = new Hashtable();
    // indexTree must fill allNodes and quickSearchList before build receives them.
    ObjectTreeManager.indexTree(root, allNodes, quickSearchList);
    treeFactory.build((short) 2, allowedColumns, root, allNodes, quickSearchList);

    // The parent of the copied node is the default target; this cast chain sits outside the try,
    // so a node whose parent is not a FilterableTreeNode holding a NodeInfo2 makes the constructor
    // throw.
    String chosenGroupID = ((NodeInfo2) ((FilterableTreeNode) (treeTableNode).getParent()).getUserObject()).getUniqueId();
    FilterableTreeNode chosenReqNode = treeFactory.findNodeByKey(chosenGroupID);
    // If any of the three steps throws, the exception is only traced and construction goes on, so
    // the panel can open with nothing chosen; submit handles a null chosen node with an error
    // message.
    try {
      ((RequirementNode) chosenReqNode.getUserObject()).setChoiceState(true);
      treeFactory.setChosenNode(chosenReqNode);
      treeFactory.expandToNode(chosenReqNode);
    } catch (Exception exception) {
      CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel cpy req ]  ", "object not visible with current access rights");
    }
    // core is inherited from ResultsTabsPanel; the tree fills the center and the button bar the
    // south, inside a 2-pixel empty border.
    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    core.add(treeFactory.getPanel(), BorderLayout.CENTER);
    core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public void cleanup() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy req ]  ", "disposing all internal components of CPanel_CopyRequirement...");
    treeFactory.getPanel().removeAll();
    buttonPanel.getButtonPanel().removeAll();
  }

  @Override
  public void cancel() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy req ]  ", "cancel pressed");
    cleanup();
    PanelNavigator.disposeCopyRequirement();
  }

  @Override
  public void submit() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy req ]  ", "submit pressed");
    // Reads the node chosen in this panel's copied tree, not the selection in the main content
    // panel.
    FilterableTreeNode selectedGroupNode = treeFactory.getChosenNode();

    // With nothing chosen, an error dialog is shown and the tab stays open for another try,
    // because the cleanup and dispose calls sit in the else branch.
    if (selectedGroupNode == null) {
      CUtils.showErrorMessage(
          core,
          AppContext.localization.getTerm("error.title.Missing_selection"),
          AppContext.localization.getTerm("error.content._Missing_selection", "element.folder"),
          AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.requirements"),
          0);
    } else {
      NodeInfo2 targetGroupNode = (NodeInfo2) selectedGroupNode.getUserObject();
      // A target whose id is 0 gets no copy and is only traced, yet the tab still closes at the
      // end of this branch.
      if (targetGroupNode.getId() != 0) {
        DatabaseSetup.setStudioVisibleWithCursor(true, core);
        // A result of 0 or less counts as no copy: refresh, selection and cache marking are
        // skipped, but the tab still closes.
        int newRequirementsId = CopyHelper.copyRequirement(this, treeTableNode, targetGroupNode, true, true);
        DatabaseSetup.setStudioVisibleWithCursor(false, core);

        if (newRequirementsId > 0) {
          // The refresh runs before the index lookup, and the new node is selected only when that
          // lookup finds it.
          AppSettings.contentPanel.refresh();

          // select the newly created item
          String newRequirementsNodeId = NodeInfo2.uniqueIdFor((short) 4, newRequirementsId);
          FilterableTreeNode newRequirementsNode = (FilterableTreeNode) AppSettings.getRequirementNodeIndex().get(newRequirementsNodeId);
          if (newRequirementsNode != null) {
            ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getRequirementTree().getTreeFactory(), newRequirementsNodeId, false);
          }

          // invalidate the cached entries
          AppContext.sutTreeChangedTypes.put((short) 11, "*");
          AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

          // invalidate the requirement cache unless the specification is in lifecycle mode
          if (!AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            AppSettings.testTreeChangedTypes.put((short) 6, "*");
          }
        }
      } else {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel cpy req ]  ", "chosen node is not a valid target");
      }
      // close this dedicated tab
      cleanup();
      PanelNavigator.disposeCopyRequirement();
    }
  }

  // TreeSpecHost implementation
  @Override
  public ObjectTreeManager getTreeFactory() {
    return treeFactory;
  }

  /**
   * Column choice is ignored here; the column set is fixed when the constructor builds the tree.
   */
  @Override
  public void setSelectedColumns(Vector columns) {
  }

  /**
   * This panel never shows only selected nodes, and the setter below discards its argument.
   */
  @Override
  public boolean getShowingOnlySelectedNodes() {
    return false;
  }

  @Override
  public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
  }

  public ControlBar getButtonPanel() {
    return buttonPanel;
  }
}
