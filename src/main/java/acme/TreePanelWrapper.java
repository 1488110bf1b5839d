/*
 * Hosts a UserTreeFact tree, built in mode 4 over the given root and index tables, and expands all
 * of it when the index is small enough. The remaining TreeSpecHost methods do nothing or answer
 * false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

//#################################################
class TreePanelWrapper implements TreeSpecHost
{
    private final UserTreeFact treeController;
    final ParentPanel owner;
    //###############################################
    public TreePanelWrapper( ParentPanel pOwner, FilterableTreeNode pRoot, Hashtable pIndex, Hashtable pId2Index ){
        owner = pOwner;
        treeController = new UserTreeFact(this);
        Vector l_roles = new Vector();
        l_roles.add(Short.valueOf((short) 33));
        treeController.build( (short) 4, pRoot, pIndex, pId2Index );        
        int l_nbNodes = pIndex.size();
        // Expands only when the index holds fewer nodes than the configured limit: with a limit of
        // 500, 499 nodes expand and 500 do not.
        if( l_nbNodes < AppSettings.applicationConfig.getMaxNumberSelectedNodesAutoExpanded() ){ treeController.expandAll(); }
    }
    //-----------------------------------------------
    public JPanel getPanel(){ return treeController.getPanel(); }
    //-----------------------------------------------
    @Override
    public ObjectTreeManager getTreeFactory(){             return treeController; }
    //-----------------------------------------------
    @Override
    public void setSelectedColumns( Vector pSelectedColumns){}
    //-----------------------------------------------
    @Override
    public boolean getShowingOnlySelectedNodes(){ return false; }
    //-----------------------------------------------
    @Override
    public void setShowingOnlySelectedNodes( boolean pShowingOnlySelected ){}

}
