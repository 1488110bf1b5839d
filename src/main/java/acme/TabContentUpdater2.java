package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Runnable that installs the rebuilt procedure editor's panel into tab 1 (Procedure) of the
 * reusable testcase creation panel, wrapped in a BorderLayout panel as the constructor does.
 */
class TabContentUpdater2 implements Runnable {

    final CreateReusableTestcasePanel owner;

    TabContentUpdater2(CreateReusableTestcasePanel host) {
        this.owner = host;
    }

    @Override
    public void run() {
        // Tab 1 is fixed here. The editor panel fills the whole tab through BorderLayout.CENTER of
        // a new wrapper, which replaces whatever component held the tab before.
        int index = 1;
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(this.owner.editor.getPanel(), BorderLayout.CENTER);
        this.owner.tabbedPane.setComponentAt(index, panel);
        // revalidate makes the tabbed pane lay out the new component it was just given.
        this.owner.tabbedPane.revalidate();
    }
}
