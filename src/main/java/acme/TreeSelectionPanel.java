/*
 * Builds a selectable role tree with UserTreeFact from the given root and node maps. It preselects
 * the nodes for the ids in AppSettings.allowedRoles and expands the whole tree when few are
 * selected. As a TreeSpecHost it hands out the builder as its tree factory, and its column and
 * filter methods do nothing.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeSelectionPanel implements TreeSpecHost 
{
  final ResultsTabsPanel owner;
  private final UserTreeFact treeBuilder;

  public TreeSelectionPanel(ResultsTabsPanel owner,
      FilterableTreeNode root, Hashtable rootNodeMap, Hashtable rowsMap)
  {
    this.owner = owner;
    treeBuilder = new UserTreeFact(this);
    Vector categoryLevel = new Vector();
    categoryLevel.add(Short.valueOf((short) 33));
    treeBuilder.build((short) 4, root, rootNodeMap, rowsMap);
    // preselect the nodes of the allowed roles
    Vector selectedRoles = new Vector();
    for (int i=0;i< AppSettings.allowedRoles.size();i++)
    {
      // Each allowed role must parse as an int; ids with no node in the index are skipped.
      int id = Integer.parseInt(AppSettings.allowedRoles.get(i));
      String uniqueId = NodeInfo2.uniqueIdFor((short) 33, id);
      FilterableTreeNode node = (FilterableTreeNode) treeBuilder.getNodeIndex().get(uniqueId);
      if (node != null) selectedRoles.add(node);
    }
    treeBuilder.setNodesSelectState(selectedRoles, (short) 2);
    // The comparison is strict: with a limit of 10, nine preselected roles expand the tree and ten
    // leave it collapsed.
    if (selectedRoles.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) treeBuilder.expandAll();
  }

  public JPanel getPanel()
  {
    return treeBuilder.getPanel();
  }

  @Override
  public ObjectTreeManager getTreeFactory()
  {
    return treeBuilder; 
  }

  @Override
  public void setSelectedColumns(Vector columnItemSpecifications) {} // Nothing to do!
  @Override
  public boolean getShowingOnlySelectedNodes(){return false;} // Nothing to do!
  @Override
  public void setShowingOnlySelectedNodes(boolean showing){}
  
}
