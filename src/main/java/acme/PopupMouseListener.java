/*
 * Shows the owner panel's popup menu at the pointer position over its table whenever a mouse event
 * is the platform's popup trigger.
 */
package acme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseListener extends MouseAdapter {

    final CopyableTablePanel owner;

    PopupMouseListener(CopyableTablePanel owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both press and release are checked because platforms differ in which of the two reports
     * isPopupTrigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    private void showPopupIfTriggered(MouseEvent e) {
        if (e.isPopupTrigger()) {
            owner.popupMenu.show(owner.table, e.getX(), e.getY());
        }
    }
}
