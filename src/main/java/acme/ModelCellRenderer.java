/*
 * Renders cells of a table whose column 0 holds tree nodes with AgentNodeData. Each row's
 * background comes from TreeRowPainter.rowColor and is replaced by the selection color when the
 * row is selected. The count column is drawn in dark blue with a small font and shows zero as
 * blank.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class ModelCellRenderer extends DefaultTableCellRenderer
implements ImportTask, IConstantsStyle
{
   public FactTable tableModel;
   private final TreeTableModel columns;

   private final boolean     colorEnabled;

   public ModelCellRenderer(FactTable model, BeanTreeTableModel cols, boolean colorized)
   {
      tableModel = model;
      // The cast requires cols to be a TreeTableModel at run time; its column indexes select the
      // special cases below.
      columns    = (TreeTableModel) cols;
      colorEnabled  = colorized;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // The super call resets the font and colors from the table, so the small font set for the
      // count column does not carry over to the next cell painted.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);

      // Column 0 of the model must hold a FilterableTreeNode whose user object is AgentNodeData,
      // whichever column is being painted.
      FilterableTreeNode treeNode = (FilterableTreeNode) tableModel.getValueAt(row, 0);
      AgentNodeData      node = (AgentNodeData) treeNode.getUserObject();
      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + node.getName());

      // initialize colors...
      Color bgColor = TreeRowPainter.rowColor(node, isSelected, colorEnabled);
      Color fgColor = UIManager.getColor("Table.textForeground");

      Object temp = value;

      if (isSelected)
         bgColor = UIManager.getColor("Table.selectionBackground");

      if (column == columns.countColumn)
      {
         CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);

         fgColor = COLOR_VERY_DARK_BLUE;
         this.setFont(AppContext.verySmallPlainFont);

         if (node.getType() == 3)
         {
         }

         // Unboxing needs an Integer value in this column; a count of 0 is shown as an empty cell.
         if ((Integer)value == 0)
            temp = "";

         setValue(temp);
      }
      else if (column == columns.nameColumn)
      {
         CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);

         setValue(temp);
      }

      // Other columns keep the text set by the super call and only get these colors.
      setForeground(fgColor);
      setBackground(bgColor);

      return this;
   }
}
