/*
 * Serves as the editor for a tree-table's selection column, but it changes selection as soon as
 * editing begins rather than when editing ends. When Swing asks for an editor component, it reads
 * the tree node in column 0 of the edited row and advances that node's select state. It then asks
 * the controller to copy the new state to the node's descendants and to recompute the parent, and
 * revalidates and repaints the table. Only node types 1, 13, 3 and 12 get this toggle and a
 * checkbox component; other rows get a blank label in the row colour. The remaining editor calls
 * are forwarded to a wrapped DefaultCellEditor.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class CheckboxCellEditor4 implements ImportTask, TableCellEditor{
	/**
	 * Column 0 of every row must hold a FilterableTreeNode whose user object is a NodeInfo2, or
	 * the casts in getTableCellEditorComponent throw ClassCastException.
	 */
	public FactTable table = null;
	protected ObjectTreeManager controller;
	DefaultCellEditor checkboxEditor;  
	/**
	 * Handed to the delegate as the cell value; this class does not change its state after
	 * construction.
	 */
	StateButton checkBox;
	
	public CheckboxCellEditor4(FactTable table, ObjectTreeManager controller)
	{
		this.table = table;
		this.controller = controller;
		checkboxEditor = new DefaultCellEditor(new TreeCheckBox());
		checkBox = new StateButton("",(short) 1);
	}


	public Component getTableCellEditorComponent(JTable arg0, Object arg1, boolean isSelected, int row, int column) 
	{
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[checkbox edit ]  ", "getTableCellEditorComponent()");
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "- isSelected: "+isSelected);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "- row       : "+row);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "- column    : "+column);

		// The row's own tree node is read from column 0, whatever column is being edited.
		FilterableTreeNode node = (FilterableTreeNode) table.getValueAt(row, 0);
		NodeInfo2 treeData = (NodeInfo2) node.getUserObject();
		short type = treeData.getType();
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[checkbox edit ]  ", "- node      : "+treeData.getTypedLabel());
		if ((type==1) || (type==13) || (type==3) || (type==12))
		{
			// The new state is stored on the node before the controller runs, so the descendant
			// and parent updates below work from the toggled value, for example 2 becomes 1.
			short nextState = nextState(treeData.getSelectState());
			treeData.setSelectState(nextState);
			switch (nextState){
				case 1: {
					// Expanding first keeps the rows changed by setSelectStateAll visible.
					// Updating the parent afterwards lets it reflect its children's new mix of
					// states.
					controller.expandNodeRecursively(node);
					controller.setSelectStateAll(node, nextState);
					controller.updateSelectState((FilterableTreeNode) node.getParent());
					
					CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[checkbox edit ]  ", "repainting...");
					// Both calls are needed because other rows, such as descendants and the
					// parent, changed state too, not just this cell.
					table.revalidate();
					table.repaint();}
					break;

				case 2: 
				case 3: {
					controller.expandNodeRecursively(node);
					controller.setSelectStateAll(node, nextState);
					controller.updateSelectState((FilterableTreeNode) node.getParent());
					CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[checkbox edit ]  ", "repainting...");
					table.revalidate();
					table.repaint();}
					break;
				default: {
					CTraceUtils.trace((short) 2,AppContext.traceLevel,true, "[checkbox edit ]  ", "state not identified");}
			}
			// The component comes from the delegate with checkBox as its value, so listener and
			// stop calls on the delegate stay tied to this edit.
			return checkboxEditor.getTableCellEditorComponent(arg0, (Object) checkBox, isSelected, row, column);
		}
		else
		{
			// A new opaque label is built on each call, coloured by TreeRowPainter with
			// highlighting off.
			JLabel label = new JLabel();
			label.setOpaque(true);
			label.setBackground(TreeRowPainter.rowColor(treeData, isSelected, false));
			return label;
		}

	}
	

	/**
	 * Maps states 1 and 3 to 2 and state 2 to 1, so repeated clicks alternate between 1 and 2. Any
	 * other input is traced as unknown and also yields 2.
	 */
	public short nextState(short current) {
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[checkbox edit ]  ", "current state: "+NodeInfo2.selectStateName(current));
		int state = 2;
		switch(current) {
			case 1: 
			case 3: 
				state = 2; break;
			case 2: 
				state = 1; break;
			default: {
				CTraceUtils.trace((short) 2,AppContext.traceLevel,true, "[checkbox edit ]  ", "current state not identified");
				state = 2;}
		}
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[checkbox edit ]  ", "new state: "+NodeInfo2.selectStateName((short) state));
		return (short) state;
	}


	
	/**
	 * Stopping only finishes the delegate's edit; the node's state was already changed when
	 * editing started.
	 */
	public boolean stopCellEditing() {
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "stopping cell editing...");
		return checkboxEditor.stopCellEditing();
	}



	public void cancelCellEditing() {
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "cancelling cell editing...");
		checkboxEditor.cancelCellEditing();	
	}



	/**
	 * Returning true for every event lets a single click start editing, and each start toggles the
	 * row's state.
	 */
	public boolean isCellEditable(EventObject arg0) {
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "is cell editable...");
		return true;
	}



	public boolean shouldSelectCell(EventObject arg0) {
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "should select cell...");
		return checkboxEditor.shouldSelectCell(arg0);
	}



	public void addCellEditorListener(CellEditorListener arg0) {
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "adding cell editor listener...");
		checkboxEditor.addCellEditorListener(arg0);
	}

	public void removeCellEditorListener(CellEditorListener arg0) {
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "removing cell editor listener...");
		checkboxEditor.removeCellEditorListener(arg0);
	}



	/**
	 * Refreshes statistics only when the controller is a ProjectTreeFactory whose tree model host
	 * is a SprintDispatchPanel. In every case it returns the delegate's value.
	 */
	public Object getCellEditorValue() {
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox edit ]  ", "getting cell editor value...");

		if (controller instanceof ProjectTreeFactory){
			TreeSpecHost host = ((ProjectTreeFactory) controller).getTreeModelRef();
			if (host instanceof SprintDispatchPanel)
				((SprintDispatchPanel) host).refreshStatistics();}
		return checkboxEditor.getCellEditorValue();
	}

}
