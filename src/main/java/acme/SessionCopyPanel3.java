/*
 * Hosts a UserTreeFact tree, built in mode 6 over node type 12, and preselects the node of the
 * given session. The session id is turned into a node key with NodeInfo2.uniqueIdFor and looked up
 * in the tree's node index. If found, the node is marked chosen and the tree is expanded down to
 * it. The remaining TreeSpecHost methods do nothing or answer false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

//#####################################################################################
class SessionCopyPanel3 implements TreeSpecHost
{

    private final UserTreeFact treeController;
    final CopySchedulePanel owner;
    //###############################################
    public SessionCopyPanel3( CopySchedulePanel pOwner, FilterableTreeNode pRoot, Hashtable pIndex, Hashtable pId2Index, String pSessionIdentifier ){
        owner = pOwner;
        treeController = new UserTreeFact(this);
        Vector l_types = new Vector();
        l_types.add( Short.valueOf((short) 12) );
        // The type list holds only 12, so the tree is built for that one node type.
        treeController.build( (short) 6, l_types, pRoot, pIndex, pId2Index );

        // A session identifier that is not a number throws NumberFormatException here, outside the
        // try block below.
        String l_nodeId = NodeInfo2.uniqueIdFor((short) 12,Integer.parseInt(pSessionIdentifier)); 
        FilterableTreeNode l_currentSessionNode = (FilterableTreeNode)treeController.getNodeIndex().get(l_nodeId);
        NodeInfo2 l_currentSession = null;
        // A missing node makes the lookup return null, and the exception is caught and traced as
        // not visible with the current access rights; the tree is still usable, only nothing is
        // preselected.
        try{
            l_currentSession = (NodeInfo2)l_currentSessionNode.getUserObject();
            l_currentSession.setChoiceState(true);
            treeController.setChosenNode( l_currentSessionNode );
            treeController.expandToNode( l_currentSessionNode );
        }catch( Exception e ){
            CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[panel cpy sess]  ", "object not visible with current access rights");
        }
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
