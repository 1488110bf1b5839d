/*
 * Runs the default cell setup, then reads the row's node from column 0 of the model. It takes the
 * background from the row painter, with an override for category rows, blanks a priority of -1 and
 * sets the icon from the node's own priority. The renderer returns itself for every cell.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the priority column of a tree table: shows the priority
 * icon of the row's node on the row's background color.
 */
public class PriorityCellRenderer2 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle { 

  public FactTable model;
  private final boolean alternate;
  
  public PriorityCellRenderer2(FactTable model, BeanTreeTableModel cols, boolean alternate) { 
    this.model = model;
    this.alternate = alternate;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {

    // Called first so that the default renderer sets the text, font and border from the value; the
    // background it sets is replaced at the end.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- column    : " + column);
    
    // Column 0 of the model at this row must hold a tree node whose user object is a defect node,
    // or the casts fail.
    final DefectTreeNode node = (DefectTreeNode)((FilterableTreeNode)model.getValueAt(row, 0)).getUserObject();

    CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- node      : " + node.getName());

    Color color = TreeRowPainter.rowColor(node, isSelected, alternate);
    // Only type-2 nodes that are not selected take the category background; a selected one, or any
    // other type, keeps the painter color.
    if (node.getType() != 3) { 
      if (node.getType() == 2) { 
        if (!isSelected) { 
          color = COLOR_TREE_CATEGORY_BG;
        }
      }
    }

    final int priority = ((Integer)value).intValue();
    // a priority of -1 is shown as an empty cell
    if (priority == -1) { 
      setValue("");
    }

    // The icon follows the node's priority rather than the cell value.
    com.zenrano.xstudio.gui.ElementIconLoader.setPriorityIcon(this, node.getPriority());

    this.setBackground(color);

    return this;

  }

}
