/*
 * Edits a table cell with a combo box of four synchronization labels, but only for rows whose node
 * in column 0 has type 24; other rows get a blank label. getTableCellEditorComponent stores the
 * row's node in currentNode. getCellEditorValue later reads currentNode, writes the chosen label
 * back onto it as a short and repaints the table, so the two calls must come in that order for the
 * same row. Picking an item fires actionPerformed, which ends the edit.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BoundNodeCellEditor extends AbstractCellEditor implements ImportTask, IConstantsStyle, ActionListener, TableCellEditor
{
    /**
     * Table whose column 0 holds the row nodes. It is read instead of the JTable argument to find
     * the node, and it is revalidated and repainted after a write.
     */
    private final FactTable table;
    
    /**
     * Passed to TreeRowPainter.rowColor so the editor's background matches how the row is painted.
     */
    private final boolean highlightEnabled;
    
    /**
     * Node of the row now being edited. It is set in getTableCellEditorComponent and read in
     * getCellEditorValue.
     */
    NodeInfo2 currentNode;
    
    /**
     * One combo box is reused for every edited row; its items are added once, in the constructor.
     */
    JComboBox choiceBox;
    
    public BoundNodeCellEditor(FactTable table, ObjectTreeManager  treeFactory, boolean highlightEnabled)
    {
        // init internal structures
        
        this.table            = table;
        this.highlightEnabled = highlightEnabled;
        
        // build the combo box model
        
        choiceBox = new JComboBox();
        
        // Items are the labels for codes 0 to 3, in that order. getCellEditorValue turns the
        // selected label back into a code with labelToSynchronization, so both mappings must stay
        // in step.
        choiceBox.addItem(AgentNodeData.synchronizationToLabel((short) 0));
        choiceBox.addItem(AgentNodeData.synchronizationToLabel((short) 1));
        choiceBox.addItem(AgentNodeData.synchronizationToLabel((short) 2));
        choiceBox.addItem(AgentNodeData.synchronizationToLabel((short) 3));
        
        // add listener
        
        choiceBox.addActionListener(this);
    }
    
    //==================================================================================================================
    // TableCellEditor implementation
    //==================================================================================================================
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "getTableCellEditorComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "- column    : " + column);
        
        // Reads column 0 of the stored table rather than using the value argument. The casts
        // require that column to hold a FilterableTreeNode whose user object is a NodeInfo2.
        currentNode = (NodeInfo2) ((FilterableTreeNode) this.table.getValueAt(row, 0)).getUserObject();
        
        // Only type 24 nodes reach the AgentNodeData cast below.
        if (currentNode.getType() == 24)
        {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "- node      : " + currentNode.getTypedLabel());
            
            /*** editor ***/
            
            String s = AgentNodeData.synchronizationToLabel(((AgentNodeData) currentNode).getSynchronization());
            // Selects the label of the node's current synchronization, so the box opens on the
            // stored value.
            choiceBox.setSelectedItem(s);
            // isSelected is passed as false here, so the box takes the row's unselected colour.
            choiceBox.setBackground(TreeRowPainter.rowColor(currentNode, false, highlightEnabled));
            choiceBox.setForeground(COLOR_USER_INPUT_READWRITE_FG);
            choiceBox.setOpaque(true);
            
            return choiceBox;
        }
        else
        {
            // A fresh blank, opaque label for rows that cannot be edited.
            JLabel label = new JLabel("");
            label.setBackground(TreeRowPainter.rowColor(currentNode, isSelected, highlightEnabled));
            label.setOpaque(true);
            
            return label;
        }
    }

    @Override
    public Object getCellEditorValue()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "getting cell editor value...");
        
        // check value
        
        try
        {
            // Rows other than type 24 were shown an empty label, so there is no value to write.
            if (currentNode.getType() != 24)
            {
                // Null is returned and the node is left unchanged.
                return null;
            }
            
            // The selected label is mapped back to a short and stored directly on the node. The
            // table model is not written here.
            short synchronization = AgentNodeData.labelToSynchronization((String) choiceBox.getSelectedItem());
            
            ((AgentNodeData) currentNode).setSynchronization(synchronization);
            
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "repainting...");
            
            // Revalidate and repaint so the rest of the table shows the new synchronization at
            // once.
            table.revalidate();
            table.repaint();
            
            return synchronization;
        }
        catch (NumberFormatException e)
        {
            /*** leave the editor ***/
            
            return null;
        }
    }

    //==================================================================================================================
    // ActionListener implementation
    //==================================================================================================================
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb edit ]  ", "user validated the input");
        
        // stopCellEditing ends the edit as soon as an item is chosen, which leads the table to ask
        // getCellEditorValue for the value.
        stopCellEditing();
    }
}
