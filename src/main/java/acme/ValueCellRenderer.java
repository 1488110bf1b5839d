/*
 * Renders a data table value cell from the type held in the same row's type column, building a new
 * component on each call. Types 1, 4 and 5 give a top-aligned label. Type 2 also gives a label,
 * showing "0" for empty text. Type 3 gives a TreeCheckBox, and any other type gives a "???" label.
 * Each component then gets the read-write foreground and a striped or selected background.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xcommon.type.ITypeValue;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class ValueCellRenderer implements TableCellRenderer
{
  /**
   * This is overwritten on every call and only holds the component most recently returned.
   */
  private Component component;
  final DataTablePanel context;

  public ValueCellRenderer(DataTablePanel panel)
  {
    context = panel;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a value - " + row + ":" + column);

    // A negative typeColumn returns a plain message label that skips all the styling below.
    if(context.typeColumn < 0)
    {
      return new JLabel("type index missing");
    }
    // The type cell must hold an IType and the value must be an ITypeValue; anything else throws
    // ClassCastException.
    short data_type = ((IType) table.getValueAt(row, context.typeColumn)).getType();

    String text = ((ITypeValue) value).getValue();

    switch (data_type)
    {
      case 1:
      case 4:
      case 5:
        component = new JLabel(text);
        ((JLabel) component).setVerticalAlignment(SwingConstants.TOP);
        ((JLabel) component).setOpaque(true);
        break;
      case 2:
        // Example: an empty type 2 value shows "0", while any other text is shown as is.
        if(text.length() == 0)
        {
          text = "0";
        }
        component = new JLabel(text);
        ((JLabel) component).setVerticalAlignment(SwingConstants.TOP);
        ((JLabel) component).setOpaque(true);
        break;
      case 3:

        component = new TreeCheckBox();
        ((TreeCheckBox) component).setOpaque(true);
        ((TreeCheckBox) component).setVerticalAlignment(SwingConstants.CENTER);
        ((TreeCheckBox) component).setHorizontalAlignment(SwingConstants.LEFT);
        ((TreeCheckBox) component).setBorder(BorderFactory.createEmptyBorder());

        // The box is ticked for "true" in any letter case or for "1"; "yes" or "0" leave it clear.
        if(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("1"))
        {
          ((TreeCheckBox) component).setSelected(true);
        }
        else
        {
          ((TreeCheckBox) component).setSelected(false);
        }
        break;
      default:
        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[table         ]  ", "type not found for the table editing !");
        component = new JLabel("???");
        ((JLabel) component).setVerticalAlignment(SwingConstants.TOP);
    }
    component.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);

    // Even rows get the dark stripe and odd rows the light one, with selection applied last so it
    // overrides both.
    if(row % 2 == 0)
    {
      component.setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
    }
    else
    {
      component.setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
    }

    if(isSelected)
    {
      component.setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
    }

    return component;
  }
}
