package acme;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer named in the column tables of the tree-table models; shows the cell value as
 * text.
 */
public class StringRenderer extends DefaultTableCellRenderer implements ImportTask
{
}
