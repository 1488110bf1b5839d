/*
 * Shows the SUT tree with the nodes for given object ids marked selected. Both constructors build
 * the tree through TreeFactoryImpl2 in select-state mode and look up each id under type code 6 in
 * the factory's node index. They mark the found nodes with state 2 and record how many were found,
 * which getLevel returns. They differ only in where the ids come from: object elements under an
 * XML node, or a list of Integers. With few selected nodes, the whole tree is expanded.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * panel showing the SUT tree with the chosen nodes selected.
 *
 */
public class SutTestPanel extends BasePanel implements CoverageSection {
  protected TreeFactoryImpl2 treeView;
  private boolean showOnlySelected = false;
  /**
   * Counts only ids that matched a node; a duplicate id is counted once per occurrence.
   */
  private int selectedCount = 0;
  /** construction. */
  public SutTestPanel(ResultsTabsPanel parentPanel, String title, FilterableTreeNode root, Hashtable index, Hashtable stats, Node parent) {
    super(parentPanel);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sut test ]  ", "disp panel list constructed");
    treeView = new TreeFactoryImpl2(this);

    treeView.setSelectStateMode(true);

    treeView.buildTree((short) 2, (short) -1, (short) 7, root, index, stats);
    NodeList objectNodes;
    String id;
    String key;
    FilterableTreeNode node;
    Vector chosenNodes = new Vector();
    // Each object element needs an id attribute holding an integer; a non-numeric id throws
    // NumberFormatException out of the constructor.
    objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(parent, "object");
    for (int i = 0; i < objectNodes.getLength(); i++) {
      id = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
      key = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(id));
      node = (FilterableTreeNode) treeView.getNodeIndex().get(key);

      // Ids with no node in the index are skipped; for example, five ids of which three are
      // indexed give a count of 3.
      if (node != null) {
        chosenNodes.add(node);
      }
    }
    selectedCount = chosenNodes.size();
    treeView.setNodesSelectState(chosenNodes, (short) 2);

    // When showGrid is on, the layout's select box is ticked and handed with this panel to
    // PanelNavigator.applySelectedNodesFilterToggle.
    if (AppSettings.showGrid) {
      treeView.getTreeLayout().getSelectBox().setSelected(true);
      PanelNavigator.applySelectedNodesFilterToggle(this, treeView.getTreeLayout().getSelectBox());
    }

    // expand the whole tree only when few nodes are selected
    if (chosenNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
      // The count must be strictly below the configured maximum: with a maximum of 50, 49 selected
      // nodes expand the tree and 50 do not.
      treeView.expandAllFromRoot();
    }

    panel = new JPanel(new BorderLayout());
    panel.setBorder(AppSettings.cellBorder);
    panel.add(treeView.getPanel(), BorderLayout.CENTER);
  }

  /** construction. */
  public SutTestPanel(ResultsTabsPanel parentPanel, String title, FilterableTreeNode root, Hashtable index, Hashtable stats, ArrayList selectedIDs) {
    super(parentPanel);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sut test ]  ", "disp panel list constructed");
    treeView = new TreeFactoryImpl2(this);
    treeView.setSelectStateMode(true);
    treeView.buildTree((short) 2, (short) -1, (short) 7, root, index, stats);

    FilterableTreeNode node;
    Vector chosenNodes = new Vector();
    for (int i = 0; i < selectedIDs.size(); i++) {
      // Each element of selectedIDs must be an Integer, otherwise the cast throws
      // ClassCastException.
      String key = NodeInfo2.uniqueIdFor((short) 6, ((Integer) selectedIDs.get(i)).intValue());
      node = (FilterableTreeNode) treeView.getNodeIndex().get(key);
      if (node != null) {
        chosenNodes.add(node);
      }
    }
    selectedCount = chosenNodes.size();
    treeView.setNodesSelectState(chosenNodes, (short) 2);
    if (AppSettings.showGrid) {
      treeView.getTreeLayout().getSelectBox().setSelected(true);
      PanelNavigator.applySelectedNodesFilterToggle(this, treeView.getTreeLayout().getSelectBox());
    }

    // expand the whole tree only when few nodes are selected
    if (chosenNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
      treeView.expandAllFromRoot();
    }
    panel = new JPanel(new BorderLayout());
    panel.setBorder(AppSettings.cellBorder);
    panel.add(treeView.getPanel(), BorderLayout.CENTER);
  }

  /** not used. */
  @Override
  public void setSelectedColumns(Vector criteria) {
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
  /**
   * number of nodes selected at construction.
   */
  @Override
  public int getLevel() {
    // Returns the count stored at construction; nothing in this class updates it later.
    return selectedCount;
  }
  /** set whether only checked nodes are shown. */
  @Override
  public void setShowingOnlySelectedNodes(boolean flag) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut test ]  ", "setting showing only selected nodes to " + flag + "...");
    showOnlySelected = flag;
  }
  /** tree factory of this panel. */
  @Override
  public ObjectTreeManager getTreeFactory() {
    return treeView;
  }

}
