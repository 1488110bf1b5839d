/*
 * Renders table cells from the tree node held in column 0 of the same row of its FactTable. For
 * node types 1, 2 and 3 each call returns a new blank label coloured by TreeRowPainter. For any
 * other type the cell value is formatted as a BracketedList and this label itself is returned.
 * That label shows the failure colour and the localized term label.Not_Covering when formatting
 * yields null, and the success colour with the formatted items otherwise. Selected cells take the
 * look-and-feel selection background.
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

public class LinkEditor
extends JLabel
implements ImportTask, TableCellRenderer
{
    private final FactTable tableModel;
    private final boolean useColors;

    public LinkEditor(FactTable tab, boolean useColors)
    {
        tableModel = tab;
        this.useColors = useColors;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[ids rnd       ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[ids rnd       ]  ", "- isSelected: "+isSelected);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[ids rnd       ]  ", "- hasFocus  : "+hasFocus);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[ids rnd       ]  ", "- row       : "+row);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[ids rnd       ]  ", "- column    : "+column);
        // Column 0 of the model must hold a FilterableTreeNode wrapping a NodeInfo2, otherwise the
        // casts throw ClassCastException.
        NodeInfo2 node = (NodeInfo2)((FilterableTreeNode)tableModel.getValueAt(row, 0)).getUserObject();
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[ids rnd       ]  ", "- node      : "+node.getTypedLabel());
        if (node.getType() != (short)1 && node.getType() != (short)2 && node.getType() != (short)3) {
            BracketedList items = (BracketedList)value;
            String sampleItemsText = items.formatItems();
            // A JLabel is transparent by default, so without this the backgrounds set below would
            // not show.
            setOpaque(true);
            if (sampleItemsText == null) {
                setBackground(isSelected ? UIManager.getColor("Table.selectionBackground") : IConstantsStyle.COLOR_RESULT_FAILURE);
                setText(" "+AppSettings.localization.getTerm("label.Not_Covering"));
                setForeground(Color.white);
            }
            else {
                setBackground(isSelected ? UIManager.getColor("Table.selectionBackground") : IConstantsStyle.COLOR_RESULT_SUCCESS);
                setText(" "+items.formatItems());
                setForeground(Color.black);
            }
        }
        else {
            // These types get a fresh label each time rather than this shared one, so its text and
            // colours are left untouched.
            JLabel label;
            label = new JLabel("");
            label.setBackground(TreeRowPainter.rowColor(node, isSelected, useColors));
            label.setOpaque(true);
            return label;
        }
        return this;
    }
}
