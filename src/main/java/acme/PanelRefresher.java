/*
 * Swaps a folder details panel to its progress view: results tab 0 gets the progress panel, and
 * the results tabs, wrapped in a bordered holder, become content tab 1 before the content tabs are
 * revalidated.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class PanelRefresher implements Runnable {

 final FolderDetailsPanel owner;

 PanelRefresher(FolderDetailsPanel folder) {
  owner = folder;
 }

 @Override
 public void run() {
  owner.resultsTabs.setComponentAt(0, owner.progressPanel.getPanel());
  JPanel progressPanelHolder = new JPanel(new BorderLayout());
  progressPanelHolder.setBorder(AppSettings.wideBorder);
  progressPanelHolder.add(owner.resultsTabs, BorderLayout.CENTER);
  owner.contentTabs.setComponentAt(1, progressPanelHolder);
  owner.contentTabs.revalidate();
 }
}
