/*
 * Routes the window-closing event of a frame to the owning SettingsDialog by calling its
 * disposeDialog.
 */
package acme;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener
        extends WindowAdapter {

    final SettingsDialog owner;

    FrameCloseListener(SettingsDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.disposeDialog();
    }
}
