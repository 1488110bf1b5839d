/*
 * Renders a table cell as an opaque label whose background follows the row's tree node and whose
 * icon appears only for nodes of type 7, showing whether the cell's boolean value is enabled. The
 * node is looked up through column 0 of the FactTable passed at construction, not through the
 * JTable handed to the renderer, so both must list rows in the same order.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CountEditor extends JLabel implements ImportTask, TableCellRenderer {
  private final FactTable treeTable;
  private final boolean readOnly;

  public CountEditor(FactTable treeTable, boolean readOnly) {
    this.treeTable = treeTable;
    this.readOnly = readOnly;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[check rnd     ]  ", "getTableCellRendererComponent()");

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[check rnd     ]  ", "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[check rnd     ]  ", "- hasFocus  : " + hasFocus);

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[check rnd     ]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[check rnd     ]  ", "- column    : " + column);

    // Expects column 0 of treeTable at this row to hold a FilterableTreeNode wrapping a TestNode;
    // any other content fails with a ClassCastException.
    FilterableTreeNode filterableTreeNode = (FilterableTreeNode) treeTable.getValueAt(row, 0);
    TestNode node = (TestNode) filterableTreeNode.getUserObject();
    // A JLabel is transparent by default, so without this the row colour set next would not be
    // painted.
    setOpaque(true);
    setBackground(TreeRowPainter.rowColor(node, isSelected, readOnly));
    BooleanValue checkSelectState = (BooleanValue) value;

    if (node.getNodeType() == 7) {
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[check rnd     ]  ", "- node      : " + node.getLabel());
      setIcon(checkSelectState.isEnabled() ? ElementIconLoader.getPreloadedIcon("READY_FOR_MANUAL_RUN_TREE") : ElementIconLoader.getPreloadedIcon("NOT_READY_FOR_MANUAL_RUN_TREE"));
      return this;
    }

    // The same label instance renders every cell, so the icon must be cleared here or a type-7
    // row's icon would carry over to the next row drawn.
    setIcon(null);
    return this;
  }
}
