/*
 * Hosts a SutTreePanel for a campaign session panel. The constructor creates the tree manager with
 * this holder as its context, turns on select-state mode, and builds the tree with root type 4,
 * selectable type 11 and the two given indexes. Afterward the holder hands out the built panel and
 * manager, always reports that it is not showing only selected nodes, and ignores the two setters
 * it must provide.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Basic component for containing and displaying a tree, including trivial services
 * from a SutTreePanel.
 */
class TreeViewHolder implements TreeSpecHost {
    
    private final SutTreePanel treeFactory;
    
    final CreateCampaignSessionPanel owner;
        
    /**
     * Constructs the tree panel and builds its tree.
     */
    public TreeViewHolder(final CreateCampaignSessionPanel owner,
        final FilterableTreeNode tree, final Hashtable indexUUID, final Hashtable indexLeaves) {
        
        this.owner = owner;
        
        treeFactory = new SutTreePanel(this);
        treeFactory.setSelectStateMode(true);
        
        Vector nodeTypes = new Vector();
        nodeTypes.add(Short.valueOf((short) 11));
        treeFactory.build(
            (short) 4,
            nodeTypes,
            tree,
            indexUUID,
            indexLeaves);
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
    public void setShowingOnlySelectedNodes(boolean isTrue) {}
    
    @Override
    public void setSelectedColumns(Vector selectedColumns) {}
}
