/*
 * Implements the table cell editor for a tree-shaped table, in which clicking a checkbox cell
 * cycles the row node's select state and spreads that state through the tree.
 * getTableCellEditorComponent reads the tree node from column 0 of the edited row and advances its
 * state with nextState. It then has the owner expand the subtree, push the state down to the
 * descendants and update the parent, and repaints the table. Rows whose node type is not 1, 13 or
 * 3 get a plain colored label instead of a checkbox. Every other editor call goes to a
 * DefaultCellEditor wrapped around a TreeCheckBox, except isCellEditable, which answers by itself.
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

//#####################################################################################
public class CheckboxCellEditor2 implements ImportTask, TableCellEditor
{
    /**
     * Rows are read from this table, not from the JTable passed to getTableCellEditorComponent, so
     * column 0 of this table must hold the tree nodes.
     */
    public FactTable table;
    protected ObjectTreeManager owner;
    /**
     * Holds the cell editor listeners and supplies the stop, cancel and value behaviour, so
     * listeners see the delegate's events.
     */
    DefaultCellEditor delegateEditor;
    /**
     * Handed to the delegate as the cell value in place of the real one, so the checkbox component
     * is always set up from this fixed StateButton.
     */
    StateButton emptyValue;

    //--------------------------------------------------------------
    public CheckboxCellEditor2( FactTable pTable, ObjectTreeManager pOwner ){
        table = pTable;
        owner = pOwner;
        delegateEditor = new DefaultCellEditor( new TreeCheckBox() );
        emptyValue     = new StateButton("",(short) 1);
    }
    //--------------------------------------------------------------
    @Override
    public Component getTableCellEditorComponent( JTable pTable, Object pValue, boolean pIsSelected, int pRow, int pColumn ){
        short l_rowType;
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", "getTableCellEditorComponent()" );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "- isSelected: "+pIsSelected );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "- row       : "+pRow );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "- column    : "+pColumn );

        // Column 0 of the same row is read whatever pColumn is; a value that is not a
        // FilterableTreeNode holding a NodeInfo2 throws ClassCastException.
        FilterableTreeNode l_node = (FilterableTreeNode) table.getValueAt(pRow,0);
        NodeInfo2 l_treeNode = (NodeInfo2)l_node.getUserObject();
        l_rowType = l_treeNode.getType();
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", "- node      : "+l_treeNode.getTypedLabel() );
        
        // The state changes as soon as the editor component is requested, not when editing stops,
        // so each start of editing toggles the node once.
        if( l_rowType == 1 || l_rowType == 13 || l_rowType == 3 ){
            short oldState = l_treeNode.getSelectState();
            // For example, a node in state 2 moves to 1, and a node in state 1 or 3 moves to 2.
            short newState = nextState(oldState);
            l_treeNode.setSelectState( newState );
            switch( newState ){
                case 1:
                    // The subtree is expanded and set to the new state first; only then is the
                    // parent's select state updated.
                    owner.expandNodeRecursively( l_node );
                    owner.setSelectStateAll( l_node, newState );
                    FilterableTreeNode l_parentNode = (FilterableTreeNode) l_node.getParent();
                    owner.updateSelectState( l_parentNode );
                    // For an ActionRule the owner is cast to RightsTreeBuilder, so this throws
                    // ClassCastException under any other owner type; state 1 calls
                    // selectIncludingRights with the rule id.
                    if( l_treeNode instanceof ActionRule ){
                        int RuleId1 = l_treeNode.getId();
                        ((RightsTreeBuilder)owner).selectIncludingRights( RuleId1 );
                    }
                    CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", "repainting..." );
                    // Revalidate and repaint the whole table, because the propagation changed rows
                    // other than the edited one.
                    table.revalidate();
                    table.repaint();
                    break;
                case 2:
                case 3:
                    owner.expandNodeRecursively( l_node );
                    owner.setSelectStateAll( l_node, newState );
                    // Same steps as state 1, except that an ActionRule calls selectIncludedRights.
                    l_parentNode = (FilterableTreeNode) l_node.getParent();
                    owner.updateSelectState( l_parentNode );
                    if( l_treeNode instanceof ActionRule ){
                        int RuleId = l_treeNode.getId(); 
                        ((RightsTreeBuilder)owner).selectIncludedRights( RuleId );
                    }
                    CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", "repainting..." );
                    table.revalidate();
                    table.repaint();
                    break;
                // Any other state only traces; the node keeps the value set above and the delegate
                // component is still returned.
                default: CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[checkbox edit ]  ", "state not identified" );
            }
        }else{
            // rows without a checkbox get a plain colored cell
            JLabel l_label = new JLabel();
            l_label.setOpaque(true);
            // The color comes from the node and the selection flag, so the cell matches the row it
            // sits in.
            l_label.setBackground( TreeRowPainter.rowColor(l_treeNode, pIsSelected, false) );
            return l_label;
        }

        // The delegate gets emptyValue rather than pValue, so its checkbox does not show the
        // cell's own value.
        return delegateEditor.getTableCellEditorComponent( pTable, emptyValue, pIsSelected, pRow, pColumn );
    }
    //--------------------------------------------------------------
    public short nextState( short oldState ){
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", "current state: "+NodeInfo2.selectStateName(oldState) );
        int newState = 2;
        switch( oldState ){
            case 2:newState = 1;  break;
            case 1:
            case 3:newState = 2;  break;
            default: CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[checkbox edit ]  ", "current state not identified" );
        }
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[checkbox edit ]  ", "new state: "+NodeInfo2.selectStateName((short)newState) );
        return (short)newState;
    }
    //--------------------------------------------------------------
    @Override
    public boolean stopCellEditing(){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "stopping cell editing..." );
        return delegateEditor.stopCellEditing();
    }
    //--------------------------------------------------------------
    @Override
    public void cancelCellEditing(){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "cancelling cell editing..." );
        delegateEditor.cancelCellEditing();
    }
    //--------------------------------------------------------------
    @Override
    public boolean isCellEditable(final EventObject anEvent){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "is cell editable..." );
        // Answers true for any event, even null, so the delegate's own click-count check is never
        // consulted.
        return true;
    }
    //--------------------------------------------------------------
    @Override
    public boolean shouldSelectCell(final EventObject anEvent){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "should select cell..." );
        return delegateEditor.shouldSelectCell(anEvent);
    }
    //--------------------------------------------------------------
    @Override
    public void addCellEditorListener(final CellEditorListener l){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "adding cell editor listener..." );
        // Listeners go onto the delegate, so its stopCellEditing and cancelCellEditing are what
        // notify them.
        delegateEditor.addCellEditorListener(l);
    }
    //--------------------------------------------------------------
    @Override
    public void removeCellEditorListener(final CellEditorListener l){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "removing cell editor listener..." );
        delegateEditor.removeCellEditorListener(l);
    }
    //--------------------------------------------------------------
    @Override
    public Object getCellEditorValue(){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[checkbox edit ]  ", "getting cell editor value..." );
        // Reading the value also refreshes the statistics, but only for a ProjectTreeFactory owner
        // whose tree host is a SprintDispatchPanel.
        if( owner instanceof ProjectTreeFactory ){
            TreeSpecHost l_treeHost = ((ProjectTreeFactory)owner).getTreeModelRef();
            if( l_treeHost instanceof SprintDispatchPanel ){ ((SprintDispatchPanel)l_treeHost).refreshStatistics(); }
        }
        // Returns the delegate's checkbox value, not the node's select state.
        return delegateEditor.getCellEditorValue();
    }
}
