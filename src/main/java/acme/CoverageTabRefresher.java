/*
 * Runnable that rebuilds the coverage tab of a RootNodeTabPanel. It shows the progress panel in
 * the first results tab, wraps the results tabs in a bordered panel and installs that panel in the
 * main tabs.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class CoverageTabRefresher implements Runnable {

    final RootNodeTabPanel owner;


    CoverageTabRefresher(final RootNodeTabPanel owner) {
        super();
        this.owner = owner;
    }


    public void run() {
        // The target main tab is index 2 with root-node coverage enabled and index 1 without it.
        int comp = 2;
        if (!AppContext.applicationConfigBackup.coverageOnRootNodesEnabled) {
            comp--;
        }
        //------ mise en place graphique --//
        // init first tab
        owner.resultsTabs.setComponentAt(0, owner.progressPanel.getPanel());
        final JPanel coverageTabPanel = new JPanel(new BorderLayout());
        coverageTabPanel.setBorder(AppContext.wideBorder);
        coverageTabPanel.add(owner.resultsTabs, BorderLayout.CENTER);
        owner.mainTabs.setComponentAt(comp, coverageTabPanel);

        // The main tabs are revalidated so that their layout takes in the replaced component.
        owner.mainTabs.revalidate();
    }
}
