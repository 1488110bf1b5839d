/*
 * Wraps a SutTreePanel in select-state mode that lets the user pick a node of type 11 from a
 * prebuilt tree and index, and preselects the source item. As the tree's host it reports showing
 * only selected nodes as always on and ignores column and showing-mode changes.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class CopySessionPanel implements TreeSpecHost
{
    private final SutTreePanel treeFactory;
    final CopyCampaignSessionPanel owner;
    
    public CopySessionPanel (CopyCampaignSessionPanel owner, FilterableTreeNode rootNode,
        Hashtable treeNodes, Hashtable treeNodesById, String sourceItemId)
    {
        this.owner = owner; 

        treeFactory = new SutTreePanel (this);
        treeFactory.setSelectStateMode (true);
        
        // 1 node type to pick from
        Vector selectedClasses = new Vector ();
        selectedClasses.add (Short.valueOf ((short) 11));
        
        treeFactory.build ((short) 4, selectedClasses, rootNode, treeNodes, treeNodesById);
        
        // preselect the source item
        String uniqueId = NodeInfo2.uniqueIdFor ((short) 11, Integer.parseInt (sourceItemId));
        FilterableTreeNode node = (FilterableTreeNode) treeFactory.getNodeIndex().get (uniqueId);
        // When the item is not in the index, the lookup gives null and the first call in the block
        // throws. That exception is caught and traced as not visible with current access rights,
        // and the panel stays usable without a preselection.
        try
        {
            NodeInfo2 treenode = (NodeInfo2) node.getUserObject();
            treenode.setChoiceState (true);
            // the choice the submit reads (getChosenNode), as the create session panel sets it
            treeFactory.setChosenNode (node);
            treeFactory.selectNode (node, true);
            treeFactory.expandToNode (node);   
        }
        catch (Exception e)
        {
            CTraceUtils.trace ((short) 2, AppSettings.traceLevel,  true, 
                "[panel cpy sess]  ", "object not visible with current access rights");
        }
    }
            
    public JPanel getPanel()
    {            
        return treeFactory.getPanel();
    }
    
    @Override
    public ObjectTreeManager getTreeFactory() {return treeFactory;}
    
    @Override
    public void setSelectedColumns (Vector s) {}
    @Override
    public boolean getShowingOnlySelectedNodes () {return true;}
    @Override
    public void setShowingOnlySelectedNodes (boolean b) {}
}
