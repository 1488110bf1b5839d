package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreePanelTab implements TreeSpecHost {
  final CreateDefectPanel3 owner;

  private final SutTreePanel treePanel;

  public TreePanelTab(CreateDefectPanel3 owner, FilterableTreeNode root, Hashtable index, Hashtable stats) {
    super();
    this.owner = owner;
    treePanel = new SutTreePanel(this);
    // Select state mode is set before building so the tree is created with selectable nodes.
    treePanel.setSelectStateMode(true);

    Vector objectTypes = new Vector();
    // Only object type 11 is included in the tree.
    objectTypes.add(Short.valueOf((short) 11));
    treePanel.build((short) 1, objectTypes, root, index, stats);
  }

  public JPanel getPanel() {
    return treePanel.getPanel();
  }
  /**
   * not used.
   * @param nodes list of nodes
   */
  @Override
  public void setSelectedColumns(Vector nodes) {
    // not used
  }
  /**
   * not relevant ... reserved for possible non default configuration.
   */
  @Override
  public boolean getShowingOnlySelectedNodes() {
    // Always false, so this tab always shows every node.
    return false;
  }
  /**
   * not relevant ... reserved for possible non default configuration.
   */
  @Override
  public void setShowingOnlySelectedNodes(boolean flag) {
    // not used
  }
  /**
   * tree factory of this tab.
   */
  @Override
  public ObjectTreeManager getTreeFactory() {
    return treePanel;
  }
}
