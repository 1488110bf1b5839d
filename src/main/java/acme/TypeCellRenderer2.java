/*
 * Renders a table cell as the centered type icon of its value, striped by row parity, with a
 * selection color that overrides the stripe.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class TypeCellRenderer2 extends DefaultTableCellRenderer implements TableCellRenderer {
    final DataTablePanel owner;

    public TypeCellRenderer2(DataTablePanel owner) {
        this.owner = owner;
        setVerticalAlignment(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public Component getTableCellRendererComponent(JTable t, Object o, boolean b1, boolean b2, int row, int column) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel,
                          true, "[table         ]  ", "getTableCellRendererComponent() for a time");

        // The cell value must implement IType; no text is set here, only the icon.
        setIcon(((IType) o).getTypeIcon());

        // Even rows (0, 2, 4) get the dark background and odd rows the light one; row 5 gives 5 %
        // 2 = 1, so it is light.
        if (row % 2 == 0) // prepare odd row / even row alternance
        { // 0,2,4... rows
            setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
        }
        else
        { // 1,3,5... rows
            setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
        }

        if (b1)
        { // selected
            // This runs after striping, so a selected cell always shows the selected color.
            setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
        }

        return this;
    }
}
