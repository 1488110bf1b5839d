/*
 * Table cell editor for a user's availability percentage. getTableCellEditorComponent stores the
 * row's node in editedNode and returns a formatted text field for type-12 nodes or a blank label
 * for any other node. Pressing Enter in the field calls stopCellEditing, after which the table
 * asks getCellEditorValue. That method parses the text, writes the value back into the stored node
 * and repaints the table. editedNode is overwritten on every editor request, so it refers to the
 * last row handed out.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class PercentCellEditor3 extends AbstractCellEditor implements ImportTask, IConstantsStyle, ActionListener, TableCellEditor {
    
    public PercentCellEditor3(FactTable pParentModelTable, ObjectTreeManager pUserTreePanel, boolean pHighlight) {
        model = pParentModelTable;
        highlight = pHighlight;
        // The format allows one to three whole digits and no fraction, matching the 0 to 100 range
        // checked later.
        NumberFormat numberformat = NumberFormat.getIntegerInstance();
        numberformat.setMinimumFractionDigits(0);
        numberformat.setMaximumFractionDigits(0);
        numberformat.setMinimumIntegerDigits(1);
        numberformat.setMaximumIntegerDigits(3);
        percentField = new JFormattedTextField(numberformat);
        percentField.setInputVerifier(new PercentageInputVerifier2(this));
        percentField.addActionListener(this);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[percent edit  ]  ", "getTableCellEditorComponent()");
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[percent edit  ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[percent edit  ]  ", "- row       : " + row);
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[percent edit  ]  ", "- column    : " + column);
        // Column 0 of the model holds the row's tree node, whatever column is being edited.
        FilterableTreeNode currentNode = (FilterableTreeNode)model.getValueAt(row, 0);
        editedNode = (NodeInfo2)(currentNode.getUserObject());
        if ((editedNode.getType() == (short)12)) {
            CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[percent edit  ]  ", "- node      : " + editedNode.getTypedLabel());
            String myString = "" + (((UserNodeData)editedNode).getAvailability());
            percentField.setText((myString != null) ? myString : "");
            // The field is coloured as an unselected row regardless of isSelected, while the blank
            // label uses the real selection state.
            percentField.setBackground(TreeRowPainter.rowColor(editedNode, false, highlight));
            percentField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
            percentField.setOpaque(true);
            return percentField;
        } else {
            JLabel emptyLabel = new JLabel("");
            emptyLabel.setBackground(TreeRowPainter.rowColor(editedNode, isSelected, highlight));
            emptyLabel.setOpaque(true);
            return emptyLabel;
        }
    }
    
    @Override
    public Object getCellEditorValue() {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[percent edit  ]  ", "getting cell editor value...");
        try {
            // The text is parsed as a double and truncated: "42.9" gives 42, "150" and "-5" are
            // rejected with null, and text that isn't a number also yields null.
            short availability = Double.valueOf(Double.parseDouble(percentField.getText())).shortValue();
            if ((availability < (short)0) || (availability > (short)100))
                return null;
            ((UserNodeData)editedNode).setAvailability(availability);
            CTraceUtils.trace((short)4, AppSettings.traceLevel, true,"[percent edit  ]  ", "repainting...");
            model.revalidate();
            model.repaint();
            // The raw text is returned, not the parsed short.
            return percentField.getText();
        } catch (NumberFormatException numberformatexception) {
        }
        return null;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[percent edit  ]  ", "user validated the input");
        stopCellEditing();
    }
    
    private final boolean highlight;
    JFormattedTextField percentField;
    private final FactTable model;
    NodeInfo2 editedNode;
}
