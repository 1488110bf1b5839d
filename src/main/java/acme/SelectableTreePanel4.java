/*
 * Tree host for the results tabs panel that builds a user tree with no preselection and no
 * columns.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class SelectableTreePanel4 implements TreeSpecHost { 

  private final UserTreeFact tree;
  
  final ResultsTabsPanel owner;

  public SelectableTreePanel4 (
      ResultsTabsPanel owner, 
      FilterableTreeNode root, 
      Hashtable tablesById,
      Hashtable tablesByName) {

    this.owner = owner;

    tree = new UserTreeFact(this);
    
    tree.build((short) 3, root, tablesById, tablesByName);

    // Expansion depends on the number of entries in the id table. With a limit of 50, a table of
    // 20 entries expands everything, while 50 or more leaves the tree collapsed.
    if (tablesById.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) { 
      tree.expandAll();
    }
    
  }
  
  public JPanel getPanel() { 
    return tree.getPanel();
  }
  
  @Override
  public ObjectTreeManager getTreeFactory() { 
    return tree;
  }
  
  @Override
  public void setSelectedColumns(Vector visibleColumns) {
    // unused, no columns.
  }

  @Override
  public boolean getShowingOnlySelectedNodes() { 
    return false;
  }
  
  @Override
  public void setShowingOnlySelectedNodes(boolean flag) { 
    // not needed
  }
  
}
