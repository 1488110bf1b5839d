/*
 * Swing cell editor that makes a table column a single-choice selector over tree rows. When an
 * edit starts on a row whose node RadioCellRenderer.canMove accepts, that node is marked chosen.
 * The editor then clears the flag on the node previously stored in the shared ObjectTreeManager,
 * stores the new node there and repaints the table. Refused rows get no editor. One IntLabel
 * instance serves as the editor for every row.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ActionEditor
  extends AbstractCellEditor
  implements ImportTask, TableCellEditor
{
  /**
   * Its column 0 must hold a FilterableTreeNode for each row. It is also revalidated and repainted
   * after a choice changes.
   */
  private final FactTable table;
  private final Vector values;
  private final ObjectTreeManager treeFactory;
  private final Vector nodes;
  private final boolean allowSameSelection;
  IntLabel editorComponent;

  public ActionEditor (final FactTable table, final Vector values, final ObjectTreeManager treeFactory,
      final Vector selectedNodes, final boolean allowSameSelection)
  {
    this.table = table;
    this.values = values;
    this.treeFactory = treeFactory;
    this.nodes = selectedNodes;
    this.allowSameSelection = allowSameSelection;
    editorComponent = new IntLabel("", true);
    // Opaque so the row colour set when editing starts is painted.
    editorComponent.setOpaque(true);
  }

  @Override
  public Component getTableCellEditorComponent(final JTable thisTable, final Object value, final boolean state, final int row, final int col)
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[radio edit    ]  ", "getTableCellEditorComponent()");
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[radio edit    ]  ", "- isSelected: " + state);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[radio edit    ]  ", "- row       : " + row);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[radio edit    ]  ", "- column    : " + col);
    // The node always comes from column 0 of the edited row, whatever col is; any other cell or
    // user-object type throws ClassCastException.
    final FilterableTreeNode node = (FilterableTreeNode)table.getValueAt(row, 0);
    final NodeInfo2 nodeInfo = (NodeInfo2)node.getUserObject();
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[radio edit    ]  ", "- node      : " + nodeInfo.getTypedLabel());
    
    if (RadioCellRenderer.canMove(node, values, treeFactory, nodes)) {
      nodeInfo.setChoiceState(true);
      
      // reset the previously chosen node
      final FilterableTreeNode chosen = treeFactory.getChosenNode();
      // Only a different earlier choice is cleared; re-editing the chosen row leaves its flag
      // true, so a single node stays chosen.
      if (chosen != null) {
        if (chosen != node) {
          ((NodeInfo2)chosen.getUserObject()).setChoiceState(false);
        }
      }
      treeFactory.setChosenNode(node);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[radio edit    ]  ", "repainting...");
      table.revalidate();
      table.repaint();
      editorComponent.setBackground(TreeRowPainter.rowColor(nodeInfo, true, allowSameSelection));
      return editorComponent;
    } else
      return null;
  }

  @Override
  public Object getCellEditorValue()
  {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[radio edit    ]  ", "getting cell editor value...");
    return editorComponent.initIcons();
  }
}
