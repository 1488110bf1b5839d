/*
 * Draws the ids cell of a tree-table row. It finds the row's tree node in column 0 of the model
 * and chooses how to draw the cell from that node's type. Node types 1, 2 and 3 get a new empty
 * label in the row color. All other types reuse this label, showing the formatted items on the
 * success color, or the localized "Not Covered" text on the failure color when there are no
 * formatted items.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the ids column of a tree table, or "Not Covered" when there are none.
 */
public class IdsCellRenderer extends JLabel implements ImportTask, TableCellRenderer {
    private final FactTable tableModel;
    private final boolean categorize;

    public IdsCellRenderer(FactTable ttm, boolean categorize) {
        tableModel = ttm;
        this.categorize = categorize;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int column) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ids rnd       ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ids rnd       ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ids rnd       ]  ", "- hasFocus  : " + isFocused);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ids rnd       ]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ids rnd       ]  ", "- column    : " + column);
        // The node always comes from column 0 of the model, whatever column is being drawn.
        FilterableTreeNode node = (FilterableTreeNode) tableModel.getValueAt(row, 0);
        NodeInfo2 userObject = (NodeInfo2) node.getUserObject();
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ids rnd       ]  ", "- node      : " + userObject.getTypedLabel());

        Component returnValue;


        int type = userObject.getType();
        if ((type == 1) || (type == 2) || (type == 3)) {
            // these node types only get an empty label in the row color
            JLabel label = new JLabel("");

            // TreeRowPainter picks the color from the node, the selection state and the categorize
            // flag passed at construction.
            Color rowColor = TreeRowPainter.rowColor(userObject, isSelected, categorize);
            label.setBackground(rowColor);
            label.setOpaque(true);
            returnValue = label;
        } else {
            // For other node types, the cell value must be a BracketedList, or the cast throws.
            BracketedList ds = (BracketedList) value;

            String textToDisplay = ds.formatItems();
            // This label is reused for every such cell, so background, text and foreground are all
            // set again each time, so no state from an earlier cell is carried over.
            setOpaque(true);
            if (textToDisplay != null) {
                setBackground(isSelected ? UIManager.getColor("Table.selectionBackground") : IConstantsStyle.COLOR_RESULT_SUCCESS);
                setText(" " + ds.formatItems());
                setForeground(Color.black);
            } else {
                setBackground(isSelected ? UIManager.getColor("Table.selectionBackground") : IConstantsStyle.COLOR_RESULT_FAILURE);
                setText(" " + AppContext.localization.getTerm("label.Not_Covered"));
                setForeground(Color.white);
            }


            returnValue = this;
        }

        return returnValue;
    }
}
