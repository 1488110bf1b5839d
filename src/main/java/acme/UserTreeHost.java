/*
 * Hosts a UserTreeFact tree for a DefectCreatePanel. The constructor builds the tree with type 3
 * from the given root and tables. It expands the tree fully when the id table has fewer entries
 * than the auto-expand limit. The host always reports false for showing only selected nodes and
 * ignores both column and show-only-selected settings.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class UserTreeHost implements TreeSpecHost
{

  private final UserTreeFact userTree;
  final DefectCreatePanel owner;
  
  public UserTreeHost(DefectCreatePanel owner, FilterableTreeNode root, Hashtable nodesById, Hashtable nodesByName)
  {
    this.owner = owner;
    userTree = new UserTreeFact(this);
    userTree.build((short) 3, root, nodesById, nodesByName);
    if(nodesById.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
    {
      userTree.expandAll();
    }
  }

  public JPanel getPanel()
  {
    return userTree.getPanel();
  }
 

  @Override
  public ObjectTreeManager getTreeFactory()
  {
    return userTree;
  }
  
  @Override
  public void setSelectedColumns(Vector v)
  {
  }
  
  @Override
  public boolean getShowingOnlySelectedNodes()
  {
    return false;
  }
  
  @Override
  public void setShowingOnlySelectedNodes( boolean value)
  {
  }
}
