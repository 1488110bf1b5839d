/*
 * Wraps a read-only SutTreePanel behind the TreeSpecHost interface. The constructor builds the
 * tree once from the given root node and its two lookup tables. getPanel and getTreeFactory then
 * expose the built view and its factory. The filtering and column callbacks do nothing.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class ColumnTreePanel implements TreeSpecHost
  {
    final CreateSchedulePanel owner;
    private final SutTreePanel treeFactory;

    public ColumnTreePanel( CreateSchedulePanel creator,
                        FilterableTreeNode treeNodesIn,
                        Hashtable hash, Hashtable id2key )
      {
        owner = creator;
        treeFactory = new SutTreePanel( this );      
        // Read-only mode is set before build runs, and the type list handed to build holds a
        // single entry.
        treeFactory.setReadOnly( true );
        Vector types = new Vector();
        types.add( Short.valueOf( (short) 11 ) );
        treeFactory.build( (short) 4, types, treeNodesIn, hash, id2key );
      }

    public JPanel getPanel()
      {
          return treeFactory.getPanel();
      }
    
    /**
     * Fixed at false; the setter below ignores its argument, so this value never changes.
     */
    @Override
      public boolean getShowingOnlySelectedNodes(){
          return false;
      }
    @Override
      public void setShowingOnlySelectedNodes( boolean b ){
          
      }
    
    @Override
      public void setSelectedColumns( Vector v ){
      }
    
    @Override
      public ObjectTreeManager getTreeFactory()
      {
        return treeFactory;
      }
  }
