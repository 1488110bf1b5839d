/*
 * Paints cells of a FactTable whose column 0 holds each row's FilterableTreeNode. For every cell
 * it takes the row's DefectTreeNode to pick the background through TreeRowPainter, switching to
 * the look-and-feel selection color on selected rows. It sets a dark blue foreground and a small
 * font, and blanks zero values in the two integer columns named by ColumnLayout.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("rawtypes")
public class RightsCellRenderer extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {

    /**
     * Rows are read through this table, not the JTable argument, so both must use the same row
     * indexes.
     */
    public FactTable table;

    private final ColumnLayout columns;
    private final boolean colorByState;


    public RightsCellRenderer(FactTable table, ColumnLayout columnLayout, boolean colorByState) {
        this.table        = table;
        this.columns      = columnLayout;
        this.colorByState = colorByState;
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The superclass sets the text and default colors first; everything after overrides them.
        super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);

        // Diagnostic logging
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()"          );
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected               );
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus                 );
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row                      );
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column                   );

        // Retrieve the tree node of this row
        FilterableTreeNode ttn         = (FilterableTreeNode)this.table.getValueAt(row, 0);
        // Column 0 must hold a FilterableTreeNode wrapping a DefectTreeNode, or these casts throw.
        DefectTreeNode     ctn  = (DefectTreeNode)ttn.getUserObject();

        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + ctn.getName());

        // Row colors
        Color Color_Background = TreeRowPainter.rowColor(ctn, isSelected, colorByState);
        Color Color_Foreground = COLOR_VERY_DARK_BLUE;

        Object Value_Cell = value;

        // If row is selected, use the selection background color
        if (isSelected)
        {
            // Replaces the painter's color on selected rows even though rowColor was also given
            // isSelected.
            Color_Background = UIManager.getColor("Table.selectionBackground");
        }

        // Set default font
        setFont(AppContext.verySmallPlainFont);

        // Adapt the display for integers
        if (column == this.columns.editorColumn || column == this.columns.testColumn) {

            CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);

            // Values in these columns must be Integer; null would throw when unboxed.
            int cellValue = ((Integer)value).intValue();

            if (ctn.getType() == 3)
            {
            }
            
            // Hide zero values
            if (cellValue == 0)
            {
              // For example 0 renders as an empty cell while 5 still shows 5; other columns keep
              // the text set by the superclass.
              Value_Cell = "";
            }

          setValue(Value_Cell);

        }

        // Set resulting colors
        setForeground(Color_Foreground);
        // Colors are set on every call because one renderer instance paints all cells, so values
        // from the previous cell would otherwise remain.
        setBackground(Color_Background);

        // Have the renderer return itself, since we modified all fields
        return this;
    }

}
