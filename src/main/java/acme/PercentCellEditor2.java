package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.TableCellEditor;

/**
 * Custom cell editor for SpecNode's user values
 *
 */

public class PercentCellEditor2 extends AbstractCellEditor implements ImportTask,
    IConstantsStyle, TableCellEditor {

  // The treetable to contain the percent cell editor
  private final FactTable treeTable;

  // The value model
  private final ObjectTreeManager valueModel;

  // Editable flag
  private final boolean editable;

  // The currently edited tree table node
  SpecNode node;

  // The combo box being edited
  JComboBox combo;

  /**
   * PercentCellEditor constructor
   * @param table the treetable to contain the editor
   * @param vm the value model for the percent cell
   * @param editable flag indicating node is editable
   */
  public PercentCellEditor2(FactTable table, ObjectTreeManager vm, boolean editable) {
    treeTable = table;
    valueModel = vm;
    this.editable = editable;
  }

  /**
   * Sets up the editor
   * @param table The table being edited
   * @param value The indexed items of the cell
   * @param isSelected If the node is selected
   * @param row The row of the editing
   * @param column The column of the editing
   * @return The editing component
   */
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected,
      int row, int column) {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent edit  ]  ",
        "getTableCellEditorComponent()");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent edit  ]  ",
        "- isSelected: " +
        isSelected);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent edit  ]  ",
        "- row       : " +
        row);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent edit  ]  ",
        "- column    : " +
        column);

    node = (SpecNode) (((FilterableTreeNode) treeTable.getValueAt(row, 0)).getUserObject());

    // Use a combo box for nodes of type 27

    if (node.getType() == 27) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent edit  ]  ",
          "- node      : " +
          node.getTypedLabel());

      // Trace
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent rnd   ]  ",
          "- node      : " +
          node.getTypedLabel());

      // Obtain the correct indexed items
      IndexedItems ii = (IndexedItems) value;

      // Create the combo box
      combo = new JComboBox();
      combo.setUI(new BasicComboBoxUI());
      combo.setBorder(null);
      combo.setOpaque(true);
      combo.setBackground(TreeRowPainter.rowColor(node, isSelected, editable));
      for (int i = 0; i < ii.items.size(); i++) {
        // -1 becomes a blank entry, values above zero are shown by owner name, and 0 and other
        // negative values are skipped, so combo indexes may not line up with ii.items.
        if (((Integer) (ii.items.get(i))).intValue() == -1) {
          combo.addItem("");
        } else if (((Integer) (ii.items.get(i))).intValue() > 0) {
          combo.addItem(AppSettings.userNamesById.get(ii.items.get(i)));
        }
      }
      combo.setSelectedItem(AppSettings.userNamesById.get(ii.index));

      // Return the component
      return combo;
    } else {

      // Edit as a label
      combo = null;
      JLabel label = new JLabel("");
      label.setOpaque(true);
      label.setBackground(TreeRowPainter.rowColor(node, isSelected, editable));
      return label;
    }
  }

  /**
   * Get the cell editor value
   * @return The selected indexed items, or an empty label when no combo box is edited
   */
  @Override
  public Object getCellEditorValue() {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent edit  ]  ",
        "getting cell editor value...");

    // combo is only set for type 27 nodes, so other nodes return an empty label.
    if (combo != null) {
      Vector selColumns = ((ProjectTreeFactory) valueModel).getSelectedColumns();
      int selIx = -1;
      int index = combo.getSelectedIndex();
      // The selected combo index is mapped through the selected columns to get the assigned id.
      // With no selection, -1 is returned and the node is left unassigned.
      if (index >= 0) {
        selIx = ((Integer) selColumns.elementAt(index)).intValue();
        node.setAssignedTo(selIx);
      }

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent edit  ]  ",
          "repainting...");
      treeTable.revalidate();
      treeTable.repaint();

      return new IndexedItems(selIx, selColumns);
    } else {
      return new JLabel("");
    }
  }

}
