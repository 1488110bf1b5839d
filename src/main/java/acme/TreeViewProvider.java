/*
 * Builds a user tree panel at construction, through a UserTreeFact that receives this object as
 * its host, expands the tree fully when few nodes are visible, and exposes the factory and its
 * panel. setSelectedColumns and setShowingOnlySelectedNodes ignore their arguments, and
 * getShowingOnlySelectedNodes returns false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewProvider
implements TreeSpecHost
{
    private final UserTreeFact  treeBuilder;
    final UserTreePanel treeHost;
    
                
    public TreeViewProvider(
            UserTreePanel treeHost,
            FilterableTreeNode        root,
            Hashtable                 visibleNodes,
            Hashtable                 openedNodes)
    {
        
        this.treeHost = treeHost;

        treeBuilder = new UserTreeFact(this);
        treeBuilder.build(
                (short) 3, 
                root, 
                visibleNodes, 
                openedNodes);

        
        // The tree is expanded only when fewer nodes are visible than the configured limit. With a
        // limit of 50, 10 visible nodes expand but exactly 50 do not, because the test is strict.
        if (visibleNodes.size() 
        <   AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        {

            treeBuilder.expandAll();
            
        }
        
    } // constructor

   
    
    public  JPanel getPanel()
    {
        
        return treeBuilder.getPanel();
        
    } // getPanel
    
    
    
    public ObjectTreeManager getTreeFactory()
    {
        
        return treeBuilder;
        
    } // getTreeFactory
    
    
    public void setSelectedColumns(Vector v)
    {
        
        
        
    } // setSelectedColumns
    
    
    
    public boolean getShowingOnlySelectedNodes()
    {
        
        return false;
        
    } // getShowingOnlySelectedNodes
    
    public void setShowingOnlySelectedNodes(
            boolean flag)
    {
        
        
        
    } // setShowingOnlySelectedNodes

    

} // class

// end of file
