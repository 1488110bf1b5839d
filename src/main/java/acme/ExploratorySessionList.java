/*
 * Shows a CampTreeFactory tree, built from the given node and indexes, in which the exploratory
 * sessions listed in inputXml are selected. Each exploratory_session element's id is turned into a
 * type-35 unique id and looked up in the tree's node index; ids not in the tree are skipped. The
 * matched nodes get select state 2 and the selected-nodes filter is applied. The tree is expanded
 * only when few sessions match, and getLevel returns that match count.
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

/**
* This panel shows a tree with the given exploratory sessions selected.
*/
public class ExploratorySessionList extends BasePanel
    implements CoverageSection {
  protected CampTreeFactory testTree;
  private boolean showingOnlySelectedNodes = false;
  private int selectedCount = 0;

  public ExploratorySessionList(ResultsTabsPanel parent, String title,
                                FilterableTreeNode treeNode,
                                Hashtable treeNodeIndex,
                                Hashtable subNodeIndex, Node inputXml) {
    super(parent);

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp camp ro  ]  ",
                      "disp panel list constructed");

    // set up the tree
    testTree = new CampTreeFactory(this);
    testTree.setSelectStateMode(true);
    testTree.build((short) 8, treeNode, treeNodeIndex,
                         subNodeIndex);

    Vector testIds = new Vector();
    NodeList selectedSessions = CXmlDocumentFactory.getNodeObjListFromXPath(inputXml,
                                                                            "exploratory_session");

    // Each element needs a numeric id attribute; a missing one fails on getNodeValue and a
    // non-numeric one in parseInt.
    for (int i = 0; i < selectedSessions.getLength(); i++) {
      String uniqueId = NodeInfo2.uniqueIdFor((short) 35,
                                             Integer.parseInt(selectedSessions.item(i).getAttributes().getNamedItem("id").getNodeValue()));

      FilterableTreeNode foundNode = (FilterableTreeNode) testTree.getNodeIndex().get(uniqueId);

      if (null != foundNode) {
        testIds.add(foundNode);
      }
    }

    // Stored before filtering; it counts only sessions found in the tree, not every element in the
    // XML.
    selectedCount = testIds.size();
    testTree.setNodesSelectState(testIds, (short) 2);

    PanelNavigator.applySelectedNodesFilter(this, true);

    // With a configured maximum of 50, for example, 3 matches expand the whole tree, while 50 or
    // more leave it collapsed.
    if (testIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
        testTree.expandAll();
    }

    panel = new JPanel(new BorderLayout());
    panel.setBorder(AppContext.cellBorder);
    panel.add(testTree.getPanel(), BorderLayout.CENTER);
  }

    @Override
    public boolean getShowingOnlySelectedNodes() {
      return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
      return testTree;
    }

    @Override
    public void setSelectedColumns(Vector columnIds) {
    }

    /**
     * Returns the matched session count kept by the constructor, not a tree depth.
     */
    @Override
    public int getLevel() {
        return selectedCount;
    }


  @Override
  public void setShowingOnlySelectedNodes(boolean valueIn) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp camp ro  ]  ",
                      "setting showing only selected nodes to " + valueIn +
                      "...");
    showingOnlySelectedNodes = valueIn;
  }
}
