package acme;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer named in the column tables of the tree-table models; shows the cell value as
 * a right-aligned number.
 */
public class SummaryEditor extends DefaultTableCellRenderer implements ImportTask
{
    public SummaryEditor()
    {
        // Set once here, so every cell this renderer paints is right-aligned.
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
