/*
 * Makes link cells in a DataTablePanel's table clickable. Moving the mouse shows a hand cursor
 * over any cell whose value is a LinkHolder or LinkLabel, and a click forwards the event to that
 * cell value with its point converted from table coordinates. Press, release, enter, exit and drag
 * events are ignored. Both paths find the cell the same way and treat a point outside every row or
 * column as an empty cell.
 */
package acme;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

class TableMouseHandler implements MouseListener, MouseMotionListener {
    /**
     * The panel whose table is read on every event; the handler keeps no other state.
     */
    final DataTablePanel owner;

    TableMouseHandler(DataTablePanel owner) {
        this.owner = owner;
    }

    /**
     * Only clicks are forwarded; press and release events never reach the link components.
     */
    public void mouseClicked(MouseEvent mouseevent) { dispatchToComponent(mouseevent); }

    public void mouseEntered(MouseEvent mouseevent) { }
    public void mouseExited(MouseEvent mouseevent) { }
    public void mousePressed(MouseEvent mouseevent) { }
    public void mouseReleased(MouseEvent mouseevent) { }

    public void mouseMoved(MouseEvent mouseevent) {
        Point point = mouseevent.getPoint();
        int row = owner.table.rowAtPoint(point);
        int column = owner.table.columnAtPoint(point);
        // rowAtPoint and columnAtPoint return -1 outside the table, and the guard keeps getValueAt
        // from being called with that index.
        Object object = (row < 0 || column < 0) ? null : owner.table.getValueAt(row, column);
        if ((object instanceof LinkHolder) || (object instanceof LinkLabel)) {
            // A new hand cursor is created on each move over a link cell; any other cell resets
            // the cursor to the default.
            Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
            owner.table.setCursor(cursor);
        }
        else {
            owner.table.setCursor(Cursor.getDefaultCursor());
        }
    }

    public void mouseDragged(MouseEvent mouseevent) { }

    private void dispatchToComponent(MouseEvent mouseevent) {
        Point point = mouseevent.getPoint();
        int row = owner.table.rowAtPoint(point);
        int column = owner.table.columnAtPoint(point);
        Object object = (row < 0 || column < 0) ? null : owner.table.getValueAt(row, column);
        if (object instanceof LinkHolder) {
            LinkHolder molecule = (LinkHolder)object;
            // convertMouseEvent rewrites the point from table coordinates into the molecule's, so
            // the component receives the event as if the click were its own.
            molecule.dispatchEvent(SwingUtilities.convertMouseEvent(
                    owner.table, 
                    mouseevent, 
                    molecule));
        }
        else if (object instanceof LinkLabel) {
            // Same forwarding as above for a single LinkLabel; any other cell value ignores the
            // click.
            LinkLabel atom = (LinkLabel)object;
            atom.dispatchEvent(SwingUtilities.convertMouseEvent(
                    owner.table, 
                    mouseevent, 
                    atom));
        }
    }
}
