/*
 * Renders the boolean permission cells of an action table as centered icons. For each cell it
 * looks up the row's tree node in column 0 of the FactTable. It takes that node's ActionRule to
 * pick the row background through TreeRowPainter, and maps a true value to the icon of whichever
 * action column the cell sits in. The same renderer instance is returned for every cell, so each
 * call resets icon, text, alignment and background.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ActionCellRenderer extends DefaultTableCellRenderer implements ImportTask
{
  public FactTable model;
  private final RightsTreeTableModel columns;
  private final boolean colorByStatus;

  public ActionCellRenderer(FactTable model, BeanTreeTableModel columns,
      boolean colorByStatus)
  {
    super();
    this.model = model;
    // The cast means the constructor throws ClassCastException unless the passed model is a
    // RightsTreeTableModel, whose action column indexes are then read on every render.
    this.columns = (RightsTreeTableModel) columns;
    this.colorByStatus = colorByStatus;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row,
      int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
        row, column);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
        "[rght node rnd ]  ", "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
        "[rght node rnd ]  ", "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
        "[rght node rnd ]  ", "- hasFocus  : " + hasFocus);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
        "[rght node rnd ]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
        "[rght node rnd ]  ", "- column    : " + column);
    // Column 0 of the model row holds the tree node, and the row index is passed to the model
    // unchanged.
    FilterableTreeNode treeNode = (FilterableTreeNode) this.model
        .getValueAt(row, 0);
    ActionRule dataNode = (ActionRule) treeNode.getUserObject();
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
        "[rght node rnd ]  ", "- node      : " + dataNode.getName());
    ImageIcon icon = null;
      // Only Boolean.TRUE gets an icon: true in editColumn gives ACTION_EDIT, true in an unmatched
      // column gives EMPTY, and false or non-Boolean values leave icon null, so the cell shows
      // only its background.
      if (value instanceof Boolean && ((Boolean) value).booleanValue() == true)
      {
        if (column == this.columns.viewColumn)
        {
          icon = ElementIconLoader.getPreloadedIcon("ACTION_VIEW");
        } else if (column == this.columns.editColumn)
        {
          icon = ElementIconLoader.getPreloadedIcon("ACTION_EDIT");
        } else if (column == this.columns.createColumn)
        {
          icon = ElementIconLoader.getPreloadedIcon("ACTION_CREATE");
        } else if (column == this.columns.deleteColumn)
        {
          icon = ElementIconLoader.getPreloadedIcon("ACTION_DELETE");
        } else if (column == this.columns.moveColumn)
        {
          icon = ElementIconLoader.getPreloadedIcon("ACTION_MOVE");
        } else if (column == this.columns.runColumn)
        {
          icon = ElementIconLoader.getPreloadedIcon("ACTION_RUN");
        } else icon = ElementIconLoader.getPreloadedIcon("EMPTY");
      }
    this.setBackground(TreeRowPainter.rowColor(dataNode, isSelected, colorByStatus));
    this.setIcon(icon);
    this.setHorizontalAlignment(SwingConstants.CENTER);
    // Text is cleared because the super call has just set it from the cell value.
    this.setText("");
    return this;
  }

}
