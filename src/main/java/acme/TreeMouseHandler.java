/*
 * Makes link-like cells in the manager's treeView, which works as a table with an embedded tree,
 * behave as live links. On mouse movement it sets a hand cursor over cells whose renderer
 * component is a LinkHolder, and on a click it forwards the event to that component. Both paths
 * look up the cell under the pointer. They then ask the tree renderer (for FilterableTreeNode
 * values) or the table renderer (for Integer values) for a component, and test its type.
 */
package acme;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class TreeMouseHandler implements MouseListener, MouseMotionListener {

  /**
   * Shared manager whose treeView supplies the cell under the pointer and receives the cursor
   * changes.
   */
  final ObjectTreeManager treeManager;

  public TreeMouseHandler(ObjectTreeManager manager) {
    treeManager = manager;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Only clicks reach dispatch; press, release, drag, enter and exit do nothing here.
    dispatch(e);
  }

  @Override
  public void mouseEntered(MouseEvent e) {

  }

  @Override
  public void mouseExited(MouseEvent e) {

  }

  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}

  @Override
  public void mouseMoved(MouseEvent e) {
    Point point = e.getPoint();
    int row = treeManager.treeView.rowAtPoint(point);
    int col = treeManager.treeView.columnAtPoint(point);
    Object valueAt = treeManager.treeView.getValueAt(row, col);
    // tPath is null when getPathForLocation finds no node at the point; only the tree branch
    // checks it.
    TreePath tPath = treeManager.treeView.getTree().getPathForLocation(point.x,
        point.y);
    if (valueAt instanceof FilterableTreeNode && valueAt != null) {
      TreeCellRenderer renderer = treeManager.treeView.getTree().getCellRenderer();
      // The renderer is asked to configure a component as selected, expanded, leaf and focused,
      // and only the type of the returned component is used.
      Component component = renderer.getTreeCellRendererComponent(
          treeManager.treeView.getTree(), valueAt, true, true, true, row, true);
      if ((component instanceof LinkHolder) && tPath != null) {
        treeManager.treeView.setCursor(new Cursor(Cursor.HAND_CURSOR));
      } else {
        treeManager.treeView.setCursor(Cursor.getDefaultCursor());
      }
    } else if ((valueAt instanceof Integer) && (valueAt != null)) {
      TableCellRenderer renderer = treeManager.treeView.getCellRenderer(row, col);
      Component component = renderer.getTableCellRendererComponent(treeManager.treeView,
          valueAt, true, true, row, col);
      if (component instanceof LinkHolder) {
        treeManager.treeView.setCursor(new Cursor(Cursor.HAND_CURSOR));
      } else {
        treeManager.treeView.setCursor(Cursor.getDefaultCursor());
      }
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {}

  /**
   * Repeats the lookup in mouseMoved, but instead of changing the cursor it hands a matching click
   * to the LinkHolder; values of any other type are ignored.
   */
  private void dispatch(MouseEvent e) {
    Point point = e.getPoint();
    int rowIndex = treeManager.treeView.rowAtPoint(point);
    int colIndex = treeManager.treeView.columnAtPoint(point);
    Object valueAt = treeManager.treeView.getValueAt(rowIndex, colIndex);
    TreePath tPath = treeManager.treeView.getTree().getPathForLocation(point.x,
        point.y);
    if (valueAt instanceof FilterableTreeNode && valueAt != null) {
      TreeCellRenderer r = treeManager.treeView.getTree().getCellRenderer();
      Component c = r.getTreeCellRendererComponent(treeManager.treeView.getTree(), valueAt, true,
          true, true, rowIndex, true);
      if ((c instanceof LinkHolder) && tPath != null) {
        LinkHolder h = (LinkHolder) c;
        // The event is converted from treeView coordinates into the LinkHolder's coordinate space
        // before dispatch, so the component receives positions relative to itself.
        h.dispatchEvent(SwingUtilities.convertMouseEvent(treeManager.treeView, e, h));
      }
    } else if ((valueAt instanceof Integer) && (valueAt != null)) {
      TableCellRenderer r = treeManager.treeView.getCellRenderer(rowIndex, colIndex);
      Component c = r.getTableCellRendererComponent(treeManager.treeView, valueAt,
          true, true, rowIndex, colIndex);
      if (c instanceof LinkHolder) {
        LinkHolder h = (LinkHolder) c;
        h.dispatchEvent(SwingUtilities.convertMouseEvent(treeManager.treeView, e, h));
      }
    }
  }
}
