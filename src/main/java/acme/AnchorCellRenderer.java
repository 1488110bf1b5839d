/*
 * Renders a table cell whose value is a LinkLabel by returning that same label, top-aligned, with
 * its background set from the row and the selection state.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class AnchorCellRenderer extends JComboBox implements TableCellRenderer
{
  final DataTablePanel context;

  public AnchorCellRenderer(DataTablePanel panel)
  {
    super();
    context = panel;
  }

  @Override
  public Component getTableCellRendererComponent(
    JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column)
  {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a Anchor");
    
    // The cell value must be a LinkLabel, or this cast throws ClassCastException; the returned
    // component is the value object itself.
    LinkLabel link = (LinkLabel)value;
    link.setVerticalAlignment(SwingConstants.TOP);
    // Even rows (0, 2, 4) get the dark stripe and odd rows the light one. Selection is checked
    // afterwards so that it overrides either stripe.
    if(row % 2 == 0)
    {
      link.setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
    }
    else
    {
      link.setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
    }
      
    if(isSelected)
    {
      link.setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
    }
    
    return link;

  }

}
