package acme;

import com.zenrano.xcommon.ui.CDimension;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.LookAndFeel;

/**
 * Table whose tree column is drawn by a shared JTree renderer; the tree and the table share one
 * selection model.
 */
public class FactTable extends ConfigurableTable 
{
	protected TreeTableCellRenderer tree;
	protected ObjectTreeManager treeData;
	
	public FactTable ( BeanTreeTableModel model, ObjectTreeManager treeData )
	{
		super ( model );
		
		this.treeData = treeData;
		
		tree = new TreeTableCellRenderer ( this, model );

		// The wrapper model can only be built once the tree renderer exists, so it must come after
		// tree is created.
		super.setModel ( new TreeTableModel2 ( model, this ) );

		// Share the selection between the tree and the table
		TreeSelectionSyncModel selectionSource = new TreeSelectionSyncModel ( this );
		tree.setSelectionModel ( selectionSource );
		setSelectionModel ( selectionSource.getListSelectionModel() );
		
		// Install the tree editor renderer and editor    
		setDefaultRenderer ( ColumnTypeMarker.class, tree );
		setDefaultEditor ( ColumnTypeMarker.class, new TreeTableCellEditor( this ) );

		// No grid.
		setShowGrid(false);
		setIntercellSpacing(new CDimension(AppSettings.scaleX,0,0));

		// Row height follows the UI scale: at scaleX 1.5 it is 24 pixels.
		tree.setRowHeight( (int) (16*AppSettings.scaleX) );
		
		addMouseListener ( new TreeMouseHandler2 ( this ) );
	}
	@Override
	public void updateUI() 
	{
		super.updateUI();
		// updateUI runs from the superclass constructor before tree is assigned, so it can be null
		// here.
		if ( tree != null ) 
		{
			tree.updateUI();
			
			// Do this so editor is updated for new colors.    
			setDefaultEditor( ColumnTypeMarker.class, new TreeTableCellEditor(this) );
		}
		LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font" );
	}
	@Override
	public int getEditingRow() 
	{
		// Reports -1 while the tree column is being edited, so the table treats the tree cell as
		// not being edited.
		return ( getColumnClass(editingColumn) == ColumnTypeMarker.class ) ? -1 : editingRow;
	}
	/**
	 * Gives the real editing row, which getEditingRow hides for the tree column.
	 */
	private int getEditingRowIndex() 
	{
		return editingRow;
	}
	/**
	 *  Overridden to message super and to resize the editor of the tree column
	 *  to its cell bounds.
	 */
	@Override
	public void sizeColumnsToFit(int resizingColumn) 
	{
		super.sizeColumnsToFit(resizingColumn);
		// After a column resize, the tree editor is moved and resized to fit its new cell bounds.
		if (getEditingColumn() != -1 && getColumnClass(editingColumn) == ColumnTypeMarker.class) 
		{
			Rectangle cellRect = getCellRect(getEditingRowIndex(), getEditingColumn(), false);
			Component component = getEditorComponent();
			component.setBounds(cellRect);
			component.validate();
		}
	}
	@Override
	public void setRowHeight(int rowHeight) 
	{
		super.setRowHeight(rowHeight);
	}
	
	/**
	 * Returns the tree that is being shared between the model and renderer.
	 * @return the tree that is being shared between the model and renderer
	 */
	public JTree getTree() 
	{
		return tree;
	}
	
	public ObjectTreeManager getTreeData() 
	{
		return treeData;
	}

	/** the tree manager behind this table (the same as getTreeData; the mouse handler reads it under this name). */
	public ObjectTreeManager getTreeManager() 
	{
		return treeData;
	}
	/**
	 * Overridden to message super and to repaint the edited cell
	 * when it belongs to the tree column.
	 */
	@Override
	public boolean editCellAt(int row, int column, EventObject e)
	{
		boolean canEdit = super.editCellAt(row, column, e);
		
		if (canEdit && getColumnClass(column) == ColumnTypeMarker.class) 
		{
			repaint(getCellRect(row, column, false));
		}
		return canEdit;
	}		
}
