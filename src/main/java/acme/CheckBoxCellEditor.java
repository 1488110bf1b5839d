package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
* Type: Table cell editor class toggling the selection state of the nodes of a tree-table.
*/
public class CheckBoxCellEditor implements ImportTask, TableCellEditor {
	//
	// Attributes
	//
	public FactTable table;
	protected ObjectTreeManager treeFactory;
	DefaultCellEditor delegate;

	//
	// Construction
	//
	/**
	* Constructor.
	* @param table		Table the cell editor is for.
	* @param treeFactory Factory assigned to the table.
	*/
	public CheckBoxCellEditor (FactTable table,ObjectTreeManager treeFactory) {
		this.table = table;
		this.treeFactory = treeFactory;
	
		delegate = new DefaultCellEditor(new TreeCheckBox());
	}

	//
	// TableCellEditor interface implementation
	//
	/**
	* Returns the component used for editing the cell.
	* Toggles the selection state of the node of the edited row before returning the component.
	*
	* @param table The `JTable` that is asking the editor to edit.
	* @param value The value of the cell to be edited. `null` is a valid value.
	* @param selected `true` if the cell is to be rendered with the selection highlighted; otherwise `false`.
	* @param row The row index of the cell being edited.
	* @param column The column index of the cell being edited.
	*/
	@Override
	public Component getTableCellEditorComponent (JTable table,Object value,boolean selected,int row,int column) {
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[checkbox edit ]  ","getTableCellEditorComponent()");
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","- isSelected: "+(selected));
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","- row       : "+(row));
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","- column    : "+(column));

		// Column 0 of each row holds the tree node itself, whatever column was clicked, so the
		// node is read from there and not from the value passed in.
		FilterableTreeNode node = (FilterableTreeNode)this.table.getValueAt(row,0);
		NodeInfo2 li = (NodeInfo2)node.getUserObject();
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[checkbox edit ]  ","- node      : "+(li.getTypedLabel()));

		// Frozen or signed nodes can only be toggled while the manager is in select-state mode;
		// otherwise the state is left as it is and the editor component is still returned.
		boolean canToggle = !li.isFrozenOrSigned() ||treeFactory.isSelectStateMode();
		
		if(canToggle) {
			short currentState = li.getSelectState();
			short newState = nextState(currentState);

			// The node's own state is set before the recursive and parent updates, because those
			// calls work from the new state.
			li.setSelectState(newState);
		
			switch(newState) {
				case 1:
					treeFactory.expandNodeExceptLeaves(node,treeFactory.getCategoryTypes());
					// Children take the new state first, then the parent chain is recomputed from
					// them; doing this the other way round would derive parent states from stale
					// children.
					treeFactory.setSelectStateAll(node,newState);
					treeFactory.updateSelectStateUp((FilterableTreeNode)node.getParent());
					// For an action rule the manager is cast to RightsTreeBuilder, so using this
					// editor with action rules under any other manager type throws
					// ClassCastException.
					if (li instanceof ActionRule) {
						int id = li.getId();
						RightsTreeBuilder rightsTreeBuilder = (RightsTreeBuilder)treeFactory;
						// State 1 pulls in the rights this one includes.
						rightsTreeBuilder.selectIncludedRights(id);

					}
					CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[checkbox edit ]  ","repainting...");
					this.table.revalidate();
					this.table.repaint();
					break;
				case 2:
				case 3:
					treeFactory.expandNodeExceptLeaves(node,treeFactory.getCategoryTypes());
					treeFactory.setSelectStateAll(node,newState);
					treeFactory.updateSelectStateUp((FilterableTreeNode)node.getParent());
					if (li instanceof ActionRule) {
						int id = li.getId();
						RightsTreeBuilder rightsTreeBuilder = (RightsTreeBuilder)treeFactory;
						// States 2 and 3 pull in the rights that include this one, the opposite
						// direction to state 1.
						rightsTreeBuilder.selectIncludingRights(id);

					}
					CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[checkbox edit ]  ","repainting...");
					this.table.revalidate();
					this.table.repaint();
					break;
				default:
					// Only reachable if nextState returns something other than 1 or 2; the node
					// keeps that state and nothing else is updated.
					CTraceUtils.trace((short) 2,AppSettings.traceLevel,true,"[checkbox edit ]  ","state not identified");
					break;
			}
		}

		// The real value is passed as null, so the check box never shows the cell's value; the
		// toggle above is the actual edit.
		Component c = delegate.getTableCellEditorComponent(table,null,selected,row,column);
		c.setBackground(UIManager.getColor("Table.selectionBackground"));
		
		return c;
	}

