package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Handles behavior of clicks on a checkbox element in a tree table.
 */

public class CheckboxCellEditor implements ImportTask,
		TableCellEditor {

	// Variables
	// ************************************************************************
	public FactTable table;

	protected ObjectTreeManager treeFactory;

	DefaultCellEditor checkboxEditor;
	StateButton checkbox;

	// ************************************************************************

	/**
	 * Constructor
	 */
	public CheckboxCellEditor(FactTable table,
			ObjectTreeManager treeFactory) {

		this.table = table;
		this.treeFactory = treeFactory;
		this.checkboxEditor = new DefaultCellEditor(new TreeCheckBox());
		this.checkbox = new StateButton("", (short) 1);

	}// ~CheckboxCellEditor()

	/**
	 * Toggles the select state of checkable nodes; other nodes get a plain
	 * colored label.
	 */
	@Override
	public Component getTableCellEditorComponent(final JTable table,
			Object value, boolean isSelected, final int row, final int column) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "getTableCellEditorComponent()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "- column    : " + column);

		FilterableTreeNode node = (FilterableTreeNode) (this.table)
				.getValueAt(row, 0);

		NodeInfo2 nodeData = (NodeInfo2) node
				.getUserObject();

		short nodeType = nodeData.getType();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "- node      : "
						+ nodeData.getTypedLabel());

		// Only node types 1, 13, 3 and 33 can be checked. Any other row gets a plain opaque label
		// in the row color and never reaches the checkbox editor.
		switch (nodeType) {
		case 1:
		case 13:
		case 3:
		case 33:

			// The state is written to the node before the tree is updated, so propagateSelectState
			// and updateParentSelectState both see the new value.
			short current_state = nodeData.getSelectState();
			short new_state = nextState(current_state);
			nodeData.setSelectState(new_state);

			switch (new_state) {
			case 1:

				// The subtree is expanded, the state is pushed down to the children, and then the
				// parent's state is recomputed from them. States 1, 2 and 3 all follow these same
				// steps.
				this.treeFactory.expandNodeRecursively(node);
				this.treeFactory.setSelectStateAll(node, new_state);
				this.treeFactory.updateSelectState((FilterableTreeNode) node
						.getParent());

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
						"[checkbox edit ]  ", "repainting...");

				// revalidate and repaint for proper updates
				this.table.revalidate();
				this.table.repaint();

				break;

			case 2:
			case 3:

				this.treeFactory.expandNodeRecursively(node);
				this.treeFactory.setSelectStateAll(node, new_state);
				this.treeFactory.updateSelectState((FilterableTreeNode) node
						.getParent());

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
						"[checkbox edit ]  ", "repainting...");

				// revalidate and repaint for proper updates
				this.table.revalidate();
				this.table.repaint();

				break;

			default:
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
						"[checkbox edit ]  ", "state not identified");

				break;
			}// of switch()

			break;

		default:
			JLabel label = new JLabel();
			label.setOpaque(true);
			label.setBackground(TreeRowPainter.rowColor(nodeData,
					isSelected, false));
			return label;

		}// of switch()

		// The returned editor always wraps the same shared StateButton. The node's select state is
		// the real outcome of the click.
		return checkboxEditor.getTableCellEditorComponent(table, checkbox,
				isSelected, row, column);

	}// ~getTableCellEditorComponent()

	/**
	 * Get the next select state from the current state.
	 */
	public short nextState(short currentState) {

		// The default covers any unrecognized state. A click never yields state 3: states 1 and 3
		// both go to 2, and 2 goes to 1. For example, a node in state 3 becomes 2 after one click
		// and 1 after a second.
		short newState = 2;

		CTraceUtils
				.trace((short) 3, AppContext.traceLevel, true,
						"[checkbox edit ]  ", "current state: "
								+ NodeInfo2.selectStateName(currentState));

		switch (currentState) {

		case 1:
			newState = 2;
			break;
		case 3:
			newState = 2;
			break;
		case 2:
			newState = 1;
			break;

		default:
			CTraceUtils.trace((short) 2, AppContext.traceLevel,
					true, "[checkbox edit ]  ",
					"current state not identified");
			newState = 2;
			break;
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel,
				true, "[checkbox edit ]  ", "new state: "
						+ NodeInfo2.selectStateName(newState));

		return newState;

	}// ~nextState()

	/**
	 * Passes to delegate. The user has finished editing the cell. The value can
	 * be retrieved using getCellEditorValue method. Returns true if editing was
	 * stopped, false otherwise.
	 */
	@Override
	public boolean stopCellEditing() {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "stopping cell editing...");
		return checkboxEditor.stopCellEditing();
	}

	/**
	 * Passes to delegate. Tells the editor to cancel editing and not accept any
	 * partially edited value.
	 */
	@Override
	public void cancelCellEditing() {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "cancelling cell editing...");
		checkboxEditor.cancelCellEditing();
	}

	/**
	 * Returns true.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "is cell editable...");
		// Every cell is editable. Rows whose node type cannot be checked are handled in
		// getTableCellEditorComponent instead.
		return true;
	}

	/**
	 * Passes to delegate.
	 */
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "should select cell...");
		return checkboxEditor.shouldSelectCell(anEvent);
	}

	/**
	 * Passes to delegate. Adds a listener to the list that's notified when the
	 * editor stops, or cancels editing.
	 */
	@Override
	public void addCellEditorListener(CellEditorListener l) {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "adding cell editor listener...");
		checkboxEditor.addCellEditorListener(l);
	}

	/**
	 * Passes to delegate. Removes a listener from the list that's notified
	 */
	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "removing cell editor listener...");
		checkboxEditor.removeCellEditorListener(l);
	}

	/**
	 * Forwards the message from the CellEditor to the delegate. Returns the
	 * value of this cell.
	 */
	@Override
	public Object getCellEditorValue() {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[checkbox edit ]  ", "getting cell editor value...");

		// Reading the value also refreshes the sprint statistics when the tree belongs to a
		// SprintDispatchPanel, so the totals follow each check change.
		if (this.treeFactory instanceof ProjectTreeFactory) {
			TreeSpecHost treeHost = ((ProjectTreeFactory) this.treeFactory)
					.getTreeModelRef();
			if (treeHost instanceof SprintDispatchPanel)
				((SprintDispatchPanel) treeHost).refreshStatistics();

		}// of if()

		return checkboxEditor.getCellEditorValue();
	}

}
