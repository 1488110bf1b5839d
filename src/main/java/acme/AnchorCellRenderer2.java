/*
 * Renders a table cell by returning the cell's own LinkHolder value as the component. It aligns
 * that value to the top and paints a row background that alternates between dark on even rows and
 * light on odd rows. The selection colour replaces either shade.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class AnchorCellRenderer2 extends JComboBox implements TableCellRenderer {
    final DataTablePanel owner;

    public AnchorCellRenderer2(DataTablePanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[table         ]  "  , "getTableCellRendererComponent() for a Anchor");
        // The value must be a LinkHolder. Any other type throws ClassCastException, and a null
        // value fails at the next call.
        final LinkHolder result = (LinkHolder)value;
        result.setVerticalAlignment(JLabel.TOP);
        if (row % 2 == 0) {
            result.setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
        } else {
            result.setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
        }
        if (isSelected) {
            result.setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
        }
        return result;
    }
}
