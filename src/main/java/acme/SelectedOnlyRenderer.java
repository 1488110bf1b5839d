/*
 * Paints each cell of a tree-table row from the node in the row's first column, not from the cell
 * value. The text is the node's label and the foreground is always the same dark blue. The
 * background starts from TreeRowPainter.rowColor and is replaced by the table's selection colour
 * when the row is selected. Unselected nodes of type 13 get the company colour instead.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class SelectedOnlyRenderer extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
  public FactTable          model;

  private final UserTreeTableModel treeNodeFactory;
  private final boolean showingOnlySelectedNodes;
  //-----------------------------------------------------------------------------------------------
  // Constructs cell renderer
  //-----------------------------------------------------------------------------------------------
  public SelectedOnlyRenderer(FactTable model, BeanTreeTableModel columnSetModel, boolean showingOnlySelectedNodes) {
    this.model     = model;
    // The column-set model must be a UserTreeTableModel, otherwise this cast throws
    // ClassCastException when the renderer is built.
    this.treeNodeFactory  = ( UserTreeTableModel)columnSetModel;
    this.showingOnlySelectedNodes = showingOnlySelectedNodes;
  }
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Lets the default renderer set its base state first; the text and colours set below replace
    // what it chose, and this same component is returned for every cell.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
    CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: "+isSelected);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : "+hasFocus);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : "+row);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : "+column);
    //--------------------------------
    // get node data from object tree
    //--------------------------------
    FilterableTreeNode node = (FilterableTreeNode)model.getValueAt(row, 0);
    // Column 0 of the row must hold a FilterableTreeNode whose user object is a UserNodeData, or
    // these casts fail.
    UserNodeData nodeData = (UserNodeData)node.getUserObject();
    CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : "+nodeData.getTypedLabel());
    //---------------
    // node coloring
    //---------------
    Color background = TreeRowPainter.rowColor(
      nodeData,
      isSelected,
      showingOnlySelectedNodes);
    Color foreground = COLOR_VERY_DARK_BLUE;
    if (isSelected) {
      background = UIManager.getColor("Table.selectionBackground");
    }
    //-------------
    // cell value
    //-------------
    CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row="+row+", column="+column);
    String   label = nodeData.getLabel();
    int      state = nodeData.getType();
    // An unselected type-13 node gets the company background even over the rowColor result, while
    // a selected one keeps the selection colour.
    if (state != 3 && state == 13 && !isSelected) {
      background = COLOR_TREE_COMPANY_BG;
    }
    setText(label);
    setForeground(foreground);
    setBackground(background);
    return this;
  }
}
