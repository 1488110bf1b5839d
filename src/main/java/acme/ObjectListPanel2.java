/*
 * Builds a defect tree for a LinkDefectPanel and pre-checks the objects configured for the owner's
 * test case in its cycle. The configuration XML is fetched from the reader service, its object
 * elements are mapped to type-10 tree nodes, and the nodes found are selected in one call. The
 * tree is expanded only when few nodes were found. As a TreeSpecHost it never filters to selected
 * nodes and ignores column and filter changes.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectListPanel2 implements TreeSpecHost {
   public ObjectListPanel2(LinkDefectPanel pOwner, FilterableTreeNode pRootNode, Hashtable pNodesByTypedId, Hashtable pNodesByUniqueId) {
      owner = pOwner;
      treePanel = new DefectTreeFactory(this);
      treePanel.buildTree((short)1, pRootNode, pNodesByTypedId, pNodesByUniqueId);
      Vector caseIds = new Vector();
      caseIds.add(owner.testCaseId);
      Vector cycleIds = new Vector();
      cycleIds.add(owner.cycleId);
      // Each vector holds one element, so the reader is asked about exactly one test case and one
      // cycle.
      String caseCfg = ServiceLocator.getReader().getTestCaseConfigurationsXml(caseIds, cycleIds);
      Node firstEl = CXmlDocumentFactory.createXMLDoc(caseCfg).getFirstChild();
      Vector selectedNodes = new Vector();
      // The XPath runs relative to the document's first child and matches elements named
      // "objectt". Ids with no node in the index are dropped.
      NodeList objectsList = CXmlDocumentFactory.getNodeObjListFromXPath(firstEl, "objectt");
      for (int j = 0; j < objectsList.getLength(); j++) {
         String nodeId = objectsList.item(j).getAttributes().getNamedItem("id").getNodeValue();
         String uId = NodeInfo2.uniqueIdFor((short)10, Integer.parseInt(nodeId));
         FilterableTreeNode node = (FilterableTreeNode)treePanel.getNodeIndex().get(uId);
         if (node != null) selectedNodes.add(node);
      }
      treePanel.setNodesSelectState(selectedNodes, (short)2);
      // Only a selection smaller than the configured maximum triggers full expansion.
      if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
         treePanel.expandAllFromRoot();
   }
   
   public JPanel getPanel() {
      return treePanel.getPanel();
   }
   
   @Override
   public boolean getShowingOnlySelectedNodes() {
      // This always returns false, and the matching setter discards its argument.
      return false;
   }
   
   @Override
   public void setShowingOnlySelectedNodes(boolean pShowingOnlySelected) {
   }
   
   @Override
   public void setSelectedColumns(Vector pSelectedColumns) {
   }
   
   @Override
   public ObjectTreeManager getTreeFactory() {
      return treePanel;
   }
   
   
   final LinkDefectPanel owner;
   private final DefectTreeFactory treePanel;

}
