/*
 * Tree host for the copy schedule panel. It builds a user tree and marks the users listed in an
 * XML selection node. It then switches on and applies the availability toggle, and expands the
 * tree when few users were matched.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class UserTreePanel implements TreeSpecHost { 

  private final UserTreeFact tree;
  
  final CopySchedulePanel owner;

  public UserTreePanel (
      CopySchedulePanel owner,
      FilterableTreeNode root, 
      Hashtable tablesById,
      Hashtable tablesByName,
      Node selectedUsers) {

    this.owner = owner;

    tree = new UserTreeFact(this);
    tree.build((short) 3, root, tablesById, tablesByName);

    final Vector selectedNodes = new Vector();
    
    // Without a selection node nothing is marked and the count below is 0, so the tree expands
    // whenever the configured limit is positive.
    if (selectedUsers != null) {    
      final NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(selectedUsers, "user");
      for (int i = 0; i < nodeList.getLength(); i++) { 
        // Each user element's id is turned into an index key with type code 12. Unknown ids are
        // dropped, and a missing or non-numeric id attribute throws.
        final String uniqueId = NodeInfo2.uniqueIdFor((short) 12, Integer.parseInt(nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue()));
        final FilterableTreeNode baseNode = (FilterableTreeNode)tree.getNodeIndex().get(uniqueId);
        if (baseNode != null) { 
          selectedNodes.add(baseNode);
        }
      }
      tree.setNodesSelectState(selectedNodes, (short) 2);
    }
    
    tree.getTreeLayout().getAvailabilities().setSelected(true);
    PanelNavigator.applySelectedNodesFilterToggle(this, tree.getTreeLayout().getAvailabilities());
    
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