	/**
	* Method used to identify the next selection state from the current selection state.
	* States 1 and 3 (and unknown states) lead to state 2, state 2 leads to state 1.
	* @param current Current selection state of the node for which the value must be edited.
	* @return The next selection state of the node for which the value must be edited.
	*/
	public short nextState (short current) {
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[checkbox edit ]  ","current state: "+NodeInfo2.selectStateName(current));

		short next = 0;

		switch(current) {
			case 1:
			case 3:
				next = 2;
				break;
			case 2:
				next = 1;
				break;
			default:
				CTraceUtils.trace((short) 2,AppSettings.traceLevel,true,"[checkbox edit ]  ","current state not identified");
				next = 2;
				break;
		}
		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[checkbox edit ]  ","new state: "+NodeInfo2.selectStateName(next));

		return next;
	}

	//
	// CellEditor interface implementation
	//
	/**
	* Tells the editor to stop editing and keep any partially edited value.
	* @return `true` If editing was stopped; `false` otherwise.
	*/
	@Override
	public boolean stopCellEditing () {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","stopping cell editing...");
		return delegate.stopCellEditing();
	}
	
	/**
	* Tells the editor to cancel editing and to discard any partially edited value.
	*/
	@Override
	public void cancelCellEditing () {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","cancelling cell editing...");
		delegate.cancelCellEditing();
	}
	
	/**
	* Asks the editor if it can start editing using `event`.
	* `event` may be `null`.
	*
	* @param event The event the editor should use to determine whether editing should begin.
	* @return Always `true`.
	*/
	@Override
	public boolean isCellEditable (EventObject event) {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","is cell editable...");
		// Every event starts editing, so one click on the cell toggles the node at once.
		return true;
	}
	
	/**
	* Returns `true` if the editing cell should be selected.
	* `event` may be `null`.
	*
	* @param event The event the editor should use to start editing.
	* @return `true` If the editor would like the editing cell to be selected; `false` otherwise.
	*/
	@Override
	public boolean shouldSelectCell (EventObject event) {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","should select cell...");
		return delegate.shouldSelectCell(event);
	}

	/**
	* Adds a listener to the list that's notified when the editor stops, or cancels editing.
	*/
	@Override
	public void addCellEditorListener (CellEditorListener l) {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","adding cell editor listener...");
		delegate.addCellEditorListener(l);
	}
	
	/**
	* Removes a listener from the list that's notified.
	*/
	@Override
	public void removeCellEditorListener (CellEditorListener l) {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","removing cell editor listener...");
		delegate.removeCellEditorListener(l);
	}

	/**
	* Returns the value contained in the editor.
	* Refreshes the statistics of the host panel when it supports it.
	* @return The value contained in the editor.
	*/
	@Override
	public Object getCellEditorValue () {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[checkbox edit ]  ","getting cell editor value...");
		
		// Reading the value is used as the point where a sprint dispatch panel recomputes its
		// statistics; other hosts get only the delegate value.
		if(treeFactory instanceof ProjectTreeFactory) {
			TreeSpecHost ref = ( (ProjectTreeFactory)treeFactory ).getTreeModelRef();
			
			if( ref instanceof SprintDispatchPanel )
				( (SprintDispatchPanel)ref ).refreshStatistics();
		}
		
		return delegate.getCellEditorValue();
	}
}
