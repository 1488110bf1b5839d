package acme;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * This is a adapter class which wraps the <code>TreeModel</code> of a <code>JTree</code> allowing to use this tree in a
 * <code>JTreeTable</code>.
 */
public class TreeTableModel2 extends AbstractTableModel implements ResultTableModel {

   /**
    * Rows are the tree's visible rows, so the row count and row indexes change whenever nodes
    * expand or collapse.
    */
   protected JTree         tree;
   protected BeanTreeTableModel   delegate;
   protected FactTable           treeTable;

   /**
    * Creates a new adapter.
    * 
    * @param delegate
    *           The delegate that organizes all the data.
    * @param treeTable
    *           The tree table view that will show the data.
    */
   public TreeTableModel2( BeanTreeTableModel delegate, FactTable treeTable ) {

      this.treeTable = treeTable;
      this.tree = treeTable.getTree();

      this.delegate = delegate;

      // Both listeners exist to refresh the table when the tree expands or the model changes,
      // keeping rows in step with the tree.
      tree.addTreeExpansionListener( new TreeExpansionRefresher( this ) );
      
      delegate.addTreeModelListener( new TreeModelRefresher(this) );
      
   }

   // ***********************************
   // ***** TableModel Interface *****
   // ***********************************

   /**
    * Get the number of supplies columns for this table.
    */
   public int getColumnCount() {
      return delegate.getColumnCount();
   }

   /**
    * Get the name of a column.
    * 
    * @param column
    *           The number of the column.
    */
   public String getColumnName( int column ) {
      return delegate.getColumnName( column );
   }
   public String getColumnId(int column) {
      return delegate.getColumnId(column);
   }

   /**
    * Get the class of a particular supplied column.
    * 
    * @param column
    *           The number of the column.
    */
   public Class getColumnClass( int column ) {
      return delegate.getColumnClass( column );
   }

   /**
    * Get the number of rows. This is equal to the number of rows in the tree.
    */
   public int getRowCount() {
      return tree.getRowCount();
   }

   /**
    * Returns null for a row the tree cannot resolve; the delegate is then called with a null node.
    */
   protected Object getRowNode( int row ) {
      TreePath treePath = tree.getPathForRow( row );
      if ( treePath != null )
         return treePath.getLastPathComponent();
      else
         return null;
   }

   /**
    * Get the value of the cell.
    * 
    * @param row
    *           The row number.
    * @param column
    *           The column number.
    */
   public Object getValueAt( int row, int column ) {
      return delegate.getFieldValue( getRowNode( row ), column );
   }

   /**
    * Is the cell editable?
    * 
    * @param row
    *           The row number.
    * @param column
    *           The column number.
    */
   public boolean isCellEditable( int row, int column ) {
      return delegate.isEditableColumn( getRowNode( row ), column );
   }

   /**
    * Change the value of a cell.
    * 
    * @param value
    *           The new value for the cell
    * @param row
    *           The row number for the cell.
    * @param column
    *           The column number for the cell.
    */
   public void setValueAt( Object value, int row, int column ) {
      delegate.setFieldValue( value, getRowNode( row ), column );
   }

   // *******************************
   // ***** Refresh and Flush *****
   // *******************************

   protected void scheduleRefresh() {
      // Deferred to the event thread so the table sees the tree only after its new rows are in
      // place.
      SwingUtilities.invokeLater( new TableDataChangedRunner( this ) );
   }

   /**
    * A structure-changed event collapses the tree, so the expanded paths are recorded first and
    * reopened afterwards.
    */
   public void refresh() {
      // store tree state
      Vector expandedPaths = getExpandedPaths();
      // do the refresh of the underlying model
      delegate.fireTreeStructureChanged( this,
                                               ( ( FilterableTreeNode ) delegate.getRoot() ).getPath(),
                                               null, null );
         // Update the tree state
         restoreExpandedPaths( expandedPaths );

         treeTable.getTableHeader().repaint();
         
      // Schedule a table refresh
      scheduleRefresh();
   }
   
   
   public TreePath getRootPath() {
      FilterableTreeNode rootNode = ( FilterableTreeNode ) delegate.getRoot();
      return new TreePath( rootNode.getPath() );
   }

   public Vector getExpandedPaths() {
      // Record previous expansion
      Enumeration oldExpandedRows = tree.getExpandedDescendants( getRootPath() );
      Vector expandedPaths = new Vector();
      if ( oldExpandedRows != null ) {
         while ( oldExpandedRows.hasMoreElements() )
            expandedPaths.add( oldExpandedRows.nextElement() );
      }
      return expandedPaths;
   }

   public void restoreExpandedPaths( Vector expandedPaths ) {
      Enumeration oldExpandedRows = expandedPaths.elements();
      while ( oldExpandedRows.hasMoreElements() ) {
         TreePath path = ( TreePath ) oldExpandedRows.nextElement();
         tree.expandPath( path );
      }
   }

   /**
    * The filter is applied from the root down, then the whole view is refreshed with expansion
    * kept.
    */
   public void applyFilter( ObjectFilter filter ) {
      ( ( FilterableTreeNode ) delegate.getRoot() ).applyFilter( filter );
      refresh();
   }

   public void clearFilter() {
      ( ( FilterableTreeNode ) delegate.getRoot() ).applyFilter( ObjectFilter.DEFAULT );
      refresh();
   }
}
