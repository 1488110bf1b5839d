/*
 * Renders table cells with top alignment and zebra striping. Even rows get the dark-line
 * background and odd rows the light-line one, and a selected cell overrides both with the selected
 * color.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class IntegerCellRenderer extends DefaultTableCellRenderer implements ImportTask
{

    final DataTablePanel host;

    public IntegerCellRenderer(DataTablePanel obj)
    {
        super();
        host = obj;
        setVerticalAlignment(TOP);
    }

    @Override
    public Component getTableCellRendererComponent(JTable aTable, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for integer");

        // setValue makes the label text the value's string form, or empty for null. The same
        // component is returned for every cell, so the background must be set again on each call.
        // Row 0 is dark, row 1 light, row 2 dark.
        setValue(value);

        if ((row % 2) == 0)
        {
            setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
        }
        else
        {
            setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
        }

        if (isSelected)
        {
            setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
        }



        return this;
    }
}
