/*
 * Table cell renderer that returns the cell's own JLabel value, after giving it zebra-stripe
 * backgrounds and a selection colour.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

// /////////////////////////////////////////////////////
// cell renderer for label cells
class LabelCellRenderer2 extends JLabel
  implements TableCellRenderer
{
  final DataTablePanel source;

  public LabelCellRenderer2(DataTablePanel source) 
  {
    super();
    this.source =    source;
  }

  public Component getTableCellRendererComponent(
      JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) 
  {
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent()" + " for a label" );

    // The cell value arrives in the parameter named color and must be a JLabel. That label, not
    // this renderer, is styled in place and returned on each paint.
    JLabel label = (JLabel) color;
    
    label.setVerticalAlignment( SwingConstants.TOP );
    label.setOpaque(true);
    // Even rows take the dark background and odd rows the light one; selection then overrides
    // either.
    if ( row % 2 == 0 )
    {
      label.setBackground( IConstantsStyle.COLOR_TABLE_DARKLINE_BG );
    }
    else
    {
      label.setBackground( IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG );
    }
    if( isSelected ) 
      label.setBackground( IConstantsStyle.COLOR_TABLE_SELECTED_BG );
    return label;
  }

}
