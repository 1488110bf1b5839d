/*
 * Lets the user choose one user for the clicked schedule item. The constructor builds a user tree
 * limited to type-12 nodes, in a mode chosen by permission 757, then marks the node for pSchId as
 * chosen and expands down to it. submit sends the chosen node's id, together with the clicked
 * item's id, to the updater. The button bar, and therefore submit, is offered only when permission
 * 757 is held.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class ScheduleObjectPanel extends BasePanel implements TreeSpecHost {
    private final ControlBar buttonPanel;
    protected UserTreeFact treePanel;
    private boolean showingOnlySelectedNodes;
    
    public ScheduleObjectPanel(ResultsTabsPanel containingPanelPar, String pTabTitle, 
        FilterableTreeNode pRootNode, int pSchId, Hashtable pNodesByTypedId, Hashtable pNodesByUniqueId) {
        super(containingPanelPar);
        showingOnlySelectedNodes = false;
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp sch op   ]  ", "disp panel list constructed");
        buttonPanel = new ControlBar(0L + 2L, this);
        treePanel = new UserTreeFact(this);
        Vector v2 = new Vector ();
        // Autoboxing stores a Short rather than an Integer, so the type list holds Short 12.
        v2.add((short)12);
        if (AppSettings.hasPermission(757))
            treePanel.build((short)6, v2, pRootNode, pNodesByTypedId, pNodesByUniqueId);
        else
            treePanel.build((short)7, v2, pRootNode, pNodesByTypedId, pNodesByUniqueId);
        // pSchId is keyed as a type-12 node, the same type the tree is limited to.
        String nodeUId = NodeInfo2.uniqueIdFor((short)12, pSchId);
        FilterableTreeNode parentNode = (FilterableTreeNode)treePanel.getNodeIndex().get(nodeUId);
        // When the id has no node in the tree, parentNode is null and the resulting exception is
        // caught below, so the panel still opens with nothing chosen.
        try {
            ((NodeInfo2)parentNode.getUserObject()).setChoiceState(true);
            treePanel.setChosenNode(parentNode);
            treePanel.expandToNode(parentNode);
        } catch (Exception e) {
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[disp sch op   ]  ", "object not visible with current access rights");
        }
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(treePanel.getPanel(), BorderLayout.CENTER);
        if (AppSettings.hasPermission(757))
            panel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }
 
    @Override
    public void setShowingOnlySelectedNodes(boolean pShowingOnlySelected) {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sch op   ]  ", "setting showing only selected nodes to " + pShowingOnlySelected + "...");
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
     
    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sch agt  ]  ", "submit pressed");
        NodeInfo2 userClickedNode = (NodeInfo2)holder.getTreeTableNode().getUserObject();
        // schId is the clicked item's id as decimal text.
        String schId = "" + userClickedNode.getId();
        boolean success;
        FilterableTreeNode targetNode = null;
        FilterableTreeNode chosenNode = treePanel.getChosenNode();
        if (chosenNode != null) {
            UserNodeData ui = (UserNodeData)chosenNode.getUserObject();
            String targetObjectId = "" + ui.getId();
            success = true;
            // A non-positive update result is not a failure by itself: success then depends on
            // whether a node keyed by types 8 and 25 still exists for schId. On a real failure the
            // current session is cleared and auto execution is turned off.
            if (ServiceLocator.getUpdater().updateScheduleOperator(schId, targetObjectId) <= 0)
                success = TreeNodeUtils.checkNodeExistsByType((short)8, (short)25, schId);
            if (!success) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.setAutoExecutionActive(false);
            }
        } else CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"), 0);
    }
}
