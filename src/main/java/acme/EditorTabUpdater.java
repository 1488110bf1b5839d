/*
 * Runnable that wraps the owner's editor main panel in a new BorderLayout panel, puts it into tab
 * 1 of the owner's tabs and revalidates them.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class EditorTabUpdater implements Runnable {

    final CreateTestcasePanel owner;

    EditorTabUpdater(CreateTestcasePanel host) {
        this.owner = host;
    }

    @Override
    public void run() {
        int index = 1;
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(this.owner.editor.getMainPanel(), "Center");
        this.owner.tabs.setComponentAt(index, panel);
        this.owner.tabs.revalidate();
    }
}
