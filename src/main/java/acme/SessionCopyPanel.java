/*
 * Builds the tree for picking campaign sessions to copy and preselects nodes described by an XML
 * node. An AgentTreeFactory builds the tree and owns all selection state, and the constructor
 * chooses between two modes. Without the checked plugin entry, the tree is built for object type
 * 24 and one node taken from object/@id is chosen and expanded to. Otherwise every object element
 * is matched to a tree node and given a select state, an instance count and a synchronization
 * value. The display-option setters ignore their input, and only-selected display is always
 * reported as on.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class SessionCopyPanel
  implements TreeSpecHost
{
  private final AgentTreeFactory treeBuilder;
  final CopyCampaignSessionPanel owner;

  public SessionCopyPanel(CopyCampaignSessionPanel paramCopyCampaignSessionPanel, FilterableTreeNode paramDefaultMutableTreeNode, Hashtable paramHashtable1, Hashtable paramHashtable2, Node paramNode) {
    this.owner = paramCopyCampaignSessionPanel;
    this.treeBuilder = new AgentTreeFactory(this);
    // Both operands test the same key, so this branch runs only when pluginVersions has no entry
    // for it.
    if ((AppSettings.pluginVersions.get("ZENRANO_ALM") == null) && (AppSettings.pluginVersions.get("ZENRANO_ALM") == null))
    {
      // 24 is the same type code that NodeInfo2.uniqueIdFor uses below to look the chosen node up
      // by id.
      Object localObject1 = new Vector();
      ((Vector)localObject1).add(Short.valueOf((short) 24));
      this.treeBuilder.buildTree((short) 7, (Vector)localObject1, paramDefaultMutableTreeNode, paramHashtable1, paramHashtable2);

      // i stays -1 when the id attribute is not a number, and the i > 0 test then skips
      // preselection; an id of 0 or below also selects nothing.
      int i = -1;
      try {
        i = Integer.parseInt(CXmlDocumentFactory.getNodeStringValueFromXPath(paramNode, "object/@id"));
      } catch (NumberFormatException localNumberFormatException) {
      }
      if (i > 0) {
        localObject1 = NodeInfo2.uniqueIdFor((short) 24, i);
        // A node missing from the index comes back null, so getUserObject throws; the catch below
        // treats that as a node hidden by access rights.
        FilterableTreeNode localDefaultMutableTreeNode = (FilterableTreeNode)this.treeBuilder.getNodeIndex().get(localObject1);
        try {
          ((NodeInfo2)localDefaultMutableTreeNode.getUserObject()).setChoiceState(true);
          this.treeBuilder.setChosenNode(localDefaultMutableTreeNode);
          this.treeBuilder.expandToNode(localDefaultMutableTreeNode);
        } catch (Exception localException1) {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel cpy sess]  ", "object not visible with current access rights");
        }
      }
    }
    else {
      if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
        this.treeBuilder.buildTree((short) 5, paramDefaultMutableTreeNode, paramHashtable1, paramHashtable2);
      }
      else {
        this.treeBuilder.buildTree((short) 2, paramDefaultMutableTreeNode, paramHashtable1, paramHashtable2);
      }

      // Three parallel vectors hold the tree node, instance count and synchronization value of
      // each matched object, tied together by position.
      Object localObject1 = new Vector();
      Vector localVector1 = new Vector();
      Vector localVector2 = new Vector();
      NodeList localNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(paramNode, "object");
      for (int j = 0; j < localNodeList.getLength(); j++) {
        Node localNode = localNodeList.item(j);
        // Each object element needs numeric id, nbInstances and synchronization attributes; a
        // missing or non-numeric attribute throws, and nothing here catches it.
        String str = NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(localNode.getAttributes().getNamedItem("id").getNodeValue()));
        FilterableTreeNode localDefaultMutableTreeNode2 = (FilterableTreeNode)this.treeBuilder.getNodeIndex().get(str);
        int k = Integer.parseInt(localNode.getAttributes().getNamedItem("nbInstances").getNodeValue());
        short s = Short.parseShort(localNode.getAttributes().getNamedItem("synchronization").getNodeValue());
        // Objects without a tree node are left out of all three vectors at once, which keeps them
        // aligned.
        if (localDefaultMutableTreeNode2 != null) {
          ((Vector)localObject1).add(localDefaultMutableTreeNode2);
          localVector1.add(Integer.valueOf(k));
          localVector2.add(Short.valueOf(s));
        }
      }

      this.treeBuilder.setNodesSelectState((Vector)localObject1, (short) 2);
      this.treeBuilder.setNodeNbInstances((Vector)localObject1, localVector1);
      this.treeBuilder.setNodeSynchronization((Vector)localObject1, localVector2);

      // Turns the instance-count option on and then applies the selected-nodes filter to this
      // panel.
      this.treeBuilder.getTreeLayout().getNbInstances().setSelected(true);
      PanelNavigator.applySelectedNodesFilterToggle(this, this.treeBuilder.getTreeLayout().getNbInstances());

      // Auto-expands only when fewer nodes are selected than the configured maximum: with a
      // maximum of 50, ten nodes expand and fifty do not.
      if (((Vector)localObject1).size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        this.treeBuilder.expandAllFromRoot();
    }
  }

  public JPanel getPanel() {
    return this.treeBuilder.getPanel();
  }

  public ObjectTreeManager getTreeFactory() {
    return this.treeBuilder;
  }

  /**
   * Ignores the given columns.
   */
  public void setSelectedColumns(Vector paramVector) {
  }

  /**
   * Ignores the requested value; the getter below always reports true.
   */
  public void setShowingOnlySelectedNodes(boolean paramBoolean) {
  }

  public boolean getShowingOnlySelectedNodes() {
    return true;
  }
}
