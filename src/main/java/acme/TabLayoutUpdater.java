/*
 * Runnable that puts the session tree panel into the host's results tabs, then wraps those tabs in
 * a bordered panel shown as the first main tab.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class TabLayoutUpdater
  implements Runnable
{
  final RootNodeTabPanel host;

  TabLayoutUpdater(RootNodeTabPanel paramRootNodeTabPanel)
  {
    this.host = paramRootNodeTabPanel;
  }

  public void run()
  {
    int i = 0;
    // The target index starts at 2 and drops by one per failed condition: lacking permission 880
    // only gives 1, and failing both checks gives 0.
    int j = 2;
    if (!AppSettings.hasPermission(880))
      j--;
    if ((AppSettings.pluginVersions.get("ZENRANO_ALM") == null) || (!AppSettings.hasPermission(888))) {
      j--;
    }
    this.host.resultsTabs.setComponentAt(j, this.host.sessionTreePanel.getMainPanel());

    JPanel localJPanel = new JPanel(new BorderLayout());
    localJPanel.setBorder(AppSettings.wideBorder);
    localJPanel.add(this.host.resultsTabs, "Center");
    this.host.mainTabs.setComponentAt(i, localJPanel);
    this.host.mainTabs.revalidate();
  }
}
