/*
 * A Swing panel that moves the reusable testcases selected in the main asset tree into a folder
 * the user picks from a copied tree. The constructor keeps the ids and names of the selected nodes
 * of type 38, builds a label listing them, and lays out that label, the folder tree and the button
 * bar in core. submit checks each name against the chosen folder with the reader, moves the others
 * with the updater and records a change for each successful move. It then refreshes the content
 * panel and expands the destination folder in the main tree. cancel always cleans up and disposes
 * the panel, while submit does so only once a node has been chosen.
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

public class MoveReusableTestcasePanel extends ResultsTabsPanel implements TreeSpecHost
{

  /**
   * User object of the tree table node this panel was opened for; submit declares its own local of
   * the same name for the destination folder.
   */
  private final AssetElement nodeData;
  /**
   * Parallel to itemNames: index i in both lists refers to the same testcase, and submit reads
   * them by that shared index.
   */
  private final Vector    itemIds;
  private final Vector    itemNames;
  private final TreePanelFactory treeView;
  private final ControlBar  buttonBar;
  
  public MoveReusableTestcasePanel(CaseNode ConfigPanel)
  {
    super(ConfigPanel.getTreeTableNode());

    // The host is passed as this, and the bar's button panel is added to the bottom of core at the
    // end of the constructor.
    buttonBar = new ControlBar(0L + 1L + 2L, this);

    nodeData = (AssetElement) treeTableNode.getUserObject();
                                                                                

    // The selection is read once here, so later selection changes in the main tree do not change
    // which items are moved.
    Vector selectedNodes = AppContext.contentPanel.getAssetTree().getTreeFactory().getSelectedNodes();
    
    this.itemIds = new Vector();
    this.itemNames = new Vector();
          // keep only the selected reusable testcases
          for (int i = 0; i < selectedNodes.size(); i++)
          {
            AssetElement nodeInfo = (AssetElement) ((FilterableTreeNode) selectedNodes.get(i)).getUserObject();
            if (nodeInfo.getType() == 38)
            {
              // String concatenation stores the id and name as strings, and a null name becomes
              // the text "null".
              itemIds.add ("" + nodeInfo.getId());
              itemNames.add ("" + nodeInfo.getName());
            }
            
          }

          
    // HTML lets the label show the instructions, the formatted id list and the folder prompt on
    // separate lines.
    JLabel impactLabel = new JLabel(
      "<html>" +
        "<body>"+
                             AppSettings.localization.getTerm(
                               "label._Move_multiple_items_into_a_single_container",
                               "element.reusable_testcase",
                               "element.folder"  
                             ) + ".<br><br/>" 
                             +
                             AppSettings.localization.getTerm(
                               "label._about_to_be_moved",
                               "element.Reusable_testcases"
                             ) + ":<br/>" 
                             +
           NodeInfo2.formatIdList(itemIds, (short) 38) + "<br/><br/>" 
                             +
                             AppSettings.localization.getTerm(
                               "label.Please_select_a_destination_folder"
                             ) + ":<br/></body></html>");

    
    impactLabel.setFont(AppContext.labelFont);
    impactLabel.setBorder(AppContext.labelBorder);
    treeView = new TreePanelFactory(this);

    Vector nodeTypes = new Vector();
    // Type 3 is the only node type passed to init with the copied tree.
    nodeTypes.add(Short.valueOf((short) 3));

    // The picker works on a copy of the asset tree model, and indexTree fills both tables before
    // init receives them.
    FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
    Hashtable treeIndex = new Hashtable();
    Hashtable nameIndex = new Hashtable();
    ObjectTreeManager.indexTree(rootNode,treeIndex, nameIndex);
    treeView.init((short) 1, nodeTypes, rootNode,treeIndex, nameIndex);
        
        // Opens the copied tree at this panel's own node so the user starts near the current
        // location.
        CopyHelper.expandNode(treeView,this.treeTableNode);                 // expand on where we are

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(impactLabel, BorderLayout.NORTH);
        core.add(treeView.getPanel(), BorderLayout.CENTER);

    core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
  }
  
  
  
  /**
   * get rid of our mess !!!
   */
  @Override
  public void cleanup()
  {
    CTraceUtils.trace(
      (short) 3,
      AppContext.traceLevel, true,
      "[panel mov rcas]  ",
      "disposing all internal components of CPanel_MoveReusableTestcase...");
    // Only empties the two inner panels; they stay attached to core.
    treeView.getPanel().removeAll();
    buttonBar.getButtonPanel().removeAll();
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace(
      (short) 3,
      AppContext.traceLevel, true,
      "[panel mov rcas]  ",
      "cancel pressed");
    // Components are emptied before the navigator disposes the panel.
    cleanup();
    PanelNavigator.disposeMoveReusableTestcase();
  }


  /**
   * Moves the selected reusable testcases into the chosen folder.
   * Testcases whose name already exists in that folder are not moved and are reported.
   */
  @Override
  public void submit()
  {
    CTraceUtils.trace(
     (short) 3,
     AppContext.traceLevel, true,
     "[panel mov rcas]  ",
     "submit pressed");

    Vector failedItems = new Vector();
    Vector convertedItems = new Vector();
    int convertedIssueCount = 0;
    String convertedIssues = "";

    FilterableTreeNode selectedNode = treeView.getChosenNode();
    // With no chosen node, control falls through to the error below and the panel stays open so
    // the user can pick again.
    if (selectedNode != null)
    {
      AssetElement nodeData = (AssetElement) selectedNode.getUserObject();
     int nodedId = nodeData.getId();
     String nodeName = nodeData.getName();
      
      // An id of 0 shows the Missing_selection error but still reaches cleanup and disposal below.
      if (nodedId != 0)
      {
        
        int maxVersion = -1;
        for (int i = 0; i < itemIds.size();i++)
        {
          // A count above 0 means a testcase with the same name is already in the folder; for
          // example moving "Login" into folder 7 that already holds "Login" marks that id as
          // failed and skips it.
          if (ServiceLocator.getReader().countRows("table_rcase", "rcase_name", (String) itemNames.get(i), "folder_id", ""
            + nodedId) > 0)
          {
            failedItems.add(itemIds.get(i));
            continue;
          }
          else // move it
          {
            int count = ServiceLocator.getUpdater().moveReusableTestcaseToFolder(
              (String) itemIds.get(i), ""
              + nodedId);
            // A non-negative count leads to a change record; a negative one puts the id in
            // convertedItems.
            if (count >= 0)
            {
              Calendar c = CCalendarUtils.getTimezonedInstance();
              
              // The record holds type "38", the item id, a time-zoned timestamp string, the
              // current user id, code "90" and the bracketed folder id followed by the folder
              // name.
              ServiceLocator.getInserter().insertChange(
                "38", (String) itemIds.get(i)
                , CCalendarUtils.calendarToString(c),
                ""+AppSettings.currentUserId,
                "90", NodeInfo2.bracketedIdFor((short) 3, nodedId) + " " + nodeName );
            }
            else
            {
              convertedItems.add(itemIds.get(i));
            }
          }
        }
        
        // The refresh runs before the folder node is looked up in the asset node index and
        // expanded.
        AppContext.contentPanel.refresh(); // update model

        String bugKey = NodeInfo2.uniqueIdFor((short) 3, nodedId);
        FilterableTreeNode assetFolderNode =
          (FilterableTreeNode) AppContext.getAssetNodeIndex().get(bugKey);

          // expand this folder
          AppContext.contentPanel.getAssetTree().getTreeFactory().expandNode(assetFolderNode);

        // One message lists every skipped id at once.
        if (failedItems.size() > 0)
        {
          CUtils.showErrorMessage(
            this.core,
            AppSettings.localization.getTerm(
              "error.title.Operation_impossible"),
            AppSettings.localization.getTerm(
              "error.content."
                + "_Following_items_not_moved_name",
              "element.reusable_testcases",
              NodeInfo2.formatIdList(failedItems, (short) 38)
            ),
            AppSettings.localization.getTerm(
              "error.resolution._Rename_and_move", "element.reusable_testcases"
            ),
            2);
        }
        if (convertedItems.size() > 0)                                  // no message is shown for these
        {
        }
      }
      else
      {
        CUtils.showErrorMessage(
          this.core,
          AppSettings.localization.getTerm(
            "error.title.Missing_selection"),
          AppSettings.localization.getTerm(
            "error.content._Missing_selection", "element.folder"),
          AppSettings.localization.getTerm(
            "error.resolution._Select_item", "element.a_folder", "element.reusable_testcases"),
          0);
      }
      // Reached both after moving into a folder and after the id 0 error.
      cleanup();
      PanelNavigator.disposeMoveReusableTestcase();
      return;
    }
    // else no node chosen
    CUtils.showErrorMessage(
      this.core,
      AppSettings.localization.getTerm(
        "error.title.Missing_selection"),
      AppSettings.localization.getTerm(
        "error.content._Missing_selection", "element.folder"),
      AppSettings.localization.getTerm(
        "error.resolution._Select_item", "element.a_folder", "element.assets"),
      0);
  }

  @Override
  public ObjectTreeManager getTreeFactory()
  {
    // Gives callers of the host interface the folder picker tree.
    return treeView;
  }

  @Override
  public void setSelectedColumns(Vector selectedColumns) {}
  /**
   * Always false, so this host never reports a selected-only view.
   */
  @Override
  public boolean getShowingOnlySelectedNodes() { return false; }
  @Override
  public void setShowingOnlySelectedNodes(boolean selectedOnly) {}

/**
 * Exposes the bar created in the constructor.
 */
public ControlBar getButtonBar() {
	return buttonBar;
}

}
