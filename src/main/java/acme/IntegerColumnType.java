/*
 * Renders the number and text cells of the campaign statistics tree table. For each cell it gets
 * the row's node from column 0 of the table, takes the background from TreeRowPainter, then picks
 * text and colour by matching the column against the model's column indices. Progress, results and
 * status columns show an Integer, blanked when zero; name and start date are indented or show a
 * localized not-applicable text; session count shows a ratio only for nodes of type 9. Any other
 * column keeps the text set by the superclass call and the default text colour.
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
 * Renders the statistics cells of a tree table: integer counts, values
 * and the completion ratio of a node.
 */
public class IntegerColumnType
   extends   DefaultTableCellRenderer
   implements ImportTask, IConstantsStyle
{
   /**
    * Queried for column 0 of each rendered row to find that row's node.
    */
   public FactTable        table;
   private final CampaignTreeModel columns;
   /**
    * Passed on to TreeRowPainter.rowColor to choose the row background.
    */
   private final boolean      useAltColors;

   /**
    * The model must be a CampaignTreeModel; any other type makes this cast throw
    * ClassCastException at construction.
    */
   public IntegerColumnType(FactTable treeTableFactory, BeanTreeTableModel                treeTableModel, boolean altColors) {
      table            = treeTableFactory;
      columns          = (CampaignTreeModel)treeTableModel;
      useAltColors     = altColors;
   }

   @Override
   public Component getTableCellRendererComponent(JTable aTable,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int col) {
      // The superclass sets the default text and colours first; the colours are overwritten at the
      // end of this method.
      super.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, col);

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : " + col);

      // Column 0 must hold a FilterableTreeNode whose user object is a CampaignNode, or these
      // casts throw ClassCastException.
      CampaignNode holder = (CampaignNode)((FilterableTreeNode)table.getValueAt(row, 0)).getUserObject();

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + holder.getLabel());
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + col);

      Color          bgColor        = TreeRowPainter.rowColor(holder, isSelected, useAltColors);
      Color          fgColor        = UIManager.getColor("Table.textForeground");
      Object               content        = value;

      setFont(AppSettings.verySmallPlainFont);

      // These columns cast the value to Integer, so a null value throws NullPointerException; a
      // value of 0 renders as an empty cell and 7 renders as "7".
      if ( col == columns.progressColumn ||
           col == columns.resultsColumn            ||
           col == columns.statusColumn                 ) {
         fgColor = IConstantsStyle.COLOR_VERY_DARK_BLUE;

         if (holder.getType() == 3) {
         }

         if (((Integer)value).intValue() == 0) content = "";

         setValue(content);
      } else if (col == columns.nameColumn) {
         fgColor = IConstantsStyle.COLOR_VERY_DARK_GREEN;

         if (value == null) {
            setValue(AppSettings.localization.getTerm("error.Not_Applicable"));
         } else {
            // Three leading spaces indent the text inside the cell; the start date column below
            // does the same.
            setValue("   " + content);
         }
      } else if (col == columns.startDateColumn) {
         fgColor = IConstantsStyle.COLOR_DARK_BLUE;

         if (value == null) {
            setValue(AppSettings.localization.getTerm("error.Not_Applicable"));
         } else {
            setValue("   " + content);
         }
      } else if (col == columns.sessionCountColumn) {
         CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + col);

         // Shows initialized over total. With initialized 2, running 1, paused 0, terminated 3 and
         // armed 4, the result is "2/6" when the setting ignores non-executable items and "2/10"
         // otherwise.
         if (holder.getType() == 9) {
            String                     s = "";
            

            if (AppSettings.applicationConfig.doesIgnoreNotExecutableInProgressAndQuality())
               s = holder.initializedCount +
                   "/" +
                   (holder.initializedCount +
                    holder.runningCount +
                    holder.pausedCount +
                    holder.terminatedCount);
            else
               s = holder.initializedCount +
                   "/" +
                   (holder.initializedCount +
                    holder.runningCount +
                    holder.pausedCount +
                    holder.terminatedCount +
                    holder.armedCount);

            // A count of zero initialized turns the text red and "0/0" becomes "-"; a count such
            // as 10 gives "10/…", which does not match the "0/" prefix and stays green.
            if (s.startsWith("0/")) {
               if (s.equals("0/0")) {
                  s = "-";
               }

               fgColor = IConstantsStyle.COLOR_VERY_DARK_RED;
            } else {
               fgColor = IConstantsStyle.COLOR_VERY_DARK_GREEN;
            }

            setValue(s);
         } else {
            // Nodes of any other type show an empty session count.
            setValue("");
         }
      }

      // Set last, so these colours replace the selection colours the superclass chose; the same
      // renderer instance is returned for every cell.
      setForeground(fgColor);
      setBackground(bgColor);

      return this;
   }
}
