/*
 * Makes a checkbox column of a tree table react to clicks: every click is let through as an edit,
 * and each edit start flips the row's select state and has the tree manager spread it. Listener,
 * stop, cancel and value calls pass on to one DefaultCellEditor over a TreeCheckBox, which is
 * always given the same placeholder value rather than the cell's own. Rows whose type is not 1, 2
 * or 3 get a plain colored label and no change. Reading the editor value also refreshes sprint
 * statistics when the manager's model is a SprintDispatchPanel.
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

/**
 * Cell editor for the selection checkbox column of a FactTable. Opening the editor is itself the
 * click handler: each call to getTableCellEditorComponent toggles the node's select state and
 * pushes the change through the tree manager.
 */
public class CheckboxCellEditor3 implements ImportTask, TableCellEditor
{
    /**
     * getTableCellEditorComponent reads nodes and repaints through this field; its JTable
     * parameter of the same name is only passed on to the delegate.
     */
    public FactTable table;
    protected ObjectTreeManager editStateListener;
    DefaultCellEditor checkboxEditor;
    StateButton placeholderValue;

    public CheckboxCellEditor3(FactTable table, ObjectTreeManager treeTableManager)
    {
        this.table = table;
        this.editStateListener = treeTableManager;

        checkboxEditor = new DefaultCellEditor(new TreeCheckBox());
        // Given to the delegate in place of the cell value, so the returned component never
        // reflects the node's own state, which lives in the NodeInfo2 and the tree manager.
        placeholderValue = new StateButton("", (short) 1);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, 
        int row, int column)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "getTableCellEditorComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "- isSelected: "+isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "- row       : "+row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "- column    : "+column);

        // Column 0 of the row must hold a FilterableTreeNode whose user object is a NodeInfo2;
        // anything else throws ClassCastException.
        FilterableTreeNode node = (FilterableTreeNode) this.table.getValueAt(row, 0);
        NodeInfo2 tri = (NodeInfo2) node.getUserObject();

        short type = tri.getType();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "- node      : "+tri.getTypedLabel());

        if (   type == 1 || type == 2 || type == 3  )
        {
            // The new state is stored on the node first, then the manager copies it down to all
            // descendants and recomputes the ancestors starting from the parent.
            short newState = toggleState(tri.getSelectState());
            tri.setSelectState(newState);

            switch( newState )
            {
                case 1:
                {
                    // Expands the subtree, sets the state on the node and everything below it,
                    // then updates the parent chain. For an ActionRule the manager must be a
                    // RightsTreeBuilder or the cast throws; state 1 calls selectIncludingRights
                    // with the rule's id.
                    editStateListener.expandNodeRecursively( node );

                    editStateListener.setSelectStateAll(node, newState);
                    editStateListener.updateSelectStateUp( (FilterableTreeNode) node.getParent() );

                    if (tri instanceof ActionRule)
                    {
                        int id = tri.getId();
                        RightsTreeBuilder rTM = (RightsTreeBuilder) editStateListener;
                        rTM.selectIncludingRights(id);
                    }

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                            "repainting...");
                    this.table.revalidate();
                    this.table.repaint();
                }
                break;

                // toggleState returns only 1 or 2; state 3 is handled exactly like 2, and here an
                // ActionRule calls selectIncludedRights instead.
                case 2:
                case 3:
                {
                    editStateListener.expandNodeRecursively( node );

                    editStateListener.setSelectStateAll(node, newState);
                    editStateListener.updateSelectStateUp( (FilterableTreeNode) node.getParent() );

                    if (tri instanceof ActionRule)
                    {
                        int id = tri.getId();
                        RightsTreeBuilder rTM = (RightsTreeBuilder) editStateListener;

                        rTM.selectIncludedRights(id);
                    }

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                            "repainting...");
                    this.table.revalidate();
                    this.table.repaint();
                }
                break;

                default:
                {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                            "state not identified");
                }
            }

        }
        else // not a selectable node type
        {
            // Nothing is toggled; the opaque label only paints the row's color for its selection
            // state.
            JLabel label = new JLabel();
            label.setOpaque(true);
            label.setBackground(TreeRowPainter.rowColor(tri, isSelected, false));

            return label; // nothing to edit
        }

        // Reached only after a toggle; the delegate's component shows the placeholder, not the new
        // state.
        return checkboxEditor.getTableCellEditorComponent(table, 
                placeholderValue, isSelected, row, column);
    }

    /**
     * Maps 2 to 1 and every other state, including 3 and unknown values, to 2. For example 3
     * becomes 2, and a second click turns it to 1. Only unknown values are also traced at level 2.
     */
    public short toggleState(short state)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "current state: "+NodeInfo2.selectStateName( state ));

        short newState;

        switch(state)
        {
            case 1:
            case 3:
            {
                newState = 2;
            }
            break;

            case 2:
            {
                newState = 1;
            }
            break;

            default:
            {
                newState = 2;
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                        "current state not identified");
            }
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
            "new state: "+NodeInfo2.selectStateName( newState ));

        return newState;
    }

    @Override
    public boolean stopCellEditing() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "stopping cell editing...");
        // Stopping or cancelling only affects the delegate; the select state already changed when
        // editing began.
        return checkboxEditor.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "cancelling cell editing...");
        checkboxEditor.cancelCellEditing();
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // we always return true so any click will fire the editor so
        // that we can detect it.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "is cell editable...");
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "should select cell...");
        return checkboxEditor.shouldSelectCell(e);
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "adding cell editor listener...");
        checkboxEditor.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "removing cell editor listener...");
        checkboxEditor.removeCellEditorListener(l);
    }

    @Override
    public Object getCellEditorValue() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", 
                "getting cell editor value...");
        // Statistics are refreshed only when the manager is a ProjectTreeFactory whose tree model
        // is a SprintDispatchPanel; in every case the delegate's value is returned.
        if (editStateListener instanceof ProjectTreeFactory)
        {
            ProjectTreeFactory factory = (ProjectTreeFactory) editStateListener;
            TreeSpecHost rm = factory.getTreeModelRef();
            if (rm instanceof SprintDispatchPanel)
            {
                SprintDispatchPanel sdp = (SprintDispatchPanel) rm;
                sdp.refreshStatistics();
            }
        }

        return checkboxEditor.getCellEditorValue();
    }
}
