package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeTabContent implements TreeSpecHost
{
  private final CopyTreeFactory treeFactory;
  final CreateTrackPanel2 owner;


  public TreeTabContent(CreateTrackPanel2 owner, FilterableTreeNode root, Hashtable selectedNodes, Hashtable openNodes)
  {
    this.owner = owner;

    // This object serves as the tree host for the factory.
    this.treeFactory = new CopyTreeFactory(this);    // host
    this.treeFactory.setSelectStateMode(true);

    // node types to show in the tree
    Vector includeTypes = new Vector();
    includeTypes.add(Short.valueOf((short) 1));
    includeTypes.add(Short.valueOf((short) 3));
    includeTypes.add(Short.valueOf((short) 5));

    // Only the three included node types are shown in the tree.
    this.treeFactory.buildTreeWithColumns((short) 2, includeTypes, root, selectedNodes, openNodes);

    // Auto-expanding is limited to selections smaller than the configured maximum, to keep large
    // trees collapsed.
    if(selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
    {
      // expand the tree
      this.treeFactory.expandAll();
    }
  }


  public JPanel getPanel()
  {
    return this.treeFactory.getPanel();
  }


  @Override
  public ObjectTreeManager getTreeFactory()
  {
    return this.treeFactory;
  }


  /**
   * The column and filter callbacks from TreeSpecHost have no effect in this copy tree.
   */
  @Override
  public void setSelectedColumns(Vector columnVector)
  {
    // ignore here
  }


  @Override
  public boolean getShowingOnlySelectedNodes()
  {
    // ignore here
    return false;
  }


  @Override
  public void setShowingOnlySelectedNodes(boolean showOnlySelected)
  {
    // ignore here
  }

}
