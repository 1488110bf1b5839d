/*
 * Draws a ProgressCounter cell value as a progress bar. A single bar instance is reconfigured for
 * each cell, using start and total as the range, current as the value and the counter's message as
 * the text. Rows are striped by parity, and the selection colour replaces the stripe colour.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

    final DataTablePanel model;

    public ProgressCellRenderer(DataTablePanel a_model) {
        super();
        model = a_model;
        setBorderPainted(true);
        setStringPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a progress");
        // Every value in this column must be a ProgressCounter; any other type throws
        // ClassCastException.
        ProgressCounter pos = (ProgressCounter) value;
        setMinimum((int) pos.getStart());
        setMaximum((int) pos.getTotal());
        setString(pos.getMessage());
        setValue((int) pos.getCurrent());
        setForeground(IConstantsStyle.COLOR_BARCHART_PROGRESS_GOOD);

        // zebra look
        if ((row % 2) == 0) {
            // Row 0 gets the dark stripe, row 1 the light one, and so on.
            setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
        } else {
            setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
        }

        if (isSelected) {
            setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
        }

        return this;
    }
}
