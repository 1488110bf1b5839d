package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel that copies the SUT shown in the SUT view into a folder picked from the SUT tree (folders
 * only, as in MoveSutPanel); the copy is made by CopyHelper.copySut with a unique name and its
 * relations kept.
 */
public class CopySutPanel extends ResultsTabsPanel implements TreeSpecHost
{
  private final ControlBar buttonPanel;
  private final SutTreePanel treePanel;

  public CopySutPanel(MainWindow fe)
  {
    // The node taken from the main window is the SUT being copied.
    super(fe.getTreeTableNode());

    this.buttonPanel = new ControlBar(0L + 1L + 2L, this);

    this.treePanel = new SutTreePanel(this);
    Vector nodeTypes = new Vector();
    // Only folders (type 3) are offered as destinations.
    nodeTypes.add(Short.valueOf((short) 3));
    // The only node type offered is 3, the folder type added above.
    FilterableTreeNode ftn = ObjectTreeManager.copyTree((short) 2,
        AppContext.getSutTreeModel());
    Hashtable nodeIndex = new Hashtable();
    Hashtable nodeIndex2 = new Hashtable();
    // indexTree fills both tables before build uses them.
    ObjectTreeManager.indexTree(ftn, nodeIndex, nodeIndex2);
    this.treePanel.build((short) 4, nodeTypes, ftn, nodeIndex, nodeIndex2);
    // Opens the picker on the SUT being copied.
    CopyHelper.expandNode(this.treePanel, this.treeTableNode);

    this.core = new JPanel(new BorderLayout());
    this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    this.core.add(this.treePanel.getPanel(), BorderLayout.CENTER);
    this.core.add(this.buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public void cleanup()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sut ]  ", "disposing all internal components of CPanel_CopySut...");
    this.treePanel.getPanel().removeAll();
    this.buttonPanel.getButtonPanel().removeAll();
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sut ]  ", "cancel pressed");
    cleanup();
    PanelNavigator.disposeCopySut();
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel cpy sut ]  ", "submit pressed");

    FilterableTreeNode selectedNode = this.treePanel.getChosenNode();
    if (selectedNode == null)
    {
      CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection")
          , AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder")
          , AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.suts")
          , 0);
      return;
    }

    NodeInfo2 folderNode = (NodeInfo2) selectedNode.getUserObject();
    // Folder id 0 is no valid target: the panel closes without copying.
    if (folderNode.getId() == 0)
    {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel cpy sut ]  ", "chosen node is not a valid target");
      cleanup();
      PanelNavigator.disposeCopySut();
      return;
    }

    // The copy runs on the calling thread. The busy state is only turned off once copySut returns
    // normally.
    DatabaseSetup.setStudioVisibleWithCursor(true, core);
    int copiedId = CopyHelper.copySut(this, treeTableNode, folderNode, true, true);
    DatabaseSetup.setStudioVisibleWithCursor(false, core);

    // A negative id means CopyHelper already reported the failure and closed the dialog.
    if (copiedId > 0)
    {
      // The tree is refreshed before the lookup so the new SUT can be in sutNodeIndex.
      AppSettings.contentPanel.refreshSutTreeSelected();
      String uniqueId = NodeInfo2.uniqueIdFor((short) 11, copiedId);
      // The copy is selected only if the refresh put it in the index.
      if (AppSettings.sutNodeIndex.get(uniqueId) != null)
      {
        ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getSutTree().getTreeFactory(), uniqueId, false);
      }
      cleanup();
      PanelNavigator.disposeCopySut();
    }
  }

  public ObjectTreeManager getTreeFactory()
  {
    return this.treePanel;
  }

  /**
   * Column selection has no effect in this panel.
   */
  public void setSelectedColumns(Vector selectedColumns) {}

  public boolean getShowingOnlySelectedNodes()
  {
    return false;
  }

  public void setShowingOnlySelectedNodes(boolean status) {}

  public ControlBar getButtonPanel()
  {
    return this.buttonPanel;
  }
}
