/*
 * Builds a tree panel for its owner at construction, through a DefectTreeFactory that receives
 * this object as its host, and then exposes the factory and its panel. setSelectedColumns and
 * setShowingOnlySelectedNodes ignore their arguments, and getShowingOnlySelectedNodes always
 * returns false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreePanelProvider
implements TreeSpecHost
{
    
    private final DefectTreeFactory  treeBuilder;
    final GenerateBugsPanel owner;
    

    
    public TreePanelProvider(
            GenerateBugsPanel owner,
            FilterableTreeNode        root,
            Hashtable                 visibleNodes,
            Hashtable                 openedNodes)
    {

        
        //
        // build the tree.
        //

        Vector                        v;
      
        this.owner = owner;
        
        // The factory is created and fully built in the constructor, so getPanel and
        // getTreeFactory can be called right after construction.
        treeBuilder = new DefectTreeFactory(this);
        
        v = new Vector();
        // The list passed to buildTree holds a single Short, 3, next to the first argument, 4.
        v.add(Short.valueOf((short) 3));
        
        treeBuilder.buildTree(
                (short) 4,
                v,
                root,
                visibleNodes,
                openedNodes);
        
    } // constructor

   
    
    public  JPanel getPanel()
    {

        return treeBuilder.getPanel();
        
    } // getPanel
    
    
    
    public ObjectTreeManager getTreeFactory()
    {

        return treeBuilder;
        
    } // getTreeFactory
    
    
    public void setSelectedColumns(
            Vector                    v)
    {

        
        
    } // setSelectedColumns
    
    
    
    public boolean getShowingOnlySelectedNodes()
    {
        
        return false;
        
    } // getShowingOnlySelectedNodes
    
    
    
    public void setShowingOnlySelectedNodes(
            boolean                   flag)
    {
    
        
        
    } // setShowingOnlySelectedNodes

    
    
} // class

// end of file
