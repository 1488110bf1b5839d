/*
 * Renders cells of the statistics summary table. It takes each row's node from column 0 of the
 * fact table and colours the cell from that node. The background comes from the shared row painter
 * and is replaced by the look-and-feel selection colour on selected rows. For nodes of type 26 in
 * the progress and assignee columns, unselected cells get the project background. Numeric columns
 * show zero as an empty cell, and the foreground is always very dark blue.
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
 *  Cell renderer for the statistics summary table.
 *
 */
public class StatsCellRenderer3 extends DefaultTableCellRenderer implements
   ImportTask, IConstantsStyle {

   /**
    * Holds the column indexes that col is compared against. The constructor casts its model
    * argument to this type, so any other model type fails there.
    */
   private final ProjectTreeModel columnIds;
   private final boolean readOnly;
   
   public FactTable model;

   
   public StatsCellRenderer3(FactTable statsSummary, BeanTreeTableModel colIds, boolean readOnly) {
      model = statsSummary;
      columnIds = (ProjectTreeModel) colIds;
      this.readOnly = readOnly;
   }
   
   
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)  {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : " + col);

      // Column 0 must hold a FilterableTreeNode whose user object is a SpecNode, whatever column
      // is being drawn.
      FilterableTreeNode treeNode = (FilterableTreeNode) model.getValueAt(row, 0);
      SpecNode node = (SpecNode) treeNode.getUserObject();
      
      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + node.getTypedLabel());
      
      
      Color backg = TreeRowPainter.rowColor(node, isSelected, readOnly);
      Color foreg = IConstantsStyle.COLOR_VERY_DARK_BLUE;

      Object val=value;

      if (isSelected) {
         backg = UIManager.getColor("Table.selectionBackground");
      }

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + col);

      setFont(AppContext.verySmallPlainFont);

      // Values in these three columns must be Integer, and in the estimated column Double, or the
      // casts below throw. For example, 0 renders as a blank cell while 5 renders as 5.
      if (col==columnIds.nameColumn || col==columnIds.progressColumn || col==columnIds.assigneeColumn) {
         int v = ((Integer)val).intValue();
         if (col==columnIds.nameColumn) {
            if (node.getType()==3) {
               
            }
         } else if (col==columnIds.progressColumn) {
            if (node.getType()==3) {
            } else if (node.getType()==26) {
               if (!isSelected) backg = COLOR_TREE_PROJECT_BG;
            } else if (node.getType()==28) {
            }
         } else { // assignee
            if (node.getType()==3) {
            } else if (node.getType()==26) {
               if (!isSelected) backg = COLOR_TREE_PROJECT_BG;
            }
         }
         
         if (v==0) val = "";  
         setValue(val);
         
      } else if (col==columnIds.estimatedColumn) {
         double v=((Double)val).doubleValue();
         
         if (v==0) val="";
         setValue(val);
      }

      setForeground(foreg);
      setBackground(backg);
      return this;
   }
   
   
}
