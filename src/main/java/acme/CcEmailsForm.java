/*
 * Shows a user tree inside a results, schedule or defect tab and lets the user pick CC email
 * recipients for the clicked item. The constructor records which of the three container types
 * holds it in sessionType, builds the tree in a mode chosen by the matching permission, pre-checks
 * the users listed in usersXml and switches on the selected-only filter. submit later reads
 * sessionType to pick the inserter call that stores the checked users, then looks the item up
 * again and reapplies the filter. sessionType is set only in the constructor, and both methods
 * depend on it.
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

public class CcEmailsForm extends BasePanel implements TreeSpecHost {
    /**
     * 1, 2 or 3 for a SessionResultsPanel, ScheduleItemTabs or DefectDetailsPanel container. It
     * stays -1 for any other container, in which case no build call is made and submit returns at
     * once.
     */
    short sessionType;
    ControlBar buttonPanel;
    protected UserTreeFact treePanel;
    private boolean showingOnlySelectedNodes;
    
    public CcEmailsForm(ResultsTabsPanel containingPanelPar, String pTabTitle, 
            FilterableTreeNode pRootNode, Hashtable pNodesByTypedId, Hashtable pNodesByUniqueId, Node usersXml) {
        super(containingPanelPar);
        sessionType = -1;
        showingOnlySelectedNodes = false;
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp sess cc  ]  ", "disp panel list constructed");
        buttonPanel = new ControlBar(0L + 2L, this);
        treePanel = new UserTreeFact(this);
        if (containingPanelPar instanceof SessionResultsPanel) {
            sessionType = (short)1;
            // Holders of permission 733 get build mode 3 and everyone else gets mode 8. The same
            // pattern repeats with 763 and 821 for the other two containers, and the constructor's
            // last check reuses these three permissions to decide whether the button bar appears.
            if (AppSettings.hasPermission(733))
                treePanel.build((short)3, pRootNode, pNodesByTypedId, pNodesByUniqueId);
            else
                treePanel.build((short)8, pRootNode, pNodesByTypedId, pNodesByUniqueId);
        } else if (containingPanelPar instanceof ScheduleItemTabs) {
            sessionType = (short)2;
            if (AppSettings.hasPermission(763))
                treePanel.build((short)3, pRootNode, pNodesByTypedId, pNodesByUniqueId);
            else
                treePanel.build((short)8, pRootNode, pNodesByTypedId, pNodesByUniqueId);
        } else if (containingPanelPar instanceof DefectDetailsPanel) {
            sessionType = (short)3;
            if (AppSettings.hasPermission(821))
                treePanel.build((short)3, pRootNode, pNodesByTypedId, pNodesByUniqueId);
            else
                treePanel.build((short)8, pRootNode, pNodesByTypedId, pNodesByUniqueId);
        }
        Vector selectedNodes = new Vector();
        NodeList usersList = CXmlDocumentFactory.getNodeObjListFromXPath(usersXml, "user");
        // Each user element must carry a numeric id attribute; otherwise getNamedItem yields null
        // or parseInt throws, and construction fails.
        for (int j = 0; j < usersList.getLength(); j++) {
            String nodeId = usersList.item(j).getAttributes().getNamedItem("id").getNodeValue();
            String uId = NodeInfo2.uniqueIdFor((short)12, Integer.parseInt(nodeId));
            // Ids with no node in the tree's index are skipped rather than reported.
            FilterableTreeNode node = (FilterableTreeNode)treePanel.getNodeIndex().get(uId);
            if (node != null) selectedNodes.add(node);
        }
        // Nodes are checked before the toggle is set and applied, so the selected-only filter
        // works from the restored selection.
        treePanel.setNodesSelectState(selectedNodes, (short)2);
        treePanel.getTreeLayout().getSelectionToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treePanel.getTreeLayout().getSelectionToggle());
        // The comparison is strict: with a limit of 20, 19 pre-checked users expand the whole
        // tree, but 20 leave it collapsed.
        if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            treePanel.expandAllFromRoot();
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(treePanel.getPanel(), BorderLayout.CENTER);
        // The bar is attached only with the same permission that chose build mode 3. Users without
        // it get the tree with no button bar, so they can't trigger submit from this panel.
        if (((sessionType == (short)1) && AppSettings.hasPermission(733)) || ((sessionType == (short)2) && AppSettings.hasPermission(763)) || ((sessionType == (short)3) && AppSettings.hasPermission(821)))
            panel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }
 
    @Override
    public void setShowingOnlySelectedNodes(boolean pShowingOnlySelected) {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sess cc  ]  ", "setting showing only selected nodes to " + pShowingOnlySelected + "...");
        showingOnlySelectedNodes = pShowingOnlySelected;
    }
     
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }
     
    @Override
    public void setSelectedColumns(Vector pSelectedColumns) {
    }
     
    @Override
    public ObjectTreeManager getTreeFactory() {
        return treePanel;
    }
     
    @Override
    public ControlBar getButtonBar() {
        return buttonPanel;
    }
     
    /**
     * Sends the selected user ids for the clicked node to the inserter, then refreshes the
     * selection filter if the matching node still exists in the results or reports index.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def usr  ]  ", "submit pressed");
        // holder is inherited from BasePanel. Its tree table node's user object is the item whose
        // id is sent with the recipient list.
        NodeInfo2 userClickedNode = (NodeInfo2)holder.getTreeTableNode().getUserObject();
        // The id travels to the inserter as decimal text and is parsed back into an int when it is
        // re-keyed below.
        String nodeId = "" + userClickedNode.getId();
        // The ids of checked type-12 nodes form the full list sent to the inserter.
        Vector excludedNodeIds = treePanel.getCheckedIdsOfType((short)12);
        FilterableTreeNode resultNode = null;
        int count = -1;
        String nodeUId;
        switch (sessionType) {
        case 1:
            count = ServiceLocator.getInserter().setSessionCcEmails(excludedNodeIds, nodeId);
            break;
        case 2:
            count = ServiceLocator.getInserter().setScheduleCcEmails(excludedNodeIds, nodeId);
            break;
        case 3:
            count = ServiceLocator.getInserter().setDefectCcEmails(excludedNodeIds, nodeId);
            break;
        default:
            return;
        }
        // Continuing requires a count equal to the number of checked ids. For example, with 4 ids
        // checked and a return of 3, submit stops without refreshing.
        if (count != excludedNodeIds.size()) return;
        if (count == -1) return; 
        nodeUId = null;
        switch (sessionType) {
        case 1:
            // The same numeric id is re-keyed with type 9, 25 or 10 depending on sessionType.
            // Sessions and schedule items are looked up in the campaign index, while defects use
            // the defect index.
            nodeUId = NodeInfo2.uniqueIdFor((short)9, Integer.parseInt(nodeId));
            resultNode = (FilterableTreeNode)AppSettings.getCampaignNodeIndex().get(nodeUId);
            AppSettings.contentPanel.getTreePanel().getTreeFactory();
            break;
        case 2:
            nodeUId = NodeInfo2.uniqueIdFor((short)25, Integer.parseInt(nodeId));
            resultNode = (FilterableTreeNode)AppSettings.getCampaignNodeIndex().get(nodeUId);
            AppSettings.contentPanel.getTreePanel().getTreeFactory();
            break;
        case 3:
            nodeUId = NodeInfo2.uniqueIdFor((short)10, Integer.parseInt(nodeId));
            resultNode = (FilterableTreeNode)AppSettings.getDefectNodeIndex().get(nodeUId);
            AppSettings.contentPanel.getTreePanel().getTreeFactory();
            break;
        default:
            return;
        }
        // A missing node leads to the restart prompt and skips the filter refresh.
        if (resultNode == null) {
            ErrorHandler2.promptRestartOnSqlError();
            return;
        }
        treePanel.getTreeLayout().getSelectionToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treePanel.getTreeLayout().getSelectionToggle());
    }
}
