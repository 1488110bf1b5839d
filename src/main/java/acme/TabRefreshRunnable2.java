package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class TabRefreshRunnable2
      implements Runnable {

   final RootNodeTabPanel owner;

   TabRefreshRunnable2(RootNodeTabPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // The progress panel goes into resultsTabs first. Then resultsTabs itself, wrapped with a
      // wide border, becomes mainTabs' first tab.
      owner.resultsTabs.setComponentAt(0, owner.progressPanel.getPanel());

      JPanel aux = new JPanel(new BorderLayout());
      aux.setBorder(AppSettings.wideBorder);
      aux.add(owner.resultsTabs, BorderLayout.CENTER);
      owner.mainTabs.setComponentAt(0, aux);

      owner.mainTabs.revalidate(); // restore the requested tabs
   }
}
