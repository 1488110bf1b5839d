package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Swaps the finished results into the folder details tabs once loading is over.
 */
class TabRefreshTask5 implements Runnable {

    /**
     * The reference to the parent panel owning this task
     */

    final FolderDetailsPanel owner;

    /**
     * Constructor
     *
     * @param owner the reference to the parent panel owning this action
     */

    TabRefreshTask5(FolderDetailsPanel owner) {
        this.owner = owner;
    }

    /**
     * Places the results tabs into the content tabs.
     */

    @Override
    public void run() {

        // the target tab index depends on whether coverage on folder nodes is enabled

        int selectedIndex = 2;
        // Index 2 when the coverage tab exists; without it the tabs shift and the results go at
        // index 1.
        if(!AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled) {
            selectedIndex--;
        }

        // before releasing the progress bar for re-use, make sure its layout is reset

        this.owner.resultsTabs.setComponentAt(0, this.owner.progressPanel.getPanel());

        // the results tabs are set in the same place as the initial panel

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(AppSettings.wideBorder);
        contentPanel.add(this.owner.resultsTabs, BorderLayout.CENTER);
        // Replaces the placeholder at the target index; revalidate makes the change appear.
        this.owner.contentTabs.setComponentAt(selectedIndex, contentPanel);
        this.owner.contentTabs.revalidate();
    }
}
