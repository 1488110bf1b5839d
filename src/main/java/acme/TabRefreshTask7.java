/*
 * Runnable that reads a CategoryPanel's fields directly and rebuilds its results tab.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Puts the refreshed progress panel back into the results tab of a category panel
class TabRefreshTask7 implements Runnable {

    final CategoryPanel owner;

    TabRefreshTask7(CategoryPanel cp) {
        owner = cp;
    }

    @Override
    public void run() {
        // The target tab is at index 2 when coverage is enabled and at index 1 otherwise.
        int tabIndex = 2;
        if (!owner.coverageEnabled) {
            tabIndex--;
        }
        owner.resultsTabs.setComponentAt(0, owner.progressPanel.getPanel());
        // The progress panel fills the first inner tab. The inner tabs are then wrapped in a
        // bordered panel that replaces the outer tab's content.
        JPanel blankPanel = new JPanel(new BorderLayout());
        blankPanel.setBorder(AppContext.wideBorder);
        blankPanel.add(owner.resultsTabs, BorderLayout.CENTER);
        owner.tabs.setComponentAt(tabIndex, blankPanel);
        owner.tabs.revalidate();
    }
}
