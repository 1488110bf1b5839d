/*
 * Tree host for the copy campaign session panel. It builds an object tree with a single tab and
 * marks the objects named in an XML selection node. It then switches on and applies the
 * availability toggle, and expands the tree when the selection is small.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ObjectTreePanel2 implements TreeSpecHost { 

  private final TreePanelFactory tree;
  
  final CopyCampaignSessionPanel owner;

  public ObjectTreePanel2 (
      CopyCampaignSessionPanel owner,
      FilterableTreeNode root, 
      Hashtable tablesById,
      Hashtable tablesByName,
      Node selectedObjects) {

    this.owner = owner;

    tree = new TreePanelFactory(this);
    final Vector tabs = new Vector();
    tabs.add(Short.valueOf((short) 37));
    tree.init((short) 4
      , tabs
      , root
      , tablesById
      , tablesByName);

    final Vector selectedNodes = new Vector();
    
    // With no selection node nothing is marked, so the expand check below sees 0 and expands
    // whenever the configured limit is above zero.
    if (selectedObjects != null) {    
      final NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(selectedObjects, "object");
      for (int i = 0; i < nodeList.getLength(); i++) { 
        // Each object element's id becomes an index key with the tab's type code; ids absent from
        // the tree index are skipped, while a missing or non-numeric id attribute throws.
        final String uniqueId = NodeInfo2.uniqueIdFor((short) 37, Integer.parseInt(nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue()));
        final FilterableTreeNode baseNode = (FilterableTreeNode)tree.getNodeIndex().get(uniqueId);
        if (baseNode != null) { 
          selectedNodes.add(baseNode);
        }
      }
      tree.setNodesSelectState(selectedNodes, (short) 2);
    }
    
    tree.getTreeLayout().getAvailabilities().setSelected(true);
    PanelNavigator.applySelectedNodesFilterToggle(this, tree.getTreeLayout().getAvailabilities());
    
    // For example, a limit of 50 with 12 matched objects expands everything, while 50 or more
    // matches leaves the tree collapsed.
    if (selectedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) { 
      tree.expandAllFromRoot();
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
  public void setSelectedColumns(Vector selectedColumns) { 
    // unused, no columns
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
