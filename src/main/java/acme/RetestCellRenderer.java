/*
 * Renders the retest flag column of a FactTable. For each row, it takes the TestNode held by the
 * FilterableTreeNode in column 0 and colours the cell with TreeRowPainter. It then shows either a
 * retest icon with a localized tooltip or an empty icon with no tooltip. The renderer returns
 * itself, so every property is reset on each call.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class RetestCellRenderer extends DefaultTableCellRenderer implements ImportTask, TableCellRenderer
{
  private final FactTable table;
  private final boolean editable;

  public RetestCellRenderer(FactTable table, boolean editable)
  {
    this.table = table;
    this.editable = editable;
  }

  @Override
  public Component getTableCellRendererComponent(JTable tab, Object obj, boolean isSelected, boolean hasFocus, int row, int col)
  {
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[toretest rnd  ]  ", "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[toretest rnd  ]  ", "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[toretest rnd  ]  ", "- hasFocus  : " + hasFocus);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[toretest rnd  ]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[toretest rnd  ]  ", "- column    : " + col);
    // The node is read from the FactTable given to the constructor, not from the tab argument, and
    // obj is not used.
    FilterableTreeNode node = (FilterableTreeNode) table.getValueAt(row, 0);
    TestNode testNode = (TestNode) node.getUserObject();
    Color bg = TreeRowPainter.rowColor(testNode, isSelected, editable);
    // The text is a single space and trailing alignment puts the icon at the cell's trailing edge.
    this.setText(" ");
    this.setHorizontalAlignment(SwingConstants.TRAILING);

    if(testNode.isToBeRetested())
    {
      this.setIcon(ElementIconLoader.getPreloadedIcon("RETEST_TREE"));
      this.setToolTipText(AppContext.localization.getTerm("label.tooltip.To_be_retested"));
    }
    else
    {
      // This single instance draws every row, so the EMPTY icon and null tooltip must be set here.
      // Without them, a retest icon and tooltip from an earlier row would remain.
      this.setIcon(ElementIconLoader.getPreloadedIcon("EMPTY"));
      this.setToolTipText(null);
    }
    this.setBackground(bg);
    return this;
  }
}
