/*
 * Builds a Swing panel holding an agent tree: an AgentTreeFactory is built from the given root,
 * index and stats for object type 24, then the node whose id is choiceElementId is marked chosen
 * and expanded to, and the factory's panel is placed in a bordered panel. The panel also serves as
 * the factory's host, storing the show-only-selected flag that the factory can query.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * session agent panel to display the agent Tree.
 */
public class DispSessionAgentPanel extends BasePanel implements TreeSpecHost {
  protected AgentTreeFactory treeView;
  private boolean showOnlySelected = false;

  /** construction. */
  public DispSessionAgentPanel(ResultsTabsPanel parentPanel, String title, FilterableTreeNode root, String choiceElementId, Hashtable index, Hashtable stats) {
    super(parentPanel);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp sess agt ]  ", "disp panel list constructed");
    treeView = new AgentTreeFactory(this);
    Vector objectTypes = new Vector();
    objectTypes.add(Short.valueOf((short) 24));
    treeView.buildTree((short) 8, objectTypes, root, index, stats);
    try {
      // A non-numeric or null id throws NumberFormatException here, which is caught below, so no
      // node is chosen.
      String key = NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(choiceElementId));
      FilterableTreeNode node = (FilterableTreeNode) treeView.getNodeIndex().get(key);
      // If the key is absent from the index, the node is null and the exception from using it
      // lands in this catch, which only traces.
      try {
        ((NodeInfo2) node.getUserObject()).setChoiceState(true);
        treeView.setChosenNode(node);
        treeView.expandToNode(node);
      } catch (Exception ex) {
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp sess agt ]  ", "object not visible with current access rights");
      }
    } catch (NumberFormatException ex) {}
    panel = new JPanel(new BorderLayout());
    panel.setBorder(AppContext.cellBorder);
    panel.add(treeView.getPanel(), BorderLayout.CENTER);
  }

  /** not used. */
  @Override
  public void setSelectedColumns(Vector clms) {
  }
  /**
   * shall only show checked nodes?
   * @return true  = only checked nodes
   *         false = all nodes
   */
  @Override
  public boolean getShowingOnlySelectedNodes() {
    return showOnlySelected;
  }

  /** set whether only checked nodes are shown. */
  @Override
  public void setShowingOnlySelectedNodes(boolean flag) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "setting showing only selected nodes to " + flag + "...");
    showOnlySelected = flag;
  }

  /** tree factory of this panel. */
  @Override
  public ObjectTreeManager getTreeFactory() {
    return treeView;
  }

}
