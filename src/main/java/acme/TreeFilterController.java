/*
 * Builds a filterable agent tree for the copy-campaign panel and serves as its TreeSpecHost. The
 * constructor builds the tree, marks as selected each node whose id appears in an object element
 * of the given XML, turns on the root toggle, and applies the selected-nodes filter. It then
 * expands the tree when few nodes were selected. The remaining interface methods return the
 * builder or do nothing, so this host never reports showing only selected nodes.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TreeFilterController implements TreeSpecHost
{
    private final AgentTreeFactory treeBuilder;
    final CopyCampaignSessionPanel owner;
    
    public TreeFilterController(final CopyCampaignSessionPanel owner, final FilterableTreeNode filterableTreeNode, final Hashtable hashtable, final Hashtable hashtable2, final Node node) {
        this.owner = owner;
        this.treeBuilder = new AgentTreeFactory(this);
        this.treeBuilder.buildTree((short)2, filterableTreeNode, hashtable, hashtable2);
        final Vector<FilterableTreeNode> vector = new Vector<FilterableTreeNode>();
        if (node != null) {
            final NodeList nodeObjListFromXPath = CXmlDocumentFactory.getNodeObjListFromXPath(node, "object");
            for (int i = 0; i < nodeObjListFromXPath.getLength(); ++i) {
                // Each object element's id attribute is combined with kind 24 to form the index
                // key, and ids with no node in the tree are skipped. A missing or non-numeric id
                // attribute throws.
                final FilterableTreeNode filterableTreeNode2 = (FilterableTreeNode)this.treeBuilder.getNodeIndex().get(NodeInfo2.uniqueIdFor((short)24, Integer.parseInt(nodeObjListFromXPath.item(i).getAttributes().getNamedItem("id").getNodeValue())));
                if (filterableTreeNode2 != null) {
                    vector.add(filterableTreeNode2);
                }
            }
            this.treeBuilder.setNodesSelectState(vector, (short)2);
        }
        this.treeBuilder.getTreeLayout().getRootToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, this.treeBuilder.getTreeLayout().getRootToggle());
        // The tree expands only when the selection count is below the configured limit. With a
        // null XML node the count is 0, so the tree expands whenever that limit is positive.
        if (vector.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            this.treeBuilder.expandAll();
        }
    }
    
    public JPanel getPanel() {
        return this.treeBuilder.getPanel();
    }
    
    @Override
    public ObjectTreeManager getTreeFactory() {
        return this.treeBuilder;
    }
    
    @Override
    public void setSelectedColumns(final Vector vector) {
    }
    
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }
    
    @Override
    public void setShowingOnlySelectedNodes(final boolean b) {
    }
}
