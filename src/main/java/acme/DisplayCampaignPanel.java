/*
 * Builds a selectable tree panel and preselects the tree nodes that match the campaign_session
 * children of a campaign XML node. The constructor builds the tree and resolves each session id to
 * a unique-id key through NodeInfo2.uniqueIdFor. It looks each key up in the tree's node index,
 * marks the nodes it finds as selected and registers the panel with PanelNavigator's
 * selected-nodes filter. It expands the whole tree when few enough nodes matched, then wraps the
 * tree panel in the bordered contentPanel. getLevel reports how many sessions matched, and the
 * showing-only-selected flag is simply stored and returned.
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

public class DisplayCampaignPanel
        extends BasePanel
        implements CoverageSection {

    /**
     * Created in the constructor and returned by getTreeFactory; its node index is what session
     * ids are resolved against.
     */
    protected CampTreeFactory tree;

    /**
     * Changed only through setShowingOnlySelectedNodes and read only by its getter.
     */
    private boolean showingOnlySelectedNodes = false;
    /**
     * Number of campaign sessions that had a node in the tree; stays 0 when none matched.
     */
    private int selectedCount = 0;

    public DisplayCampaignPanel(
            ResultsTabsPanel parent, String label,
            FilterableTreeNode treeNodeData,
            Hashtable lookupTable, Hashtable nodeIndex,
            Node campaignNode
    ) {
        super(parent);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                "[disp camp ro  ]  ", "disp panel list constructed");

        tree = new CampTreeFactory(this);
        // Switched on before build and before the setNodesSelectState call that marks the matched
        // sessions.
        tree.setSelectStateMode(true);
        tree.build((short) 8, treeNodeData, lookupTable, nodeIndex);

        // check subtree nodes
        FilterableTreeNode currentNode;
        String uniqueId;

        // Each campaign_session element needs a numeric id attribute: a missing one makes
        // getNamedItem return null and getNodeValue throw, and a non-numeric one makes parseInt
        // throw NumberFormatException.
        NodeList childList = CXmlDocumentFactory.getNodeObjListFromXPath(
                campaignNode, "campaign_session"
        );

        Vector nodesToSelect = new Vector();

        for (int i = 0; i < childList.getLength(); i++) {

            uniqueId = NodeInfo2.uniqueIdFor(
                    (short) 9,
                    Integer.parseInt(
                            childList.item(i).getAttributes().getNamedItem("id").getNodeValue()
                    )
            );

            // search table for node with same type and id
            currentNode = (FilterableTreeNode) tree.getNodeIndex().get(uniqueId);
            // Sessions without a tree node are skipped silently, so selectedCount can be lower
            // than the number of campaign_session elements.
            if (currentNode != null) {

                nodesToSelect.add(currentNode);
            }
        }
        selectedCount = nodesToSelect.size();

        // select the campaign session nodes
        tree.setNodesSelectState(nodesToSelect, (short) 2);

        // register the panel
        PanelNavigator.applySelectedNodesFilter(this, true);

        // auto-expand if visible nodes are not too many
        if (nodesToSelect.size()
                < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {

            // The comparison is strict: with a configured maximum of 50, 49 selected nodes expand
            // the tree, but 50 do not.
            tree.expandAllFromRoot();
        }

        // contentPanel is not declared here, so it comes from a superclass; the tree panel fills
        // its center.
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(AppSettings.cellBorder);
        contentPanel.add(tree.getPanel(), BorderLayout.CENTER);
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return tree;
    }

    /**
     * Column selection has no effect on this panel.
     */
    @Override
    public void setSelectedColumns(Vector v) {}

    @Override
    public int getLevel() {
        // Returns the matched-session count, not a tree depth; three sessions found in the tree
        // give 3.
        return selectedCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean yesno) {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                "[disp camp ro  ]  ", "setting showing only selected nodes to " + yesno + "...");
        showingOnlySelectedNodes = yesno;
    }
}
