/*
 * Wraps a UserTreeFact behind the TreeSpecHost interface. The constructor builds the tree once
 * from the supplied root and lookup tables. getPanel then yields its component and getTreeFactory
 * the factory itself. No read-only flag is set here, and the filtering and column callbacks do
 * nothing.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class SimpleTreePanel implements TreeSpecHost
  {
    final CreateDefectPanel4 owner;
    private final UserTreeFact treeFactory;

    public SimpleTreePanel( CreateDefectPanel4 target,
                        FilterableTreeNode treeNodesIn,
                        Hashtable hash, Hashtable id2key )
      {
        owner = target;
        treeFactory = new UserTreeFact( this );
        treeFactory.build(
                (short) 3,
                treeNodesIn, hash, id2key );
      }

    public JPanel getPanel()
      {
          return treeFactory.getPanel();
      }
    
    @Override
      public ObjectTreeManager getTreeFactory()
      {
        return treeFactory;
      }
    
    @Override
      public boolean getShowingOnlySelectedNodes(){
          // Fixed at false; the setter below ignores its argument.
          return false;
      }
    @Override
      public void setShowingOnlySelectedNodes( boolean b ){
          
      }
    
    @Override
      public void setSelectedColumns( Vector v ){
      }
  }
