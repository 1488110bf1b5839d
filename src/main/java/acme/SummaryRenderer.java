/*
 * Renders a table cell by looking up the row's tree node in column 0 of treeTable. For nodes of
 * type 6 with a positive cell value, it returns a fresh LinkHolder that shows the user email
 * mapped from that value, with the row colour and an icon. Otherwise it clears its own text and
 * paints the row background. When the row has no node, the superclass rendering is returned
 * unchanged.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SummaryRenderer extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {

   public FactTable treeTable;
   private final boolean alternateRows;

   public SummaryRenderer(final FactTable treeTable, final boolean alternateRows) {
      this.treeTable = treeTable;
      this.alternateRows = alternateRows;
   }

   @Override
   public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
      // Called first so the inherited selection colours and text apply before the overrides below.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
       CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
       CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- isSelected: " + isSelected);
       CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
       CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- row       : " + row);
       CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- column    : " + column);

      // The node comes from treeTable, not from the table argument.
      final FilterableTreeNode localReportNode = (FilterableTreeNode) treeTable.getValueAt(row, 0);
       if (localReportNode != null) {
		   final TestNode localReportMetricsPack = (TestNode) localReportNode.getUserObject();
           CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ",
                             "- node      : " + localReportMetricsPack.getTypedLabel());
           CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ",
                             "rendering cell at row=" + row + ", column=" + column);

		   // When a node is present, the value must be a non-null Integer; unboxing null throws a
		   // NullPointerException.
		   final int colValue = (Integer) value;

		   if (localReportMetricsPack.getType() == 6 && colValue > 0) {
               // Looked up with the boxed cell value as key.
               String email = (String) AppContext.userNamesById.get(value);
               NodeInfo2 who = new NodeInfo2((short) 12, ((Integer) value).intValue(), email);
			   Color color = TreeRowPainter.rowColor(localReportMetricsPack, isSelected, alternateRows);
			   LinkHolder valueRenderer = new LinkHolder(email, who.plainUniqueId(), true);
			   valueRenderer.setBackground(color);
               ElementIconLoader.setTreeIcon(valueRenderer, (short) 12, false, true, false, false);
			   return valueRenderer;
		   }

         setBackground(TreeRowPainter.rowColor(localReportMetricsPack, isSelected, alternateRows));
         // Blanks the text so non-link cells of the node show only the row colour.
         setText("");
       }
      return (this);
   }
}
