/*
 * Shows a requirement tree in selection mode, with the nodes named in an XML selection marked
 * selected. The constructor builds the tree from the root node and the two path hashtables. It
 * maps each selected object id through NodeInfo2.uniqueIdFor to the tree's node index and marks
 * the found nodes with state 2. It then applies the selected-nodes filter and expands the whole
 * tree when few enough nodes are selected. getLevel reports the number of matched nodes, and the
 * showing-only-selected flag is only stored and returned.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// ---------------------------------------------------------------------------------------------------------------------
public class RequirementListPanel extends BasePanel 
implements CoverageSection
// ---------------------------------------------------------------------------------------------------------------------
{
  // ---------------------------------------------------------------------------------------------------------------------
  protected CampTreeFactory tree;
  
  private boolean showingOnlySelected = false;

  // ---------------------------------------------------------------------------------------------------------------------
  private int selectedCount = 0;
  // ---------------------------------------------------------------------------------------------------------------------
  public RequirementListPanel(ResultsTabsPanel parentPanel, String title, FilterableTreeNode rootNode, 
    Hashtable hashtableOpenPathToNodeIndex, Hashtable hashtablePathToNodeKey, Node selection) 
  // ---------------------------------------------------------------------------------------------------------------------
  {
    super(parentPanel);
    
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp camp ro  ]  ", "disp panel list constructed");
   
    tree = new CampTreeFactory(this);    
    tree.setSelectStateMode(true);
    // build runs before the selection loop, because that loop looks nodes up in the tree's node
    // index.
    tree.build((short) 8, rootNode, hashtableOpenPathToNodeIndex, hashtablePathToNodeKey);
    
    Vector<FilterableTreeNode> selectedNodes = new Vector();
    // Only the direct "object" children of selection are read. Each one needs an id attribute
    // holding an int. A missing attribute makes getNamedItem return null and throws on
    // getNodeValue, and a non-numeric id throws NumberFormatException.
    NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(selection, "object");
    for(int i=0; i<list.getLength(); i++) {
      
      FilterableTreeNode n = null;
      String idString = list.item(i).getAttributes().getNamedItem("id").getNodeValue();
      int id;
      
      String key;
      
      id = Integer.parseInt(idString);
      
      key = NodeInfo2.uniqueIdFor((short) 8, id);
      n = (FilterableTreeNode) tree.getNodeIndex().get(key);
      
      // Ids with no node in the tree are dropped silently, so selectedCount counts only matched
      // nodes.
      if(n != null) {
        selectedNodes.add(n);
      }
      
    }
    selectedCount = selectedNodes.size();    
    // All matched nodes are set to state 2 in one call, after the loop.
    tree.setNodesSelectState(selectedNodes, (short) 2);
    
    PanelNavigator.applySelectedNodesFilter(this, true);

    
    // The comparison is strict. With a configured maximum of 50, exactly 50 selected nodes leave
    // the tree collapsed.
    if(selectedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
      tree.expandAllFromRoot();
    }
    
    
    core = new JPanel(new BorderLayout());
    core.setBorder(AppSettings.cellBorder);

    core.add(tree.getPanel(), "Center");
  } // ---------------------------------------------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean getShowingOnlySelectedNodes() {
    return showingOnlySelected;
  }

  @Override
  public ObjectTreeManager getTreeFactory() {
    return tree;
  }

  /**
   * Column choices are ignored, because this panel shows only the tree.
   */
  @Override
  public void setSelectedColumns(Vector columnList) {
    
    
  }

  @Override
  public int getLevel() {
    // This returns the matched selection count set in the constructor.
    return selectedCount;
  }

  @Override
  public void setShowingOnlySelectedNodes(boolean value) {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp ro  ]  ", "setting showing only selected nodes to " + value + "...");
    // Only the flag changes here. The tree filter is not applied again.
    showingOnlySelected = value;    
  }
  
} // RequirementListPanel
