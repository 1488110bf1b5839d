/*
 * Renders statistics cells of a tree table. The row's AssetElement comes from the node in column 0
 * of the bound FactTable and sets the background through TreeRowPainter. The model's count column
 * also gets a dark blue font, and its text is blank for a zero count or for elements of type 37.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// cell renderer for statistics columns
//
public class StatsCellRenderer13 extends DefaultTableCellRenderer
  implements ImportTask, IConstantsStyle
{
  public FactTable table;

  /**
   * The constructor casts its BeanTreeTableModel argument to AssetTreeColumns, so any other model fails
   * here with a ClassCastException.
   */
  private final AssetTreeColumns model;
  private final boolean showAll;

  public StatsCellRenderer13( FactTable table, BeanTreeTableModel model, boolean showIt )
  {
    this.table =  table;
    this.model =  (AssetTreeColumns) model;
    showAll =     showIt;
  }

  @Override
  public Component getTableCellRendererComponent( JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column )
  {
    // Called first so that the default text and colours are set before the overrides below; the
    // final setForeground and setBackground replace the colours it chose.
    super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
  
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()" );
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected );
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " +   hasFocus );
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " +         row );
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " +      column );
  
    // Reads column 0 through the stored FactTable, not the table argument, so the renderer must be
    // attached to that same table; column 0 must hold a FilterableTreeNode whose user object is an
    // AssetElement.
    AssetElement    element =   (AssetElement) ( (FilterableTreeNode) this.table.getValueAt(row,0) ).getUserObject();
  
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + element.getLabel() );
  
    final Color bgColor =   TreeRowPainter.rowColor( element, isSelected, showAll );
    Color   fontColor =   javax.swing.UIManager.getColor( "Table.textForeground" );
    Object  text =        value;
  
    // Every cell uses the small plain font, not just the count column.
    setFont( AppContext.verySmallPlainFont );
  
    if ( column == model.countColumn )
    {
      CTraceUtils.trace( (short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column );
  
      fontColor = COLOR_VERY_DARK_BLUE;
      // The count column's value must be a non-null Integer, since unboxing null throws
      // NullPointerException.
      int count =  (Integer) value;
  
      if ( element.getType() == 3 )
      {
      }
  
      // Example: a count of 0 shows as an empty cell and 5 shows as 5, unless the element type is
      // 37, which stays blank.
      if ( element.getType() == 37
        ||
           count == 0 )
      {
        text = "";
      }
      setValue    ( text );
    }
  
    setForeground ( fontColor );
    setBackground ( bgColor   );
  
    return this;
  }

}
