package acme;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer named in the column tables of the tree-table models: a check box, ticked when the
 * cell holds Boolean.TRUE or an enabled yes/no value (BooleanValueType).
 */
public class BooleanEditor extends JCheckBox implements ImportTask, TableCellRenderer
{
    public BooleanEditor()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        boolean checked = false;
        if (value instanceof Boolean) checked = ((Boolean) value).booleanValue();
        else if (value instanceof BooleanValueType) checked = ((BooleanValueType) value).isEnabled();
        setSelected(checked);
        setOpaque(true);
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }
}
