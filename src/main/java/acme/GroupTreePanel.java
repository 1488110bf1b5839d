/*
 * Builds a user tree with build code 4 and preselects the nodes for the roles in
 * AppContext.allowedRoles. Each role id becomes a type-33 unique id that is looked up in the
 * tree's node index. Found nodes are selected together with state 2. The whole tree is expanded
 * only when fewer nodes were found than the configured auto-expand limit. The column and
 * only-selected calls are no-ops, and getShowingOnlySelectedNodes always returns false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class GroupTreePanel implements TreeSpecHost {
    //data
    final ResultsTabsPanel owner;
    private final UserTreeFact tree;


    public GroupTreePanel(final ResultsTabsPanel owner1, final FilterableTreeNode root, final Hashtable indexedNodes, final Hashtable indexedNodes2) {
        super();
        owner = owner1;

        tree = new UserTreeFact(this);

        final Vector selectableNodeTypes = new Vector();
        selectableNodeTypes.add(Short.valueOf((short) 33));
        tree.build((short) 4, root, indexedNodes, indexedNodes2);

        // just checkboxes
        FilterableTreeNode potentialAssignedItem;
        final Vector assignedItems = new Vector();
        String potentialAssignedItemUniqueId = null;
        int limit;

        for (int i = 0; i < AppContext.allowedRoles.size(); i++) {

            final String roleId = AppContext.allowedRoles.get(i);
            // Each role id must be an integer string, since Integer.parseInt throws otherwise.
            potentialAssignedItemUniqueId = NodeInfo2.uniqueIdFor((short) 33, Integer.parseInt(roleId));

            potentialAssignedItem = (FilterableTreeNode) tree.getNodeIndex().get(potentialAssignedItemUniqueId);
            // Roles with no node in this tree are skipped.
            if (potentialAssignedItem != null) {
                assignedItems.add(potentialAssignedItem);
            }
        }

        //select
        tree.setNodesSelectState(assignedItems, (short) 2);

        limit = AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded();

        // For example, with a limit of 10, three matches expand everything, while ten do not.
        if (assignedItems.size() < limit) {
            tree.expandAllFromRoot();
        }
    }


    public JPanel getPanel() {
        return tree.getPanel();
    }


    public ObjectTreeManager getTreeFactory() {
        return tree;
    }


    public void setSelectedColumns(final Vector cols) {
    }


    public boolean getShowingOnlySelectedNodes() {
        return false;
    }


    public void setShowingOnlySelectedNodes(final boolean onlySelected) {
    }


}
