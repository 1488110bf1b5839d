/*
 * Renders statistics table cells with row colors taken from the tree node held in column 0 of the
 * same row. Each call first lets DefaultTableCellRenderer apply its defaults, then sets a small
 * font, a fixed dark blue foreground and a row-dependent background, and in the ID column shows
 * zero as an empty cell.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the cells of the statistics table.
 */
public class StatsCellRenderer14 extends DefaultTableCellRenderer implements ImportTask,
      IConstantsStyle
{

   /**
    * Table model read for the node of each rendered row.
    */
   public FactTable   model;
   
   /**
    * Supplies idColumn; the constructor casts the given BeanTreeTableModel, so any other subclass
    * fails there with ClassCastException.
    */
   private final DocumentTreeModel column;
   private final boolean highlight;

   /**
    * Constructor with the table, the tree model and a boolean telling whether rows
    * should be highlighted or not.
    */
   public StatsCellRenderer14(FactTable table, BeanTreeTableModel zRowColumn, boolean hightlightDefects)
   {
      super();

      // save data objects for additional rendering attributes
      this.model = table;
      this.column = (DocumentTreeModel) zRowColumn;
      this.highlight = hightlightDefects;
   }

   /**
    * @see javax.swing.table.TableCellRenderer
    */
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                  boolean hasFocus, int row, int column)
   {
      // trace the call and table column and row parameters
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);

      // init color parameters
      DocumentNodeData tn = (DocumentNodeData) ((FilterableTreeNode) this.model
            .getValueAt(row, 0))
            .getUserObject();
      // The row index is passed straight to model.getValueAt with column 0, whose value must be a
      // FilterableTreeNode carrying DocumentNodeData.
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + tn.getName());
      // The selected flag and the highlight option both feed TreeRowPainter.rowColor, but a
      // selected row then gets the look-and-feel selection background instead.
      Color bgColor = TreeRowPainter.rowColor(tn, isSelected, this.highlight);
      Color fgColor = COLOR_VERY_DARK_BLUE;
      Object val = value;

      if (isSelected)
      {
         bgColor = UIManager.getColor("Table.selectionBackground");
      }

      //
      // customize color
      //
      setFont(AppSettings.verySmallPlainFont);
      if (column == this.column.idColumn)
      {
         CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ",
               "rendering cell at row=" + row + ", column=" + column);
         if (tn.getType() == 3)
         {
         }
         // ID cells must hold an Integer; 0 is shown as an empty string, and any other ID goes
         // through setValue as its plain toString, so 12345 appears without grouping.
         if (((Integer) value).intValue() == 0)
         {
            val = "";
         }
         
         // display the ID without unitary value formatting 
         setValue(val);
      }

      //
      // return component
      //
      setForeground(fgColor);
      // Colors are set after the call to super, so they override the defaults it applied.
      setBackground(bgColor);
      return this;
   }
}
