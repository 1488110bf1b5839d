/*
 * Hosts a user tree, built by UserTreeFact for a single object type, in which the node of a given
 * working perimeter is marked as chosen and expanded into view. The host callbacks that set the
 * filter or the columns do nothing, and getShowingOnlySelectedNodes always reports false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TestOperatorPanel
    implements TreeSpecHost {
    private final UserTreeFact treeFactory;
    final CopyCampaignSessionPanel parentPanel;

    public TestOperatorPanel(CopyCampaignSessionPanel parentPanel,
                             FilterableTreeNode userRootNode,
                             Hashtable specNodeMap,
                             Hashtable featuresLists,
                             String workingPerimeterObjId) {
        this.parentPanel = parentPanel;

        treeFactory = new UserTreeFact(this);
        Vector objectTypeList = new Vector();
        objectTypeList.add(Short.valueOf((short) 12));
        treeFactory.build((short) 6,
                          objectTypeList,
                          userRootNode, specNodeMap, featuresLists);

        NodeInfo2 userObject;
        // look up the working perimeter node and select it
        String workingPerimeterUniqueId = NodeInfo2.uniqueIdFor((short) 12,
            Integer.parseInt(workingPerimeterObjId));
        FilterableTreeNode workingPerimeterNode =
            (FilterableTreeNode) treeFactory.getNodeIndex().get(workingPerimeterUniqueId);
        // If the node is absent from the index, the lookup yields null and the resulting
        // NullPointerException is caught here, so the panel is still created, only without a
        // chosen node.
        try {
            userObject = (NodeInfo2) workingPerimeterNode.getUserObject();
            userObject.setChoiceState(true);
            treeFactory.setChosenNode(workingPerimeterNode);
            treeFactory.expandToNode(workingPerimeterNode);
        } catch (Exception e) {
            CTraceUtils.trace((short) 2,
                              AppContext.traceLevel, true, "[panel cpy sess]  ",
                              "object not visible with current access rights");
        }
    }

    public JPanel getPanel() {
        return treeFactory.getPanel();
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean b) {
    }

    @Override
    public void setSelectedColumns(Vector selectedColumns) {
    }

}
