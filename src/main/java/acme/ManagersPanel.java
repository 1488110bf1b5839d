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
 * Managers tab of a project: a user tree with the project's managers checked. With the right to
 * edit the managers (1110) the tree can be changed and submit stores the checked users as the
 * project's managers.
 */
public class ManagersPanel extends BasePanel implements TreeSpecHost {
    ControlBar buttonPanel;
    protected UserTreeFact treePanel;
    private boolean showingOnlySelectedNodes;

    /**
     * The panel opens with the managers checked, with the selected-nodes filter switched on, and
     * expanded only when the selection is small enough.
     */
    public ManagersPanel(ResultsTabsPanel pProjectPanel, String pTabTitle,
            FilterableTreeNode pRootNode, Hashtable pNodesByTypedId, Hashtable pNodesByUniqueId, Node pManagersXml) {
        super(pProjectPanel);
        showingOnlySelectedNodes = false;
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp proj mgr ]  ", "disp panel list constructed");
        buttonPanel = new ControlBar(0L + 2L, this);
        treePanel = new UserTreeFact(this);
        // Build mode 3 lets the users be checked, mode 8 only shows them.
        if (AppSettings.hasPermission(1110))
            treePanel.build((short)3, pRootNode, pNodesByTypedId, pNodesByUniqueId);
        else
            treePanel.build((short)8, pRootNode, pNodesByTypedId, pNodesByUniqueId);
        // check the managers listed as "user" children of the managers XML
        Vector selectedNodes = new Vector();
        NodeList usersList = CXmlDocumentFactory.getNodeObjListFromXPath(pManagersXml, "user");
        for (int j = 0; j < usersList.getLength(); j++) {
            String nodeId = usersList.item(j).getAttributes().getNamedItem("id").getNodeValue();
            // Each user element needs a numeric id attribute, since Integer.parseInt throws on
            // anything else; users missing from the tree index are skipped rather than failing.
            FilterableTreeNode node = (FilterableTreeNode)treePanel.getNodeIndex().get(NodeInfo2.uniqueIdFor((short)12, Integer.parseInt(nodeId)));
            if (node != null) selectedNodes.add(node);
        }
        treePanel.setNodesSelectState(selectedNodes, (short)2);
        // The toggle is set before the filter is applied from it; submit repeats the same two
        // steps after a successful save.
        treePanel.getTreeLayout().getSelectionToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treePanel.getTreeLayout().getSelectionToggle());
        // The comparison is strict: with a configured maximum of 20, 19 managers expand the tree
        // and 20 do not.
        if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            treePanel.expandAllFromRoot();
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(treePanel.getPanel(), BorderLayout.CENTER);
        // without the edit right the panel has no button bar, so it cannot be submitted
        if (AppSettings.hasPermission(1110))
            panel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean pShowingOnlySelected) {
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
     * Replaces the managers of the project shown by the holder with the checked users.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp proj mgr ]  ", "submit pressed");
        // The project id is the holder node's id, sent as a decimal string.
        String lProjectId = "" + ((NodeInfo2)holder.getTreeTableNode().getUserObject()).getId();
        // Only checked nodes of type 12 are sent; with none checked an empty list is still passed
        // to replaceProjectManagers.
        Vector lManagerIds = treePanel.getCheckedIdsOfType((short)12);
        // Only -1 counts as failure, and then the filter is not reapplied.
        if (ServiceLocator.getInserter().replaceProjectManagers(lManagerIds, lProjectId) == -1) {
            ErrorHandler2.promptRestartOnSqlError();
            return;
        }
        treePanel.getTreeLayout().getSelectionToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treePanel.getTreeLayout().getSelectionToggle());
    }
}
